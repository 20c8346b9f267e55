/*
 * A date key whose equals accepts another DateKey when that key's zero-padded year-month-day
 * string ends with this key's string.
 */
package com.drariro.api.ble;

final class DateKey {

		private String toDateString() {
			return String.format("%1$04d-%2$02d-%3$02d", Integer.valueOf(0),
					Integer.valueOf(0), Integer.valueOf(0));
		}

		@Override
		public final boolean equals(Object o) {
			return (o instanceof DateKey)
					&& ((DateKey) o).toDateString().endsWith(
							this.toDateString());
		}
	}
