/*
 * Listener for scan results with RSSI, signal strength after connecting, received data as a string
 * map, and connection state.
 */
package com.veltedor.lib.utils;

import android.bluetooth.BluetoothDevice;

import java.util.Map;

public interface CallBackDataListener {
    
    public void getDeviceForScan(BluetoothDevice device , int rssi);
    
    public void getBluetoothRSSI(int state , int rssi);//返回连接后 信号强度
    
    public void getBluetoothData(Map<String, String> map);//获取手环上传的数据 
    
    public void getBluetoothConnectState(int ConnectState);// 获取蓝牙状态   
}
