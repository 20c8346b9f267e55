package com.norrerix.etublecore.business.device;

/**
 * One alarm slot: repeat holds 7 binary digits, one per weekday.
 */
public class AlarmBean {
	public int id;
	public boolean alarmSwitch;
	/**
	 * Kept as a String so leading zeros survive, as in "0000001".
	 */
	public String repeat;
	public int hour;
	public int minutes;

	@Override
	public String toString() {
		return "[ id: " + id + ", alarmSwitch: " + alarmSwitch + ", repeat: " + repeat
				+ ", hour: " + hour + ", minutes: " + minutes + " ]";
	}
}
