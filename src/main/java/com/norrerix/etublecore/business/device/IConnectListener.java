/*
 * Callback interface that reports a connection change as a single flag.
 */
package com.norrerix.etublecore.business.device;

public interface IConnectListener {
	void onConnectListener(boolean connected);
}
