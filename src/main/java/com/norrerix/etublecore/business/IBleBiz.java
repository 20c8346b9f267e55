package com.norrerix.etublecore.business;

/**
 * 城市通业务接口
 */
public interface IBleBiz {
    
    /**
     * 获取业务标识
     */
    String getBizId();

}
