/*
 * Names the action strings handed to IGarriRa.executeAction or submitAction, which pass them
 * unchanged to the plugin manager's exec along with the attached plugin type.
 */
package com.norrerix.etublecore.business;

/**
 * Fields in an interface are implicitly public static final, so each string is a compile-time
 * constant copied into callers. It is the string value, not the field name, that reaches the
 * plugin manager, so changing a value changes which action is requested.
 */
public interface ActionConstants {
    String CONNECT = "connect";
    String DISCONNECT = "disconnect";
    String SCANNING = "scanning";
    String GET_FIRMWARE_VERSION = "get_firmware_version";
    String GET_SPORT_TARGET = "get_sport_target";
    String SET_SPORT_TARGET = "set_sport_target";
    String GET_SPORT_DATA = "get_sport_data";
    String GET_ONE_HOUR_SPORT_DATA = "get_one_hour_sport_data";
    String GET_SLEEP_DATA = "get_sleep_data";
    String GET_SENTARY_REMIND = "get_sentary_remind";
    String GET_ZONE = "get_zone";
    String START_SCAN = "start_scan";
    String STOP_SCAN = "stop_scan";
    String SYNC_TIME = "sync_time";
    String GET_DEVICE_TIME = "get_device_time";
    String GET_ALARM = "get_alarm";
    String TEST_HEART = "test_heart";
    String GET_HEART = "get_heart";
    String SET_SENTARY_REMIND = "set_sentary_remind";
    String GET_PERSION_INFO = "get_persion_info";
    String SET_PERSION_INFO = "set_persion_info";
    String SEND_APDU = "send_apdu";
    String SE_POWER = "se_power";
    String SET_NFC = "set_nfc";
    String GET_NFC = "get_nfc";

    /**
     * These entries are grouped apart from the ones above only by blank lines; the grouping has no
     * effect on their values.
     */
    String GET_BLE_STATE = "get_ble_state";
    String GET_SWITCH_STATE = "get_switch_state";
    String GET_DEVICE_BATTERY = "get_device_battery";

    String SET_CALL_STATE = "set_call_state";
    String SET_REMIND = "set_remind";
    String SET_SWITCH_STATE = "set_switch_state";
    String SET_ALARM = "set_alarm";
    String START_OTA = "start_ota";
}
