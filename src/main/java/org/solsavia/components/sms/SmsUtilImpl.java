/*
 * Sends SMS messages through a native call and turns Android's sent and delivered result
 * broadcasts into one callback to a SmsSenderListener. Call getDefault, then registerSmsReceiver,
 * then executeSendSms. registerSmsReceiver sets the action names that the result intents use.
 * sendSms records an optional batch, starts a 30 s timeout timer, counts each message it hands to
 * the native layer and builds one pair of result intents for the whole call. SmsReceiver counts
 * each send result down and posts it to the handler, which reports to the listener only once no
 * results are still pending. The singleton keeps the counter, flags, listener and batch list
 * shared across calls.
 */
package org.solsavia.components.sms;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.solsavia.components.logger.LogUtil;

/**
 * Unified processing SMS short message sending and management
 *
 * It also can be used in the Service, use it interface management SMS sent to a
 * common tool
 */
public class SmsUtilImpl extends SmsUtil {
    /**
     * Both action names stay null until registerSmsReceiver sets them, and they are static, so the
     * receivers and the intents built in sendSms must match the last registration.
     */
    private static String ACTION_SMS_SEND;
    private static String ACTION_SMS_DELIVERY;
    /**
     * Values of Message.what for the handler: a send result waiting to be reported, or a delivery
     * result reported at once.
     */
    private static final int MESSAGE_SMS_SEND = 0;
    private static final int MESSAGE_SMS_DELIVERY = 1;

    /**
     * Single shared instance; getDefault keeps the context from its first call.
     */
    private static SmsUtilImpl sSmsUtilImpl;

    static {
        // Runs once when the class is first initialized and loads the library that native_sendSms
        // needs.
        System.loadLibrary("etuble-core");
    }

    /**
     * Counter value after the latest send-result decrement, and -1 before any result. It is the
     * obj that tags handler messages, and the delivery branch uses it to find the matching pending
     * send message.
     */
    private int smsCount = -1;
    /**
     * Set by every send. Cleared when the last pending result arrives or the timer finishes. A
     * send broadcast that comes while this and sendingTimeout are both false makes the receiver
     * throw.
     */
    private boolean sending;
    /**
     * Check whether the message is send out after the send timeout or command
     * loss of timer
     * we need to distinguish between the timer cancel and send the short
     * message success
     *
     * If the timeout, the Receiver can detect after receiving the sent message
     * directly called at the end of
     * the task determines the load SMS are sent by the actual reception
     * callback
     */
    private boolean sendingTimeout;
    /**
     * One receiver instance for each action, kept so unregisterSmsReceiver can remove them.
     */
    private SmsReceiver sendReceiver;
    private SmsReceiver deliveryReceiver;
    /**
     * Replaced on every executeSendSms, so results of earlier sends still in flight go to the
     * newest listener.
     */
    private SmsSenderListener smsSenderListener;
    /**
     * Created on the first send and reused after that; each send calls start again, which restarts
     * the 30 s wait.
     */
    private CountDownTimer senderTimer;
    /** SEND_WAITING ms no receiver a callback state of the timer */
    private static final long SEND_WAITING = 30 * 1000;

    /**
     * Number of messages passed to native_sendSms whose send result has not come back yet. sendSms
     * raises it, and the receiver or the timer lowers or resets it.
     */
    private AtomicInteger atomicCounter = new AtomicInteger();
    /**
     * One entry per non-empty batch id passed to sendSms. The receiver removes an entry when the
     * last send result for it arrives.
     */
    private List<SmsDataBatch> dataBatchs = new ArrayList<SmsDataBatch>();
    /** per-instance value carried by the result intents created here */
    private final String resultToken = UUID.randomUUID().toString();
    /** request code of the last send's result intents */
    private int sendRequests;

    /**
     * Replaces the list that all batch lookups and the receiver work on.
     */
    public void setDataBatchs(List<SmsDataBatch> dataBatchs) {
        this.dataBatchs = dataBatchs;
    }

    private List<SmsDataBatch> getDataBatchs() {
        return dataBatchs;
    }

    private void addDataBatch(SmsDataBatch dataBatch) {
        dataBatchs.add(dataBatch);
    }

    /**
     * Linear search that returns the first entry with this id. It gives -1 for an empty id or when
     * no entry matches, including after the receiver has removed a finished batch.
     */
    public int getDataBatchCurrentIndex(String dataBatch) {
        if (!TextUtils.isEmpty(dataBatch)) {
            LogUtil.d("getDataBatchCurrentIndex: " + dataBatch);
            Iterator<SmsDataBatch> iterator = dataBatchs.iterator();
            while (iterator.hasNext()) {
                SmsDataBatch smsDataBatch = iterator.next();
                if (smsDataBatch.getDataBatch().equals(dataBatch)) {
                    return smsDataBatch.getCurrentSize();
                }
            }
        }
        return -1;
    }

