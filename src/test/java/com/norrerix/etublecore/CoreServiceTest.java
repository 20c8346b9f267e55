/*
 * Robolectric tests of the core service as another app sees it, with AIDL calls marshalled through
 * ServiceProxy and CallbackProxy. They cover callback registration and delivery, the monitor
 * broadcast and the death notice. They check that ServiceConnector refuses a running copy signed
 * with another key. They check that the framework's connection stops an older copy, binds again
 * and registers with same-version or sole copies. They also cover restart through JobCoreService
 * after a killed notice. Client gathers responses, and take() waits for them, idling the main
 * looper once if the first wait comes up empty.
 */
package com.norrerix.etublecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.solsavia.components.xml.SdkVerXmlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * S1-S4: another app binds the core service; the client side, call state and restart.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that call initializeFramework, and torn down after each of those tests.
     */
    private ActivityController<Activity> host;

    /** The host screen initializes the SDK, as an app that carries it does. */
    private CoreFramework initializeFramework() {
        // initialize receives the created activity; start and resume follow, so the host ends up
        // in the foreground.
        host = Robolectric.buildActivity(Activity.class).create();
        CoreFramework framework = (CoreFramework) CoreFramework.getInstance();
        framework.getProxy().initialize(host.get());
        host.start().resume();
        return framework;
    }

    @After
    public void endFramework() {
        // Tests that never initialized the framework leave host null and need no teardown.
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    /** A client's callback that keeps every response. */
    static class Client extends IEtuBleCoreCallback.Stub {
        final BlockingQueue<Bundle> responses = new LinkedBlockingQueue<Bundle>();

        @Override
        public void onResponse(Bundle bundle) {
            // A null bundle is stored as Bundle.EMPTY because the queue rejects null, so tests see
            // an empty bundle.
            responses.add(bundle == null ? Bundle.EMPTY : bundle);
        }
    }

    private static Bundle bundle(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    static Bundle take(Client client) throws InterruptedException {
        // Waits up to 5 s; if nothing came, idles the main looper once, since some responses are
        // posted there, and waits another 5 s. Returns null if still empty.
        Bundle bundle = client.responses.poll(5, TimeUnit.SECONDS);
        if (bundle == null) {
            shadowOf(Looper.getMainLooper()).idle();
            bundle = client.responses.poll(5, TimeUnit.SECONDS);
        }
        return bundle;
    }

    @Test
    public void anotherAppCallsEveryAidlMethodThroughStubAndProxy() throws Exception {
        ServiceController<EtuBleCoreService> controller = Robolectric.buildService(EtuBleCoreService.class,
                new Intent("com.norrerix.etublecore.IEtuBleCoreService")).create();
        EtuBleCoreService service = controller.get();
        IEtuBleCoreService remote = new ServiceProxy(service.onBind(new Intent()));
        Client client = new Client();

        // registerCallback must be refused with IllegalStateException until setPackage has named
        // the client's package.
        try {
            remote.registerCallback(client);
            throw new AssertionError("registerCallback before setPackage was accepted");
        } catch (IllegalStateException expected) {
        }
        remote.setPackage("com.other.app");
        remote.registerCallback(client);
        // The action is the client package followed by .com.norrerix.etublecore.LISTEN_CALL_STATE;
        // com.other.app gives the string asserted.
        assertEquals("com.other.app.com.norrerix.etublecore.LISTEN_CALL_STATE", EtuBleCoreService.callStateAction);
        assertEquals("1.0.4", remote.getSdkVersion());
        remote.setSdkVersion("1.0.9");
        // setSdkVersion is written through to the version SdkVerXmlParser reads back.
        assertEquals("1.0.9", new SdkVerXmlParser(app).getVersion());
        remote.lock(true);
        assertTrue(service.locked);
        remote.execute(bundle("op", 1));

        remote.dispatchResponse(bundle("answer", 42));
        assertEquals(42, take(client).getInt("answer"));
        remote.dispatchResponse(null);
        // A null response reaches the client as an empty bundle.
        assertTrue(take(client).isEmpty());

        // The callback side marshals onResponse the same way.
        new CallbackProxy(client.asBinder()).onResponse(bundle("direct", 7));
        assertEquals(7, take(client).getInt("direct"));

        // The monitor broadcast refreshes the service state: one client is registered.
        app.sendBroadcast(new Intent("action_ble_monitor_task"));
        shadowOf(Looper.getMainLooper()).idle();
        // The monitor broadcast makes the service recompute its state. With one registered client
        // that state must become 1.
        waitFor(service, 1);

        remote.unregisterCallback(client);
        remote.dispatchResponse(bundle("answer", 43));
        // After unregistering, nothing may arrive within 200 ms.
        assertNull(client.responses.poll(200, TimeUnit.MILLISECONDS));

        // A client is told when the service dies.
        remote.registerCallback(client);
        controller.destroy();
        // Destroying the service sends each registered client a bundle with killed set to 1.
        assertEquals(1, take(client).getInt("killed"));
    }

    private static void waitFor(EtuBleCoreService service, int state) throws InterruptedException {
        // Polls every 20 ms for up to 5 s because the state may change asynchronously; the final
        // assert reports the last value seen.
        long deadline = System.currentTimeMillis() + 5000;
        while (service.state != state && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(state, service.state);
    }

    /** An older copy of the service, in another app. */
    static class OlderService extends IEtuBleCoreService.Stub {
        /**
         * Records calls in order, and is synchronized because binder calls can arrive on other
         * threads.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override public void dispatchResponse(Bundle data) { calls.add("dispatchResponse"); }
        @Override public void execute(Bundle data) { calls.add("execute"); }
        @Override public String getSdkVersion() { calls.add("getSdkVersion"); return "1.0.3"; }
        @Override public void lock(boolean isLocked) { calls.add("lock"); }
        @Override public void registerCallback(IEtuBleCoreCallback callback) { calls.add("registerCallback"); }
        @Override public void setPackage(String packageName) { calls.add("setPackage " + packageName); }
        @Override public void setSdkVersion(String version) { calls.add("setSdkVersion " + version); }
        @Override public void unregisterCallback(IEtuBleCoreCallback callback) { calls.add("unregisterCallback"); }
    }

    /** Installs another app signed with the given key; this app is signed with "0a0b". */
    private ActivityManager.RunningServiceInfo runningCopy(String packageName, String key) {
        // This app is given the signature 0a0b; the other package gets the key passed in.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        PackageInfo other = new PackageInfo();
        other.packageName = packageName;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = packageName;
        other.signatures = new Signature[]{new Signature(key)};
        shadowOf(app.getPackageManager()).installPackage(other);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(packageName, EtuBleCoreService.class.getName());
        // setServices replaces the running list, so this copy is the only one ActivityManager
        // reports.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        return running;
    }

    @Test
    public void aCopyInAnAppWithAnotherKeyIsNotBound() {
        // Key 0c0d differs from this app's 0a0b, so the connection must not be bound.
        runningCopy("com.stranger.app", "0c0d");
        ServiceConnection connection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) { }
            @Override public void onServiceDisconnected(ComponentName name) { }
        };
        new ServiceConnector().bindService(app, connection);
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(connection));
    }

    @Test
    public void clientStopsAnOlderCopyAndRegistersWithTheSameVersion() throws Exception {
        CoreFramework framework = initializeFramework();
        ComponentName older = runningCopy("com.other.app", "0a0b").service;

        OlderService olderService = new OlderService();
        // Connecting to a copy that reports 1.0.3 makes the client name its package, read the
        // version, push its own 1.0.4 and unregister, in exactly this order.
        framework.serviceConnection.onServiceConnected(older, olderService);
        assertEquals(java.util.Arrays.asList("setPackage " + app.getPackageName(), "getSdkVersion",
                "setSdkVersion 1.0.4", "unregisterCallback"), olderService.calls);
        // The older copy is then started with command -1 and stopped.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(older, stop.getComponent());
        assertEquals(-1, stop.getIntExtra("command", 0));
        assertEquals(older, shadowOf(app).getNextStoppedService().getComponent());
        // Then it binds again, to the copy the running list still shows.
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the framework binds again, because the running list still shows the copy.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(framework.serviceConnection));

        // A copy of the same version gets the framework's callback.
        EtuBleCoreService same = Robolectric.buildService(EtuBleCoreService.class).create().get();
        framework.serviceConnection.onServiceConnected(older, same.onBind(new Intent()));
        // A copy reporting the same version keeps the framework's callback, registered exactly
        // once.
        assertEquals(1, same.callbacks.getRegisteredCallbackCount());

        // With no other copy running, an older service still bound takes the callback.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        OlderService bound = new OlderService();
        framework.serviceConnection.onServiceConnected(older, bound);
        assertTrue(bound.calls.contains("registerCallback"));

        // The older copy reads the command and stops itself.
        ServiceController<EtuBleCoreService> stopping = Robolectric.buildService(EtuBleCoreService.class, stop).create();
        stopping.startCommand(0, 5);
        long deadline = System.currentTimeMillis() + 5000;
        while (!shadowOf(stopping.get()).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(stopping.get()).isStoppedBySelf());
        assertFalse(stopping.get().locked);
    }

    @Test
    public void killedServiceRestartsThroughTheJob() throws Exception {
        CoreFramework framework = initializeFramework();

        // A killed notice makes the framework schedule a job for JobCoreService.
        framework.callback.onResponse(bundle("killed", 1));
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(JobCoreService.class.getName(), job.getService().getClassName());

        JobCoreService jobService = Robolectric.buildService(JobCoreService.class).create().get();
        // JobParameters has no public constructor, so reflection builds one from the job's id and
        // extras, with the other arguments left null, zero or false.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ReflectionHelpers.ClassParameter.from(IBinder.class, null),
                ReflectionHelpers.ClassParameter.from(String.class, null),
                ReflectionHelpers.ClassParameter.from(int.class, job.getId()),
                ReflectionHelpers.ClassParameter.from(android.os.PersistableBundle.class, job.getExtras()),
                ReflectionHelpers.ClassParameter.from(Bundle.class, job.getTransientExtras()),
                ReflectionHelpers.ClassParameter.from(android.content.ClipData.class, null),
                ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(android.net.Uri[].class, null),
                ReflectionHelpers.ClassParameter.from(String[].class, null),
                ReflectionHelpers.ClassParameter.from(android.net.Network.class, null));
        // true from onStartJob means the work goes on after return; the loop below waits up to 5 s
        // for jobFinished.
        assertTrue(jobService.onStartJob(params));

        long deadline = System.currentTimeMillis() + 5000;
        while (!shadowOf(jobService).getIsJobFinished() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(jobService).getIsJobFinished());
        // The finished job has started the core service again.
        assertEquals(EtuBleCoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
