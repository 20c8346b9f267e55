/*
 * Supplies SIM and cell details, mostly by delegating to the framework's TelephonyInfo. The
 * constructor reads the cell location once and derives a numeric province code from the ICCID
 * once. Cell ID, LAC, coordinates and province code therefore reflect the state at construction,
 * while the other getters query TelephonyInfo on each call. Values are returned as strings, and
 * "0", "-1" or null marks an unknown value, depending on the getter.
 */
package com.norrerix.etublecore.bi.info;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.norrerix.etublecore.framework.IFramework;

import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.telephony.TelephonyInfo;

/**
 * SIM卡相关信息
 */
public final class SimInfoProvider implements ISimInfo {

	private TelephonyInfo telephonyInfo;

	/**
	 * Null when TelephonyInfo is null or reports no location. The instanceof checks in the cell
	 * getters then fall through to their defaults.
	 */
	private CellLocation cellLocation;

	/**
	 * -1 when no code could be derived. 0 when the ICCID layout is recognized but its region
	 * digits match no table entry. Otherwise a value from 1 to 31.
	 */
	private int provinceCode;

	public SimInfoProvider(IFramework framework) {
		telephonyInfo = framework.getTelephonyUtility().getTelephonyInfo();
		if (telephonyInfo != null) {
			cellLocation = telephonyInfo.getCellLocation();
		}
		// Must run after telephonyInfo is assigned, because the computation reads the ICCID from
		// it.
		provinceCode = computeProvinceCode();
		LogUtil.d("provinceCode: " + provinceCode);
	}

