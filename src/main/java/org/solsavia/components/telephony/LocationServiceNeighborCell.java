package org.solsavia.components.telephony;

/**
 * Plain holder printed by LocationServiceCellInfo; fields keep their default 0 unless set
 * elsewhere.
 */
class LocationServiceNeighborCell{
	private int mCid ;
	private int mLac ;
	private int mPsc ;
	private int mRssi;
	
	@Override
	public String toString() {
		final StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("[cid: ");
		localStringBuilder.append(this.mCid);
		localStringBuilder.append(" lac: ");
		localStringBuilder.append(this.mLac);
		localStringBuilder.append(" Psc: ");
		localStringBuilder.append(this.mPsc);
		localStringBuilder.append(" Rssi: ");
		localStringBuilder.append(this.mRssi);
		localStringBuilder.append(" ]");
		return(localStringBuilder.toString());
	}
}
