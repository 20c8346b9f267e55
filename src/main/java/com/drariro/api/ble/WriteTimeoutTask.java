/*
 * A timer task that marks its stream idle and drops every queued frame when it fires, which
 * happens 10 seconds after a chunk write unless a later write has cancelled the timer.
 */
package com.drariro.api.ble;

import java.util.TimerTask;

final class WriteTimeoutTask extends TimerTask {

	private GattOutputStream owner;

	WriteTimeoutTask(GattOutputStream ownerObj) {
		owner = ownerObj;
	}

	@Override
	public final void run() {
		owner.busy = false;
		synchronized (owner.queue) {
			// 清空缓存
			this.owner.queue.clear();
		}
	}
}
