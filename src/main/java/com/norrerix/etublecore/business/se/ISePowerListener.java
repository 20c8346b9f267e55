/*
 * Callbacks BaseSe fires after each power-on or power-off action returns.
 */
package com.norrerix.etublecore.business.se;

public interface ISePowerListener {

    void onPowerOnFinished(boolean result);

    void onPowerOffFinished(boolean result);
}