	/**
	 * 根据ICCID计算省份代码
	 *
	 * @return
	 */
	private int computeProvinceCode() {
		// Starts at -1 and keeps that value on any failure, such as a null ICCID or a non-numeric
		// slice, because every exception is caught below.
		int code = -1;
		try {
			// The endless loop only serves as a block that can be left with break. Every path
			// breaks or throws on the first pass, so it never repeats.
			for (;;) {
				String strICCID = telephonyInfo.getIccId();

				// Only 20-character ICCIDs that begin with 8986 are decoded; anything else throws
				// here and ends up as -1.
				if (!strICCID.startsWith("8986") || strICCID.length() != 20) {
					throw new RuntimeException("Illegal ICCID: " + strICCID);
				}
				// Characters 4-5 select which digit layout is used. A flag outside the listed
				// values reaches the final break with the code still at -1.
				String flag = strICCID.substring(4, 6);
				if (flag.equals("00") || flag.equals("02") || flag.equals("07")) {
					// For these flags, characters 8-9 are the code itself; for example, "07" gives
					// 7. Values outside 1..31 leave the code at -1.
					int provincenum = Integer.parseInt(strICCID.substring(8, 10));
					if (provincenum <= 0 || provincenum > 31) {
						break;
					}
					code = provincenum;
					break;
				}
				if (flag.equals("01")) {
					// Keeps everything after the two flag characters: 14 characters for a
					// 20-character ICCID.
					String num = strICCID.substring(6, strICCID.length());

					if (TextUtils.isEmpty(num) || num.length() < 6) {
						break;
					}

					String provincenum = "";
					// The third character of the remainder (ICCID index 8) picks the slice. If it
					// is 8, the digits at ICCID indexes 9-10 are used; otherwise the digits at
					// indexes 10-11 are used.
					String numFlag = num.substring(2, 3);
					if (numFlag.equals("8")) {
						provincenum = num.substring(3, 5);
					} else {
						provincenum = num.substring(4, 6);
					}

					// The two digits are mapped through a fixed table; for example, "10" gives 5
					// and "97" gives 8.
					int provinceCodeTemp = Integer.parseInt(provincenum);
					if (10 == provinceCodeTemp) {
						code = 5;
					} else if (11 == provinceCodeTemp) {
						code = 1;
					} else if (13 == provinceCodeTemp) {
						code = 2;
					} else if (17 == provinceCodeTemp) {
						code = 15;
					} else if (18 == provinceCodeTemp) {
						code = 3;
					} else if (19 == provinceCodeTemp) {
						code = 4;
					} else if (30 == provinceCodeTemp) {
						code = 12;
					} else if (31 == provinceCodeTemp) {
						code = 9;
					} else if (34 == provinceCodeTemp) {
						code = 10;
					} else if (36 == provinceCodeTemp) {
						code = 11;
					} else if (38 == provinceCodeTemp) {
						code = 13;
					} else if (50 == provinceCodeTemp) {
						code = 21;
					} else if (51 == provinceCodeTemp) {
						code = 19;
					} else if (59 == provinceCodeTemp) {
						code = 20;
					} else if (70 == provinceCodeTemp) {
						code = 28;
					} else if (71 == provinceCodeTemp) {
						code = 17;
					} else if (74 == provinceCodeTemp) {
						code = 18;
					} else if (75 == provinceCodeTemp) {
						code = 14;
					} else if (76 == provinceCodeTemp) {
						code = 16;
					} else if (79 == provinceCodeTemp) {
						code = 25;
					} else if (81 == provinceCodeTemp) {
						code = 22;
					} else if (83 == provinceCodeTemp) {
						code = 31;
					} else if (84 == provinceCodeTemp) {
						code = 26;
					} else if (85 == provinceCodeTemp) {
						code = 23;
					} else if (86 == provinceCodeTemp) {
						code = 24;
					} else if (87 == provinceCodeTemp) {
						code = 27;
					} else if (88 == provinceCodeTemp) {
						code = 29;
					} else if (89 == provinceCodeTemp) {
						code = 30;
					} else if (90 == provinceCodeTemp) {
						code = 7;
					} else if (91 == provinceCodeTemp) {
						code = 6;
					} else if (97 == provinceCodeTemp) {
						code = 8;
					} else {
						// Unlisted digits give 0, which getProvinceCode later reports as "-1".
						code = 0;
					}
					break;
				}
				if (flag.equals("03") || flag.equals("11")) {
					// For these flags, the three digits at indexes 10-12 form an area number,
					// matched against single values and ranges. For example, "021" parses to 21
					// and gives 9, and "475" falls in 470..483 and gives 5. Branches are tested in
					// order, so the first match wins.
					int dqdm = Integer.parseInt(strICCID.substring(10, 13));
					if (10 == dqdm) {
						code = 1;
					} else if (21 == dqdm) {
						code = 9;
					} else if (22 == dqdm) {
						code = 2;
					} else if (23 == dqdm) {
						code = 31;
					} else if (310 <= dqdm && dqdm <= 340) {
						code = 3;
					} else if (349 <= dqdm && dqdm <= 359) {
						code = 4;
					} else if (470 <= dqdm && dqdm <= 483) {
						code = 5;
					} else if ((410 <= dqdm && dqdm <= 429) || 24 == dqdm) {
						code = 6;
					} else if (431 <= dqdm && dqdm <= 448) {
						code = 7;
					} else if (451 <= dqdm && dqdm <= 469) {
						code = 8;
					} else if ((510 <= dqdm && dqdm <= 527) || 25 == dqdm) {
						code = 10;
					} else if (570 <= dqdm && dqdm <= 580) {
						code = 11;
					} else if (550 <= dqdm && dqdm <= 566) {
						code = 12;
					} else if (591 <= dqdm && dqdm <= 599) {
						code = 13;
					} else if ((790 <= dqdm && dqdm <= 799) || 701 == dqdm) {
						code = 14;
					} else if ((530 <= dqdm && dqdm <= 546) || (631 <= dqdm && dqdm <= 635)) {
						code = 15;
					} else if (370 <= dqdm && dqdm <= 398) {
						code = 16;
					} else if ((710 <= dqdm && dqdm <= 728) || 27 == dqdm) {
						code = 17;
					} else if (730 <= dqdm && dqdm <= 746) {
						code = 18;
					} else if ((660 <= dqdm && dqdm <= 668) || (750 <= dqdm && dqdm <= 769) || 20 == dqdm) {
						code = 19;
					} else if (770 <= dqdm && dqdm <= 779) {
						code = 20;
					} else if (898 == dqdm) {
						code = 21;
					} else if ((812 <= dqdm && dqdm <= 839) || 28 == dqdm) {
						code = 22;
					} else if (851 <= dqdm && dqdm <= 859) {
						code = 23;
					} else if ((691 <= dqdm && dqdm <= 692) || (870 <= dqdm && dqdm <= 888)) {
						code = 24;
					} else if (891 <= dqdm && dqdm <= 897) {
						code = 25;
					} else if ((910 <= dqdm && dqdm <= 919) || 29 == dqdm) {
						code = 26;
					} else if (930 <= dqdm && dqdm <= 943) {
						code = 27;
					} else if (951 <= dqdm && dqdm <= 955) {
						code = 29;
					} else if (970 <= dqdm && dqdm <= 979) {
						code = 28;
					} else if ((901 <= dqdm && dqdm <= 909) || (990 <= dqdm && dqdm <= 999)) {
						code = 30;
					} else {
						code = 0;
					}
					break;
				}
				break;
			}
		} catch (Exception e) {
			// Logged at verbose level only, so the caller just sees -1.
			LogUtil.v("get province code error: " + e.toString());
		}
		return code;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getCid()
	 */
	@Override
	public final String getCid() {
		// Stays 0 when there is no cell location, or when it is neither CDMA nor GSM. For CDMA,
		// the base station ID is reported in place of the cell ID.
		int cid = 0;
		try {
			if (cellLocation instanceof CdmaCellLocation) {
				cid = ((CdmaCellLocation) cellLocation).getBaseStationId();
			} else if (cellLocation instanceof GsmCellLocation) {
				cid = ((GsmCellLocation) cellLocation).getCid();
			}
		} catch (Exception e) {
		}
		return String.valueOf(cid);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getCountryCode()
	 */
	@Override
	public final String getCountryCode() {
		return telephonyInfo.getCountryCode();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getIccId()
	 */
	@Override
	public final String getIccId() {
		return telephonyInfo.getIccId();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getImsi()
	 */
	@Override
	public final String getImsi() {
		return telephonyInfo.getImsi();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getLac()
	 */
	@Override
	public final String getLac() {
		int lac = 0;
		try {
			if (cellLocation instanceof CdmaCellLocation) {
				// For CDMA, the network ID is reported in the LAC slot.
				lac = ((CdmaCellLocation) cellLocation).getNetworkId();
			} else if (cellLocation instanceof GsmCellLocation) {
				lac = ((GsmCellLocation) cellLocation).getLac();
			}
		} catch (Exception e) {
		}
		return String.valueOf(lac);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getLat()
	 */
	@Override
	public final String getLat() {
		int lat = 0;
		// Only CDMA cell locations carry base station coordinates; GSM or no location gives "0".
		// The raw integer is returned without conversion.
		if (cellLocation instanceof CdmaCellLocation) {
			lat = ((CdmaCellLocation) cellLocation).getBaseStationLatitude();
		}
		return String.valueOf(lat);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getLon()
	 */
	@Override
	public final String getLon() {
		int lon = 0;
		if (cellLocation instanceof CdmaCellLocation) {
			lon = ((CdmaCellLocation) cellLocation).getBaseStationLongitude();
		}
		return String.valueOf(lon);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getMcc()
	 */
	@Override
	public final String getMcc() {
		String rtn = null;
		try {
			// The MCC is the first three characters of the SIM operator string. A null or shorter
			// string makes this throw, and null is returned.
			rtn = telephonyInfo.getSimOperator().substring(0, 3);
		} catch (Exception e) {
		}
		return rtn;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getMnc()
	 */
	@Override
	public final String getMnc() {
		String rtn = null;
		try {
			if (cellLocation instanceof CdmaCellLocation) {
				// For CDMA, the system ID is reported as the MNC.
				rtn = String.valueOf(((CdmaCellLocation) cellLocation).getSystemId());
			} else if (cellLocation instanceof GsmCellLocation) {
				// For GSM, the two characters at indexes 3-4 after the MCC are taken. A string
				// shorter than five characters throws, and null is returned.
				rtn = telephonyInfo.getSimOperator().substring(3, 5);
			}
		} catch (Exception e) {
		}
		return rtn;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getNetType()
	 */
	@Override
	public final String getNetType() {
		String type = null;
		// Only the GSM and CDMA phone types are named; any other type returns null.
		int phoneType = telephonyInfo.getPhoneType();
		if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
			type = "GSM";
		} else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
			type = "CDMA";
		}
		return type;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getProvinceCode()
	 */
	@Override
	public final String getProvinceCode() {
		// Both -1 and 0 from computeProvinceCode end up as "-1".
		String rtn = "-1";
		// 代码不足两位数字时，前面补0
		if (provinceCode > 0 && provinceCode < 10) {
			// For example, 5 becomes "05", while 21 stays "21".
			rtn = "0" + String.valueOf(provinceCode);
		} else if (provinceCode >= 10) {
			rtn = String.valueOf(provinceCode);
		}
		return rtn;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getRoam()
	 */
	@Override
	public final String getRoam() {
		return String.valueOf(telephonyInfo.getRoam());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norrerix.etublecore.bi.info.ISimInfo#getSimType()
	 */
	@Override
	public final String getSimType() {
		// 0表示中国移动;1表示中国联通;2表示中国电信;-1表示未知
		int type = -1;
		// Read live on each call; a null IMSI gives "-1".
		String imsi = telephonyInfo.getImsi();
		if (imsi != null) {
			// Matching is by five-character IMSI prefix, and any other prefix leaves the value at
			// -1.
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				type = 0;
			} else if (imsi.startsWith("46001") || imsi.startsWith("46009")) {
				type = 1;
			} else if (imsi.startsWith("46003")) {
				type = 2;
			}
		}
		return String.valueOf(type);
	}
}
