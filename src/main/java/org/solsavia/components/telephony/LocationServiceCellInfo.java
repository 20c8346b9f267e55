package org.solsavia.components.telephony;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the serving cell and its neighbours; both are created empty by the constructor.
 */
class LocationServiceCellInfo {	
	private LocationServiceMainCell mMainCell = null;
	private List<LocationServiceNeighborCell> m_NeighborCells;
	
	LocationServiceCellInfo() {
		
		mMainCell = new LocationServiceMainCell();
		m_NeighborCells = new ArrayList<LocationServiceNeighborCell>();
	}

	/**
	 * Each neighbour is followed by a comma, the last included; an empty list prints "[  ]".
	 */
	@Override
	public String toString() {
		final StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("Cell Info:");
		localStringBuilder.append("[");
		
		// Neighbours are printed only when a main cell exists; otherwise the whole body is "null".
		if (this.mMainCell != null) {
			localStringBuilder.append("Main Cell Info:");
			localStringBuilder.append(this.mMainCell.toString());
			localStringBuilder.append("\n");
			
			localStringBuilder.append("Neighbor Cell Info:");
			localStringBuilder.append("[ ");
			if (this.m_NeighborCells != null) {
				final Iterator<LocationServiceNeighborCell> iterator = m_NeighborCells.iterator();
				LocationServiceNeighborCell localNeighborCell = null;
				while(iterator.hasNext()) {
					localNeighborCell = iterator.next();
					localStringBuilder.append(localNeighborCell);
					localStringBuilder.append(",");
				}
			} else {
				localStringBuilder.append("null");
			}	
			localStringBuilder.append(" ]");
	
		} else {
				localStringBuilder.append("null");
		}
		localStringBuilder.append(" ]");
		return localStringBuilder.toString();
	}

}
