package com.norrerix.etublecore.bi.info;

/**
 * App相关接口
 */
public interface IAppInfo {

	/**
	 * 包名
	 *
	 * @return
	 */
	String getPackgeName();

	/**
	 * 软件名字
	 *
	 * @return
	 */
	String getAppName();

	/**
	 * APP版本号
	 *
	 * @return
	 */
	String getAppVer();
}
