/*
 * Typed callback that app code implements; BleHandlerImpl delivers a RespBean through it.
 */
package com.norrerix.etublecore.business;

public interface OnBleRespListener2<T> {
    void onResponse(T obj);
}
