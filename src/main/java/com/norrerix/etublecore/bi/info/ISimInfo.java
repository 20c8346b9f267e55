package com.norrerix.etublecore.bi.info;

/**
 * Sim相关信息
 */
public interface ISimInfo {

	/**
	 * baseStationId or CID--基站ID
	 *
	 * @return
	 */
	String getCid();

	/**
	 * Sim卡信息：国家编码
	 *
	 * @return
	 */
	String getCountryCode();

	/**
	 * Sim卡信息：ICCID
	 *
	 * @return
	 */
	String getIccId();

	/**
	 * Sim卡信息：IMSI
	 *
	 * @return
	 */
	String getImsi();

	/**
	 * networkId or LAC--网络编号
	 *
	 * @return
	 */
	String getLac();

	/**
	 * baseStationLatitude--基站纬度
	 *
	 * @return
	 */
	String getLat();

	/**
	 * baseStationLongitude--基站经度
	 *
	 * @return
	 */
	String getLon();

	/**
	 * SM无线国家代码
	 *
	 * @return
	 */
	String getMcc();

	/**
	 * 移动网络代码
	 *
	 * @return
	 */
	String getMnc();

	/**
	 * 网络类型
	 *
	 * @return
	 */
	String getNetType();

	/**
	 * 号码归属省份代码
	 *
	 * @return
	 */
	String getProvinceCode();

	/**
	 * 是否漫游
	 *
	 * @return
	 */
	String getRoam();

	/**
	 * 运营商编号
	 *
	 * @return
	 */
	String getSimType();
}
