package com.norrerix.etublecore.business;

/**
 * 城市通蓝牙接口返回结果接口
 */
public interface IBleResult {
    
}
