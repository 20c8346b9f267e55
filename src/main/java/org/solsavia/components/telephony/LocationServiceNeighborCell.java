/*
 * Holds a neighbor cell's cid, lac, psc and rssi and formats them as one bracketed entry that
 * LocationServiceCellInfo joins with commas.
 */
package org.solsavia.components.telephony;

class LocationServiceNeighborCell{
	private int mCid ;
	private int mLac ;
	private int mPsc ;
	private int mRssi;
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("[cid: ");
		builder.append(this.mCid);
		builder.append(" lac: ");
		builder.append(this.mLac);
		builder.append(" Psc: ");
		builder.append(this.mPsc);
		builder.append(" Rssi: ");
		builder.append(this.mRssi);
		builder.append(" ]");
		return(builder.toString());
	}
}
