/*
 * Groups one main cell with a list of neighbor cells and renders them together as a single
 * bracketed string for logging.
 */
package org.solsavia.components.telephony;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LocationServiceCellInfo {	
	private LocationServiceMainCell mMainCell = null;
	private List<LocationServiceNeighborCell> m_NeighborCells;
	
	/**
	 * Starts with an empty main cell and an empty neighbor list, so toString prints zeroed fields
	 * and empty brackets rather than null.
	 */
	LocationServiceCellInfo() {
		
		mMainCell = new LocationServiceMainCell();
		m_NeighborCells = new ArrayList<LocationServiceNeighborCell>();
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Cell Info:");
		builder.append("[");
		
		if (this.mMainCell != null) {
			builder.append("Main Cell Info:");
			builder.append(this.mMainCell.toString());
			builder.append("\n");
			
			builder.append("Neighbor Cell Info:");
			builder.append("[ ");
			if (this.m_NeighborCells != null) {
				final Iterator<LocationServiceNeighborCell> iterator = m_NeighborCells.iterator();
				while(iterator.hasNext()) {
					builder.append(iterator.next());
					// A comma follows every entry, including the last, so two neighbors a and b
					// print as "[ a,b, ]".
					builder.append(",");
				}
			} else {
				builder.append("null");
			}	
			builder.append(" ]");
	
		} else {
				builder.append("null");
		}
		builder.append(" ]");
		return builder.toString();
	}

}
