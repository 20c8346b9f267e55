/*
 * Region codes, each a four-digit string, plus a getter for the active one; BleHandlerImpl.setZone
 * and getZone pass a zone string to and from the recharge module.
 */
package com.norrerix.etublecore.business;

public interface IBleZone {
    
    /* 蓝牙接口区域码，用于适配不同城市 */
    public static final String HUAI_AN_BD = "0517";     // 淮安
    public static final String XU_ZHOU_BD    = "0516";     // 徐州
    public static final String CHANG_ZHOU_BD = "0519";     // 常州
    public static final String CHANG_ZHOU_SK = "1519";     // 常州
    public static final String NAN_JING_SK   = "1025";     // 南京
    public static final String HE_FEI_PBOC   = "2551";		//pboc 标准接口
    
    String getZone();
    
}
