/*
 * Maps one hex digit character to 0–15; other characters still give some value in that range
 * because of the & 0x0f mask.
 */
package com.norrerix.etublecore.utils;

/**
 * Description:十六进制相关的处理工具类
 */
public class HexadecimalUtil {
    public static int parse(char c) {
        if (c >= 'a') {
            return (c - 'a' + 10) & 0x0f;
        } else if (c >= 'A') {
            return (c - 'A' + 10) & 0x0f;
        }
        return (c - '0') & 0x0f;
    }


}
