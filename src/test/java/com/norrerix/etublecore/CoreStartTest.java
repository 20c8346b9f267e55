/*
 * Robolectric tests that start the application from the manifest, build a host activity, pass it
 * to the proxy taken from the CoreFramework singleton, and check what that initialization sets up.
 * Each test begins from the same order of steps: the activity is created, then the proxy is
 * initialized with it, then the activity is started and resumed. Teardown destroys the activity
 * unless the test already did. As one test shows, destroying the screen ends the proxy session and
 * drops its plugin manager. The tests cover app start, permissions and plugin loading, lifecycle
 * forwarding to started plugins, the task, message and preference services, and the log collector
 * body.
 */
package com.norrerix.etublecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.norrerix.etublecore.framework.IFramework;
import com.norrerix.etublecore.framework.PluginArgs;
import com.norrerix.etublecore.framework.PluginCallbackCtx;
import com.norrerix.etublecore.framework.PluginEntry;
import com.norrerix.etublecore.framework.PluginManager;
import com.norrerix.etublecore.framework.SdkPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.solsavia.components.util.CrashHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * C1-C5: the app starts from the manifest and a host screen initializes the SDK through the proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {

    /** A plugin that records the lifecycle calls it gets. */
    public static class RecordingPlugin extends SdkPlugin {
        /**
         * Static because the plugin manager builds the instance from the class name, so the test
         * reads the record through the class and not through an instance it holds. The
         * synchronized wrapper lets calls arrive from any thread. Only
         * lifecycleReachesStartedPlugins clears it, and it does so after its exact-order
         * assertion.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override protected void attach(Context context) { calls.add("attach"); }
        /**
         * Returns the action name unchanged, so the exec test can see that a call routed to key 9
         * reached this plugin by getting back "connect".
         */
        @Override protected Object execute(String action, PluginArgs args, PluginCallbackCtx ctx) { return action; }
        @Override public String getVersion() { return "1"; }
        @Override protected void initialize() { calls.add("initialize"); }
        @Override public void onSaveInstanceState() { calls.add("onSaveInstanceState"); }
        @Override public void onStart() { calls.add("onStart"); }
        @Override public void onStop() { calls.add("onStop"); }
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void onPause() { calls.add("onPause"); }
        /**
         * Only the id "ping" gets an answer. Any other id yields null.
         */
        @Override public Object onMessage(String id, Object data) { return "ping".equals(id) ? "pong" : null; }
        @Override public void onDestroy() { calls.add("onDestroy"); }
    }

    /**
     * Controller that drives the host activity one lifecycle step at a time. Tests may replace it
     * with a new screen.
     */
    private ActivityController<Activity> host;
    /**
     * Framework facade shared through the CoreFramework singleton. Every test talks to the
     * framework through it.
     */
    private IFramework proxy;

    /**
     * The proxy is initialized between create and start. Start and resume then run after
     * initialization, so lifecycle callbacks from this point on are seen by the proxy.
     */
    @Before
    public void initialize() {
        host = Robolectric.buildActivity(Activity.class).create();
        proxy = CoreFramework.getInstance().getProxy();
        proxy.initialize(host.get());
        host.start().resume();
    }

    @After
    public void end() {
        // Some tests destroy the host themselves, and this check skips a second teardown for them.
        if (!host.get().isDestroyed()) {
            host.pause().stop().destroy();
        }
    }

    @Test
    public void appStartAttachesLoggingCrashConfigAndHttp() {
        // The application object must be the class the manifest declares, which proves the app was
        // started from the manifest.
        assertEquals(CoreApp.class, RuntimeEnvironment.getApplication().getClass());
        // App start must have installed the crash handler as the default handler for uncaught
        // exceptions.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(EtuBleProxy.getConfigXmlParser().isLogDebug());
        assertTrue(EtuBleProxy.isTestMode());
        assertNotNull(proxy.gethttpBuilder());
    }

    /**
     * Walks one proxy session from start to end and then starts new ones, both from a fresh screen
     * and from the application context.
     */
    @Test
    public void initializeAsksPermissionsLoadsNoPluginsAndEndsOnDestroy() {
        // Every missing permission is asked for in one request.
        assertEquals(java.util.Arrays.asList(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                java.util.Arrays.asList(shadowOf(host.get()).getLastRequestedPermission().requestedPermissions));
        // Right after initialization the manager already reports itself loaded, with an empty
        // entry map.
        PluginManager plugins = proxy.getPluginManager();
        assertTrue(plugins.isLoaded());
        assertTrue(plugins.getEntries().isEmpty());
        assertNotNull(proxy.getTelephonyUtility());
        assertNotNull(proxy.getUid());
        assertEquals(host.get(), proxy.getActivity());
        // AssertionError is not an IllegalStateException, so if the second initialize returns
        // normally, the error escapes the catch and fails the test.
        try {
            proxy.initialize(host.get());
            throw new AssertionError("a second initialize was accepted");
        } catch (IllegalStateException expected) {
        }

        // Destroying the screen the proxy was initialized with ends the session, which is why the
        // plugin manager turns null here.
        host.pause().stop().destroy();
        assertNull(proxy.getPluginManager());
        // After the end a new screen may initialize again.
        host = Robolectric.buildActivity(Activity.class).create();
        proxy.initialize(host.get());
        host.start().resume();
        assertNotNull(proxy.getPluginManager());

        // A context that is no screen initializes too, without asking for permissions, and screens
        // may come and go.
        host.pause().stop().destroy();
        // Initialization with the application context needs no activity, so no permission request
        // can be shown.
        proxy.initialize(RuntimeEnvironment.getApplication());
        assertNotNull(proxy.getPluginManager());
        // A full activity lifecycle on an unrelated screen must not disturb the session. Passing
        // null to endActivity must not throw.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        proxy.endActivity(null);
    }

    /**
     * Plugins are registered only after setUp has already started and resumed the host. That is
     * why the recorded list begins with attach and initialize and not with onStart.
     */
    @Test
    public void lifecycleReachesStartedPlugins() {
        PluginManager plugins = proxy.getPluginManager();
        // The entry goes straight into the manager's map under key 9, the same number given as its
        // last argument. It is then attached and started by hand.
        plugins.getEntries().put(9, new PluginEntry("", RecordingPlugin.class.getName(), "", true, 9));
        plugins.attachPlugins(host.get());
        plugins.startupPlugins();

        // Step by step: pause and stop give onPause and onStop. Restart leads to onStart. Resume
        // gives onResume, and saving state gives onSaveInstanceState. The final pause, stop and
        // destroy give the last three entries of the expected list.
        host.pause().stop().restart().resume().saveInstanceState(new android.os.Bundle()).pause().stop().destroy();

        assertEquals(java.util.Arrays.asList("attach", "initialize", "onPause", "onStop", "onStart",
                "onResume", "onSaveInstanceState", "onPause", "onStop", "onDestroy"), RecordingPlugin.calls);
        // Callbacks of other screens are not forwarded.
        RecordingPlugin.calls.clear();
        // setup runs create through resume on a different activity, so an empty record shows
        // forwarding is tied to the host screen.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(RecordingPlugin.calls.isEmpty());
    }

    @Test
    public void servicesRunTasksMessagesAndPreferences() throws Exception {
        final AtomicReference<String> worker = new AtomicReference<String>();
        final CountDownLatch ran = new CountDownLatch(1);
        // Passing true runs the task on the background worker. The latch waits up to five seconds,
        // and then the thread name the task recorded is checked.
        proxy.postMessage(new Runnable() {
            @Override public void run() { worker.set(Thread.currentThread().getName()); ran.countDown(); }
        }, true, 0);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals("background-worker", worker.get());

        final List<String> order = new ArrayList<String>();
        // Passing false posts to the main looper. The task with delay 0 runs first and the one
        // with delay -1 runs after it. The removed task never runs. idle() drains the queue before
        // the order is checked.
        proxy.postMessage(new Runnable() { @Override public void run() { order.add("main"); } }, false, 0);
        proxy.postMessage(new Runnable() { @Override public void run() { order.add("idle"); } }, false, -1);
        Runnable removed = new Runnable() { @Override public void run() { order.add("removed"); } };
        proxy.postMessage(removed, false, 0);
        proxy.removeMessage(removed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("main", "idle"), order);

        PluginManager plugins = proxy.getPluginManager();
        plugins.getEntries().put(9, new PluginEntry("", RecordingPlugin.class.getName(), "", true, 9));
        final boolean[] exited = {false};
        // The exit listener must already have run when postMessage returns, because the flag is
        // read right after the call without any waiting.
        assertEquals(true, plugins.postMessage(9, "do_exit", new OnExitListener() {
            @Override public void onExit() { exited[0] = true; }
        }));
        assertTrue(exited[0]);
        assertEquals("pong", plugins.postMessage(9, "ping", null));
        assertEquals("connect", plugins.exec(9, "connect", new PluginCallbackCtx(proxy, null), new JSONObject()));
        // Key 8 was never registered, so exec finds no plugin and returns null.
        assertNull(plugins.exec(8, "connect", new PluginCallbackCtx(proxy, null), new JSONObject()));

        java.util.Map<String, String> prefs = new java.util.HashMap<String, String>();
        prefs.put("model", "1");
        // The saved map is read back by key. A key that was never saved reads as null.
        proxy.saveSharedPreferences(host.get(), "env", prefs);
        assertEquals("1", proxy.getSharedPreferences(host.get(), "env", "model"));
        assertNull(proxy.getSharedPreferences(host.get(), "env", "missing"));
        assertFalse(proxy.getThreadPool().isShutdown());
    }

    @Test
    public void logCollectorReportsDeviceAppAndSim() throws Exception {
        // The body groups its values under global, device, app and sim. Inside each group, fields
        // are keyed by the numeric strings used below.
        JSONObject body = proxy.getLogCollector().getBody();
        assertEquals(proxy.getUid(), body.getJSONObject("global").get("2"));
        assertEquals(android.os.Build.MODEL, body.getJSONObject("device").get("47"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), body.getJSONObject("app").get("24"));
        assertNotNull(body.getJSONObject("sim"));
    }
}
