package com.norrerix.etublecore.business.se;

/**
 * SE(Secure Element)安全芯片
 */
public interface ISe {

    /**
     * SE power off state
     */
    int STATE_SE_POWER_OFF = 0;

    /**
     * SE power on state
     */
    int STATE_SE_POWER_ON = 1;

    /**
     * 是否已给SE芯片上电
     *
     * @return boolean
     * <p>
     * <tt>true</tt>, power on, <tt>com.norrerix.etublecore.business.se.ISe#STATE_SE_POWER_ON</tt>
     * <tt>false</tt>, power off.
     * </p>
     */
    boolean isSePowerOn();

    /**
     * 给SE安全芯片下电
     *
     * @return 是否下电成功
     */
    boolean sePowerOff();

    /**
     * 给SE安全芯片上电
     *
     * @return 是否上电成功
     */
    boolean sePowerOn();

    /**
     * 发送Apdu指令
     *
     * @param apdu 要执行的apdu指令
     * @return 返回操作apdu的结果
     */
    String sendApdu(byte[] apdu);
}