    /**
     * Gives false for an empty or unknown id, so a finished, removed batch reads as not notified.
     */
    public boolean getDataBatchHaveNotify(String dataBatch) {
        if (!TextUtils.isEmpty(dataBatch)) {
            LogUtil.d("getDataBatchHaveNotify: " + dataBatch);
            Iterator<SmsDataBatch> iterator = dataBatchs.iterator();
            while (iterator.hasNext()) {
                SmsDataBatch smsDataBatch = iterator.next();
                if (smsDataBatch.getDataBatch().equals(dataBatch)) {
                    return smsDataBatch.isHasNotify();
                }
            }
        }
        return false;
    }
    /**
     * Marks every entry with this id, so duplicate ids all get marked, unlike the getters, which
     * stop at the first match.
     */
    public void setDataBatchNotify(String dataBatch) {
        if (!TextUtils.isEmpty(dataBatch)) {
            LogUtil.d("getDataBatchHaveNotify: " + dataBatch);
            Iterator<SmsDataBatch> iterator = dataBatchs.iterator();
            while (iterator.hasNext()) {
                SmsDataBatch smsDataBatch = iterator.next();
                if (smsDataBatch.getDataBatch().equals(dataBatch)) {
                    smsDataBatch.setHasNotify(true);
                }
            }
        }
    }
    /**
     * Counts only results that came back as RESULT_OK. Returns -1 for an empty id or once the
     * batch has left the list.
     */
    public int getDataBatchSuccessCount(String dataBatch) {
        if (!TextUtils.isEmpty(dataBatch)) {
            LogUtil.d("getDataBatchSuccessCount: " + dataBatch);
            Iterator<SmsDataBatch> iterator = dataBatchs.iterator();
            while (iterator.hasNext()) {
                SmsDataBatch smsDataBatch = iterator.next();
                if (smsDataBatch.getDataBatch().equals(dataBatch)) {
                    return smsDataBatch.getSuccessCount();
                }
            }
        }
        return -1;
    }

