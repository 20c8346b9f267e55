/*
 * A callback that CoreApiProxy.endActivity passes to the framework; its one method is onExit.
 */
package com.norrerix.etublecore;

public interface OnExitListener {

    void onExit();

}
