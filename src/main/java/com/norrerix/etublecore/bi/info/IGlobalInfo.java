package com.norrerix.etublecore.bi.info;

/**
 * 全局信息
 */
public interface IGlobalInfo {
    /**
     * 用户ID
     *
     * @return
     */
    String getUID();
}