    private Context context;
    /**
     * Runs on the Looper of the thread that built the singleton, so the first getDefault call
     * needs a thread that has a Looper.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SMS_SEND:
                case MESSAGE_SMS_DELIVERY:
                    int resultCode = msg.arg1;
                    int pendingCount = (Integer)msg.obj;
                    // obj is the pending count taken when the result was posted. Only the result
                    // whose count was 0, meaning the last message of the send, reaches the
                    // listener.
                    if (pendingCount == 0) {
                        switch (resultCode) {
                            case Activity.RESULT_OK:
                                if (smsSenderListener != null) {
                                    smsSenderListener.onAction(SEND_SMS_OK,
                                            resultCode);
                                }
                                break;

                            case Activity.RESULT_CANCELED:
                                if (smsSenderListener != null) {
                                    smsSenderListener.onAction(
                                            SEND_SMS_CANCELED, resultCode);
                                }
                                break;

                            // Any other result code, such as a rate limit, is an error too.
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                            case SmsManager.RESULT_ERROR_RADIO_OFF:
                            // Shares the error branch, so any code other than OK or CANCELED
                            // becomes SEND_SMS_ERROR, with the raw result code passed as code.
                            default:
                                if (smsSenderListener != null) {
                                    smsSenderListener.onAction(
                                            SEND_SMS_ERROR, resultCode);
                                }
                                break;
                        }
                    }
                    break;
                default:
                    throw new IllegalStateException("Unknown message: "
                            + msg.what);
            }
        }
    };

    /**
     * Private so every caller goes through getDefault.
     */
    private SmsUtilImpl(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation. A later call with a different context still returns the instance
     * bound to the first context.
     */
    public static SmsUtilImpl getDefault(Context context) {
        if (sSmsUtilImpl == null) {
            synchronized (SmsUtilImpl.class) {
                if (sSmsUtilImpl == null) {
                    sSmsUtilImpl = new SmsUtilImpl(context);
                }
            }
        }

        return sSmsUtilImpl;
    }

    /**
     * @param dataBatch batch id of the messages sent. The purpose of this is
     *            associated with an ID so that we
     *            will receive a callback in the data set all SMS ID were
     *            successfully received, the main
     *            function is to prevent incorrect callback
     */
    @Override
    public void executeSendSms(String[] destPort, String[] data,
            String dataBatch, SmsSenderListener l) {
        // Stored before sending, so the timer and the receiver can report to it even if sendSms
        // throws partway through.
        this.smsSenderListener = l;
        try {
            sendSms(destPort, data, dataBatch);
        } catch (Exception e) {
            // Any exception from sendSms stops the timeout and clears the timeout flag, so the
            // failure is reported once, as SEND_SMS_ERROR with code -1.
            if (senderTimer != null) {
                senderTimer.cancel();
                sendingTimeout = false;
            }
            if (l != null) {
                l.onAction(SEND_SMS_ERROR, -1);
            }
        }
    }

    private void sendSms(String[] destPort, String[] data, String dataBatch)
            throws Exception {
        int i;

        // Both null checks throw into executeSendSms, which turns them into SEND_SMS_ERROR.
        if (destPort == null) {
            throw new IllegalArgumentException("ports is null!");
        }

        if (data == null) {
            throw new IllegalArgumentException("bodies is null!");
        }

        // Android 6.0 necessary to explicitly get permission to send text
        // messages
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only asks for the permission, and only when the context is an Activity; sending goes
            // on at once without waiting for the answer.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED
                    && context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[] { Manifest.permission.SEND_SMS }, 0);
            }
        }

        // smsSize is destPort.length, which also counts entries the loop below skips as empty. A
        // null or empty id records no batch.
        if (!TextUtils.isEmpty(dataBatch)) {
            SmsDataBatch smsDataBatch = new SmsDataBatch();
            smsDataBatch.setDataBatch(dataBatch);
            smsDataBatch.setSmsSize(destPort.length);
            addDataBatch(smsDataBatch);
            LogUtil.d("Add sms data batch: "
                    + smsDataBatch.getDataBatch() + ", sms size is:"
                    + smsDataBatch.getSmsSize());
        }

        // Set before the timer starts, so a result broadcast arriving early does not trip the
        // state check in SmsReceiver.
        sending = true;

        if (senderTimer == null) {
            senderTimer = new CountDownTimer(SEND_WAITING, 1000) {
                @Override
                public void onFinish() {
                    // Timing out clears sending and sets sendingTimeout, so late send results are
                    // still accepted by the receiver instead of throwing.
                    sending = false;
                    sendingTimeout = true;
                    // The lost sends will not report, so the next batch counts from zero.
                    atomicCounter.set(0);
                    if (smsSenderListener != null) {
                        smsSenderListener.onAction(SEND_SMS_TIME_OUT, -1);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
        }

        // Restarted on each call, so a new send pushes the timeout back for every message still
        // pending.
        senderTimer.start();

        // create intents
        Intent sendIntent = new Intent(ACTION_SMS_SEND);
        // Limited to this app's package and tagged with the batch id and this instance's token,
        // which SmsReceiver checks before using a broadcast.
        sendIntent.setPackage(context.getPackageName());
        sendIntent.putExtra("databatch", dataBatch);
        sendIntent.putExtra("resulttoken", resultToken);
        // Each send gets its own request code, so messages still in flight keep their batch id.
        int requestCode = ++sendRequests;
        // The same two PendingIntents serve every message in this call, so each result broadcast
        // carries this call's batch id.
        PendingIntent sendPI = PendingIntent.getBroadcast(
                context.getApplicationContext(),
                requestCode,
                sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
        deliveryIntent.setPackage(context.getPackageName());
        deliveryIntent.putExtra("resulttoken", resultToken);
        PendingIntent deliveryPI = PendingIntent.getBroadcast(
                context.getApplicationContext(),
                requestCode,
                deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A pair is skipped when either its number or its body is empty, and the counter is not
        // raised for it. If data is shorter than destPort, the index throws and the send is
        // reported as an error.
        for (i = 0; i < destPort.length; i++) {
            if (!(TextUtils.isEmpty(destPort[i]) || TextUtils
                    .isEmpty(data[i]))) {
                // record the number of calls, certify be called each time to
                // increase the count.
                atomicCounter.incrementAndGet();
                {
                    LogUtil.d("Send sms to " + destPort[i]
                            + " with " + data[i]);
                    native_sendSms(destPort[i], data[i], sendPI, deliveryPI);
                }
            }
        }
    }

    /**
     * Registers the receivers for the SMS send and delivery result broadcasts
     *
     * @param context
     */
    @Override
    public void registerSmsReceiver(Context context) {
        // Package name plus a fixed suffix, with every dot turned into a slash. It must match
        // exactly what sendSms puts in its intents.
        ACTION_SMS_SEND = context.getPackageName()
                + ".com.norrerix.etublecore.sdk.sms.send";
        ACTION_SMS_SEND = ACTION_SMS_SEND.replaceAll("\\.", "/");
        ACTION_SMS_DELIVERY = context.getPackageName()
                + ".com.norrerix.etublecore.sdk.sms.delivery";
        ACTION_SMS_DELIVERY = ACTION_SMS_DELIVERY.replaceAll("\\.", "/");

        // register receiver
        sendReceiver = new SmsReceiver();
        // Both receivers are the same class and tell the two kinds of result apart by the action
        // name.
        IntentFilter sendFilter = new IntentFilter(ACTION_SMS_SEND);
        context.registerReceiver(sendReceiver, sendFilter);

        deliveryReceiver = new SmsReceiver();
        IntentFilter deliveryFilter = new IntentFilter(
                ACTION_SMS_DELIVERY);
        context.registerReceiver(deliveryReceiver, deliveryFilter);
    }

    @Override
    public void unregisterSmsReceiver(Context context) {
        // Each receiver is cleared only when unregistering succeeds. A failure is logged and the
        // reference kept.
        if (sendReceiver != null) {
            try {
                context.unregisterReceiver(sendReceiver);
                sendReceiver = null;
            } catch (Exception e) {
                LogUtil.v("unregisterSmsReceiver error: " + e);
            }
        }

        if (deliveryReceiver != null) {
            try {
                context.unregisterReceiver(deliveryReceiver);
                deliveryReceiver = null;
            } catch (Exception e) {
                LogUtil.v("unregisterSmsReceiver error: " + e);
            }
        }
    }

    /**
     * Inner class, so it reads and changes the enclosing instance's counter, flags, batch list and
     * handler.
     */
    class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            int resultCode = getResultCode();
            LogUtil.d("[SmsSendReceiver] onReceive: " 
                        + actionName + ", resultCode: " + resultCode);

            // Drops broadcasts that lack this instance's token, such as ones created by another
            // process or instance.
            if (actionName == null
                    || !resultToken.equals(intent.getStringExtra("resulttoken"))) {
                LogUtil.d("[SmsSendReceiver] ignored broadcast: " + actionName);
                return;
            }
            
            if (actionName.equals(ACTION_SMS_SEND)) {
                // Throws when a send result arrives while no send is running and none has timed
                // out.
                if (!sendingTimeout && !sending) {
                    throw new IllegalStateException(
                            "Illegal sending sms state: " + sending);
                }
                
                // Loop leaves smsDataBatch non-null only when an entry matches, since it resets to
                // null after each miss.
                String dataBatchId = intent.getStringExtra("databatch");
                SmsDataBatch smsDataBatch = null;
                if (!TextUtils.isEmpty(dataBatchId)) {
                    LogUtil.d("dataBatchId: " + dataBatchId);
                    Iterator<SmsDataBatch> iterator = getDataBatchs().iterator();
                    while (iterator.hasNext()) {
                        smsDataBatch = iterator.next();
                        if (smsDataBatch.getDataBatch().equals(dataBatchId)) {
                            LogUtil.d("dataBatchId: " + dataBatchId 
                                            + "size:" + smsDataBatch.getSmsSize()
                                            + ",currentSize:"
                                            + smsDataBatch.getCurrentSize());
                            // Checked before counting this result. For a batch of 3, the third
                            // result sees currentSize 2, which equals 3 - 1, so the entry is
                            // removed and then counted to 3.
                            if (smsDataBatch.getCurrentSize() 
                                            == smsDataBatch.getSmsSize() - 1) {
                                iterator.remove();
                                LogUtil.d("dataBatchId: " + dataBatchId
                                                + "removed from databatch list");
                            }
                            break;
                        }
                        smsDataBatch = null;
                    }
                }
                
                // Also updates an entry just removed from the list, though lookups no longer find
                // it.
                if (smsDataBatch != null) {
                    if (Activity.RESULT_OK == resultCode) {
                        smsDataBatch.increaseSuccessCount();
                    }
                    smsDataBatch.increaseCurrentSize();
                }

                // For example, two messages sent: the first result leaves 1 and the second leaves
                // 0. Only the second ends sending and cancels the timer.
                smsCount = atomicCounter.decrementAndGet();

                // Also clears sendingTimeout, so a result that arrives after a timeout still
                // brings the flags back to idle.
                if (smsCount == 0) {
                    sending = false;
                    // cancel counter
                    if (senderTimer != null) {
                        senderTimer.cancel();
                        sendingTimeout = false;
                    }
                }
                // if no delivery broadcast arrives within 10s, the send result
                // is reported directly
                handler.sendMessageDelayed(
                        handler.obtainMessage(MESSAGE_SMS_SEND, 
                        resultCode, 0, smsCount), 
                        10 * 1000); 
            } else if (actionName.equals(ACTION_SMS_DELIVERY)) {
                // Removes the send message still waiting with the current count as its tag, so the
                // delivery result takes its place and the send result is not also reported.
                if (handler.
                        hasMessages(MESSAGE_SMS_SEND, smsCount)) {

                    handler.
                                removeMessages(MESSAGE_SMS_SEND, smsCount);
                }

                // Sent with no delay and carries the current pending count, so it reaches the
                // listener only when that count is 0.
                handler.sendMessage(
                        handler.obtainMessage(MESSAGE_SMS_DELIVERY, 
                        resultCode, 0, smsCount));
            }
        }
    }

}
