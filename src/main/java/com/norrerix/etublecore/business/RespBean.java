/*
 * Response envelope: OnBleRespCallback sets returnCode 0 on success, -3 for Bluetooth off, -1 for
 * a missing bean.
 */
package com.norrerix.etublecore.business;

public class RespBean<T> {
    public int returnCode;
    public String msg;
    public T result;
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ").append("returnCode: " + returnCode)
          .append(", msg: " + msg).append(", result: " + result).append(" ]");
        return sb.toString();
    }

}
