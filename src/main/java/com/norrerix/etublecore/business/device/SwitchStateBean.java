/*
 * Holds the seven on/off flags of the band's switch settings and carries them between processes as
 * an Android Parcelable. Each flag is written as one byte, 1 for true and 0 for false, and read
 * back in the same order. The Parcel constructor and writeToParcel must therefore list the fields
 * identically.
 */
package com.norrerix.etublecore.business.device;

import android.os.Parcel;
import android.os.Parcelable;

public class SwitchStateBean implements Parcelable {
	public boolean call = false;// 来电互动
	public boolean sms = false;// 来信互动
	public boolean notify = false;// 软件提醒
	public boolean disconnect = false;// 断开连接
	public boolean raise = false;// 抬手亮屏
	public boolean lowMoney = false;// 低电量
	public boolean sentary = false;// 防丢器

	public SwitchStateBean() {
	}

	/**
	 * Any nonzero byte reads as true. If the read order differs from the write order, every later
	 * flag is shifted into the wrong field.
	 */
	public SwitchStateBean(Parcel parcel) {
		this.call = parcel.readByte() != 0;
		this.sms = parcel.readByte() != 0;
		this.notify = parcel.readByte() != 0;
		this.disconnect = parcel.readByte() != 0;
		this.raise = parcel.readByte() != 0;
		this.lowMoney = parcel.readByte() != 0;
		this.sentary = parcel.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[ ").append("call: " + call).append(", sms: " + sms)
				.append(", notify: " + notify)
				.append(", disconnect: " + disconnect)
				.append(", raise: " + raise).append(", lowMoney: " + lowMoney)
				.append(", sentary: " + sentary).append(" ]");
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (this.call ? 1 : 0));
		dest.writeByte((byte) (this.sms ? 1 : 0));
		dest.writeByte((byte) (this.notify ? 1 : 0));
		dest.writeByte((byte) (this.disconnect ? 1 : 0));
		dest.writeByte((byte) (this.raise ? 1 : 0));
		dest.writeByte((byte) (this.lowMoney ? 1 : 0));
		dest.writeByte((byte) (this.sentary ? 1 : 0));
	}

	/**
	 * Android finds this static field by its name to rebuild instances; newArray only allocates,
	 * so every slot starts null.
	 */
	public static final Parcelable.Creator<SwitchStateBean> CREATOR = new Parcelable.Creator<SwitchStateBean>() {

		@Override
		public SwitchStateBean createFromParcel(Parcel source) {
			return new SwitchStateBean(source);
		}

		@Override
		public SwitchStateBean[] newArray(int size) {
			return new SwitchStateBean[size];
		}
	};
}
