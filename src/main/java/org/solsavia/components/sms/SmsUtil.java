package org.solsavia.components.sms;

import android.app.PendingIntent;
import android.content.Context;

public abstract class SmsUtil {
    /**
     * Result kinds passed as the first argument of SmsSenderListener.onAction.
     */
    public static final int SEND_SMS_OK        = 0;
    public static final int SEND_SMS_ERROR     = 1;
    public static final int SEND_SMS_CANCELED  = 2;
    /**
     * Reported with code -1 when no send result arrives before the send timer runs out.
     */
    public static final int SEND_SMS_TIME_OUT  = 3;

    /**
     * Sends a single SMS to the given destination through the native layer
     */
    native void native_sendSms(String destPort, String data,
            PendingIntent sendFI, PendingIntent deliveryFI);

    /**
     * Sends without a batch id or listener, so no per-batch counts are kept and nobody is told the
     * outcome.
     */
    public void executeSendSms(String[] destPort, String[] data) {
        executeSendSms(destPort, data, null, null);
    }

    /** It is necessary to use the sequence number to callback SMS state */
    public void executeSendSms(String[] destPort, String[] data, String dataBatch) {
        executeSendSms(destPort, data, dataBatch, null);
    }

    public void executeSendSms(String[] destPort, String[] data, 
            SmsSenderListener l) {
        executeSendSms(destPort, data, null, l);
    }

    public abstract void executeSendSms(String[] destPort, String[] data,
            String dataBatch, SmsSenderListener l);

    /**
     * Callback for the outcome of an executeSendSms call. It may be called more than once per
     * call, for example a timeout followed by a later result.
     */
    public interface SmsSenderListener {
        /**
         * @param type receiver send sms result
         * @param code if type is SEND_SMS_ERROR, the
         *             code is error code
         */
        public void onAction(int type, int code);
    }

    public abstract void registerSmsReceiver(Context context);

    public abstract void unregisterSmsReceiver(Context context);

}
