/*
 * Checks the solsavia components through their entry points under Robolectric. The HTTP builder
 * from CoreFramework is run against a local MockWebServer. SMS batches go through SmsUtilImpl,
 * with sent and delivery results fed back through the shadow SmsManager's pending intents. The
 * rest covers Utils helpers, telephony getters and call-state forwarding to a Handler, log files,
 * and the crash handler. Asynchronous answers are collected in queues or lists and read after a
 * timed poll or after the main looper is idled.
 */
package org.solsavia.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.norrerix.etublecore.CoreFramework;
import com.norrerix.etublecore.business.OnBleRespListener2;
import com.norrerix.etublecore.business.OnRespCallback;
import com.norrerix.etublecore.business.RespBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.solsavia.components.http.HttpHandler;
import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.sms.SmsUtil;
import org.solsavia.components.sms.SmsUtilImpl;
import org.solsavia.components.telephony.TelephonyUtility;
import org.solsavia.components.telephony.TelephonyUtilityImpl;
import org.solsavia.components.util.CrashHandler;
import org.solsavia.components.util.FileUtil;
import org.solsavia.components.util.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * P1-P5: the components as the SDK's callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Answers with the result's "name" field. */
    private static OnRespCallback callback(final BlockingQueue<RespBean> answers) {
        // The callback gets null as its first argument, a listener that queues each finished
        // RespBean, and the bean to fill. Overriding onResponse(JSONObject) picks the bean's
        // result from the result object, here its name field; optString gives an empty string when
        // that field is missing.
        return new OnRespCallback(null, new OnBleRespListener2<RespBean>() {
            @Override
            public void onResponse(RespBean bean) {
                answers.add(bean);
            }
        }, new RespBean()) {
            @Override
            protected Object onResponse(JSONObject response) {
                return response.optString("name");
            }
        };
    }

    @Test
    public void httpRequestGoesToTheServerAndTheJsonReplyBecomesARespBean() throws Exception {
        MockWebServer server = new MockWebServer();
        // Four replies are served in order, one per request below: a success, a 500, a non-JSON
        // body, and a success with an empty result.
        server.enqueue(new MockResponse().setBody("{\"returnCode\":0,\"msg\":\"ok\",\"result\":{\"name\":\"band\"}}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        server.enqueue(new MockResponse().setBody("not json"));
        server.enqueue(new MockResponse().setBody("{\"returnCode\":0,\"msg\":\"ok\",\"result\":{}}"));
        // Port 0 lets the system choose a free port; the builder's host is then taken from
        // server.url.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            HttpHandler.Builder builder = CoreFramework.getInstance().gethttpBuilder();
            // Capacity 3 is enough because each answer is taken before the next request is made.
            BlockingQueue<RespBean> answers = new ArrayBlockingQueue<RespBean>(3);

            // post with params sends them form-encoded in the body, as the recorded request shows.
            builder.host(server.url("/").toString()).post("api/card").params("cardNo", "1025").execute(callback(answers));
            // poll waits up to ten seconds and returns null on timeout, which would then fail on
            // the field read below.
            RespBean ok = answers.poll(10, TimeUnit.SECONDS);
            assertEquals(0, ok.returnCode);
            assertEquals("ok", ok.msg);
            assertEquals("band", ok.result);
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals("/api/card", request.getPath());
            assertEquals("cardNo=1025", request.getBody().readUtf8());

            // The builder keeps the host from the first request, so later calls give only the
            // path; get puts params in the query string.
            builder.get("api/state").params("id", 7).execute(callback(answers));
            RespBean failed = answers.poll(10, TimeUnit.SECONDS);
            // An HTTP error becomes a bean whose returnCode is the status and whose msg is the
            // body.
            assertEquals(500, failed.returnCode);
            assertEquals("down", failed.msg);
            assertEquals("/api/state?id=7", server.takeRequest().getPath());

            builder.post("api/card").mediaType("application/json").body("{\"a\":1}").execute(callback(answers));
            // An unparseable body gives returnCode -1.
            assertEquals(-1, answers.poll(10, TimeUnit.SECONDS).returnCode);
            RecordedRequest json = server.takeRequest();
            assertEquals("{\"a\":1}", json.getBody().readUtf8());
            assertTrue(json.getHeader("Content-Type").startsWith("application/json"));

            // A body of the default JSON type, which has a charset, takes the global values.
            builder.setGlobalHeaders("session", "1234567").setGlobalParams("uid", "7");
            // Global params are merged into the JSON body rather than the URL, as the parsed body
            // shows, and global headers are sent as headers.
            builder.post("api/card").body("{\"a\":1}").execute(callback(answers));
            assertEquals(0, answers.poll(10, TimeUnit.SECONDS).returnCode);
            RecordedRequest global = server.takeRequest();
            assertEquals("1234567", global.getHeader("session"));
            assertEquals("7", new JSONObject(global.getBody().readUtf8()).getString("uid"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void smsGoesThroughTheNativeLibraryAndResultsComeBack() throws Exception {
        // A created activity is the context for both sending and the receiver registration.
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).create().get();
        SmsUtil sms = SmsUtilImpl.getDefault(activity);
        // Registered before sending so the result broadcasts below have a receiver; it is
        // unregistered at the end.
        sms.registerSmsReceiver(activity);
        final List<int[]> actions = new ArrayList<int[]>();
        sms.executeSendSms(new String[]{"10086"}, new String[]{"balance"}, "batch-1", new SmsUtil.SmsSenderListener() {
            @Override
            public void onAction(int type, int code) {
                actions.add(new int[]{type, code});
            }
        });

        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10086", sent.getDestinationAddress());
        assertEquals("balance", sent.getText());
        // The shadow only records the message, so the sent and delivery results are fired here by
        // hand with RESULT_OK.
        sent.getSentIntent().send(activity, Activity.RESULT_OK, null);
        sent.getDeliveryIntent().send(activity, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The two results together yield a single action, SEND_SMS_OK.
        assertEquals(1, actions.size());
        assertEquals(SmsUtil.SEND_SMS_OK, actions.get(0)[0]);

        // Two batches in flight: the first one's result counts for the first one.
        sms.executeSendSms(new String[]{"10086"}, new String[]{"a"}, "batch-2", listener(actions));
        ShadowSmsManager.TextSmsParams second = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        sms.executeSendSms(new String[]{"10086"}, new String[]{"b"}, "batch-3", listener(actions));
        ShadowSmsManager.TextSmsParams third = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Only batch-2's sent result is fired. Afterwards batch-2 reports index -1 and batch-3
        // index 0, so the result counted for batch-2 alone.
        second.getSentIntent().send(activity, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, ((SmsUtilImpl) sms).getDataBatchCurrentIndex("batch-2"));
        assertEquals(0, ((SmsUtilImpl) sms).getDataBatchCurrentIndex("batch-3"));
        third.getSentIntent().send(activity, Activity.RESULT_OK, null);
        third.getDeliveryIntent().send(activity, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SmsUtil.SEND_SMS_OK, actions.get(actions.size() - 1)[0]);

        // A result code that is not listed is an error.
        sms.executeSendSms(new String[]{"10086"}, new String[]{"c"}, "batch-4", listener(actions));
        // RESULT_ERROR_LIMIT_EXCEEDED is reported as SEND_SMS_ERROR, with the raw code as the
        // second value.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
                .send(activity, SmsManager.RESULT_ERROR_LIMIT_EXCEEDED, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertEquals(SmsUtil.SEND_SMS_ERROR, actions.get(actions.size() - 1)[0]);
        assertEquals(SmsManager.RESULT_ERROR_LIMIT_EXCEEDED, actions.get(actions.size() - 1)[1]);

        // After a send is lost and times out, the next batch is reported again.
        sms.executeSendSms(new String[]{"10086"}, new String[]{"d"}, "batch-5", listener(actions));
        // No result is fired for batch-5, and 31 seconds of looper time bring the timeout action.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        assertEquals(SmsUtil.SEND_SMS_TIME_OUT, actions.get(actions.size() - 1)[0]);
        // A batch sent after the timeout still ends in SEND_SMS_OK once both of its results are
        // fired.
        sms.executeSendSms(new String[]{"10086"}, new String[]{"e"}, "batch-6", listener(actions));
        ShadowSmsManager.TextSmsParams sixth = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        sixth.getSentIntent().send(activity, Activity.RESULT_OK, null);
        sixth.getDeliveryIntent().send(activity, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SmsUtil.SEND_SMS_OK, actions.get(actions.size() - 1)[0]);
        sms.unregisterSmsReceiver(activity);
    }

    private static SmsUtil.SmsSenderListener listener(final List<int[]> actions) {
        return new SmsUtil.SmsSenderListener() {
            @Override
            public void onAction(int type, int code) {
                actions.add(new int[]{type, code});
            }
        };
    }

    @Test
    public void utilsCompareVersionsSpaceTextAndShowTipsFromAnyThread() {
        // Missing trailing parts count as zero: 1.2.5 is greater than 1.2, and 1.2.0 equals it.
        assertEquals(1, Utils.versionCompare("1.2.5", "1.2"));
        assertEquals(0, Utils.versionCompare("1.2.0", "1.2"));
        // spaceString pads on the right to the given width: "12" at width 3 gains one space.
        assertEquals("12 ", Utils.spaceString("12", 3));
        // The toast is shown through the main looper, so it is visible only after idle.
        Utils.showTips(app, "band lost", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("band lost", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telephonyGettersAndCallStateListening() {
        // Values set on the shadow TelephonyManager are what the utility's getters return.
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimOperator("46000");
        telephony.setSubscriberId("460001234567890");
        telephony.setSimSerialNumber("89860012345678901234");
        TelephonyUtility utility = TelephonyUtilityImpl.getInstance(app);
        assertEquals("46000", utility.getTelephonyInfo().getSimOperator());
        assertEquals("460001234567890", utility.getTelephonyInfo().getImsi());
        assertEquals("89860012345678901234", utility.getTelephonyInfo().getIccId());

        final List<Message> calls = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                calls.add(Message.obtain(msg));
            }
        };
        // Registered with what-code 77: a call-state change arrives as a Message with that what,
        // the state in arg2 and the number in obj.
        utility.getTelephonyInfo().registerHandler(handler, 77);
        utility.registerListener(PhoneStateListener.LISTEN_CALL_STATE);
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
        shadowOf(Looper.getMainLooper()).idle();

        Message ringing = calls.get(calls.size() - 1);
        assertEquals(77, ringing.what);
        assertEquals(TelephonyManager.CALL_STATE_RINGING, ringing.arg2);
        assertEquals("13800000000", ringing.obj);

        // After unregisterListener, a further state change no longer reaches the handler.
        utility.unregisterListener();
        int heard = calls.size();
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heard, calls.size());
    }

    @Test
    public void logFilesAndLogExportAreWritten() throws Exception {
        // LogUtil writes etuble_debug.log in this directory before i returns, so the file is read
        // at once with the format arguments applied.
        File dir = FileUtil.getDir(app, "log/");
        LogUtil.i("band %s connected", "PAPA");
        String debugLog = new String(Files.readAllBytes(new File(dir, "etuble_debug.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(debugLog, debugLog.contains("band PAPA connected"));

        // The export pipes logcat into tee; the stand-in logcat prints its header line.
        File export = new File(dir, "etuble_export.log");
        // The export is written by a separate process, so the file is polled for up to ten seconds
        // until it has content.
        long deadline = System.currentTimeMillis() + 10000;
        while (!(export.length() > 0) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8).contains("beginning of main"));
    }

    @Test
    public void crashWritesItsFileBeforeTheProcessEnds() throws Exception {
        SecurityManager previous = System.getSecurityManager();
        // The replacement allows every permission but turns System.exit into a SecurityException,
        // so the handler's exit can be seen without ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("band lost"));
            // Reaching fail means uncaughtException returned without exiting.
            fail("the process was not ended");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails.
            System.setSecurityManager(previous);
        }
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Crash files go under crash/, then the day's folder, then the package name. Exactly one
        // is expected, named with the crash- prefix and holding the exception message.
        File[] crashes = FileUtil.getDir(app, "crash/" + today + "/" + app.getPackageName() + "/").listFiles();
        assertEquals(1, crashes.length);
        assertTrue(crashes[0].getName().startsWith("crash-"));
        assertTrue(new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8).contains("band lost"));
    }
}
