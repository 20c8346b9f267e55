/*
 * Untyped callback handed to the device, health and IGarriRa action layers.
 */
package com.norrerix.etublecore.business;

public interface OnBleRespListener {
    void onResponse(Object obj);
}
