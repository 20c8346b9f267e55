/*
 * Wraps an IFramework and forwards nearly every call to it unchanged, so one object serves both as
 * the framework and as the IBleInit hook. Three things are kept here instead of in the wrapped
 * framework: the IGarriRa handed over by onInitialized, the release flag set by the two-argument
 * initialize, and getProxy, which answers with this wrapper. The state lives in plain fields with
 * no locking.
 */
package com.norrerix.etublecore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.norrerix.etublecore.bi.ILogCollector;
import com.norrerix.etublecore.business.IBleInit;
import com.norrerix.etublecore.business.IGarriRa;
import com.norrerix.etublecore.framework.IFramework;
import com.norrerix.etublecore.framework.PluginManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.solsavia.components.db.DbHelper;
import org.solsavia.components.http.HttpHandler;
import org.solsavia.components.telephony.TelephonyUtility;

public class CoreApiProxy implements IBleInit, IFramework {

	/**
	 * The wrapped framework; every delegated call dereferences it, so it must be non-null.
	 */
	private IFramework framework;
	/**
	 * Null until onInitialized runs; getGarriRa returns whatever was last stored.
	 */
	private IGarriRa garriRa;
	/**
	 * False by default; only initialize(Context, boolean) changes it.
	 */
	private boolean releaseFlag;

	public CoreApiProxy(IFramework framework) {

		this.framework = framework;
	}

	@Override
	public void endActivity(OnExitListener listener) {

		this.framework.endActivity(listener);
	}

	@Override
	public Activity getActivity() {

		return this.framework.getActivity();
	}

	@Override
	public IGarriRa getGarriRa() {
		return this.garriRa;
	}

	@Override
	public Context getContext() {

		return this.framework.getContext();
	}

	@Override
	public DbHelper.Builder getDbBuilder() {

		return this.framework.getDbBuilder();
	}

	@Override
	public ILogCollector getLogCollector() {

		return this.framework.getLogCollector();
	}

	@Override
	public PluginManager getPluginManager() {

		return this.framework.getPluginManager();
	}

	/**
	 * Returns this wrapper instead of asking the wrapped framework. Code that obtains the proxy
	 * therefore keeps going through these overrides, for example getGarriRa and needRelease.
	 */
	@Override
	public IFramework getProxy() {

		return this;
	}

	@Override
	public IEtuBleCoreService getService() {

		return this.framework.getService();
	}

	@Override
	public String getSharedPreferences(Context context, String fileName,
			String key) {

		return this.framework.getSharedPreferences(context, fileName, key);
	}

	@Override
	public TelephonyUtility getTelephonyUtility() {

		return this.framework.getTelephonyUtility();
	}

	@Override
	public ExecutorService getThreadPool() {

		return this.framework.getThreadPool();
	}

	@Override
	public String getUid() {

		return this.framework.getUid();
	}

	@Override
	public String getVersion() {

		return this.framework.getVersion();
	}

	@Override
	public HttpHandler.Builder gethttpBuilder() {

		return this.framework.gethttpBuilder();
	}

	@Override
	public boolean inTestMode() {

		return this.framework.inTestMode();
	}

	/**
	 * Leaves releaseFlag untouched, so needRelease stays false unless the two-argument form was
	 * called earlier.
	 */
	@Override
	public void initialize(Context context) {

		this.framework.initialize(context);
	}

	/**
	 * Initializes the wrapped framework first, then records the flag; after a call with
	 * needRelease true, needRelease() reports true.
	 */
	@Override
	public void initialize(Context context, boolean needRelease) {
		this.framework.initialize(context);
		this.releaseFlag = needRelease;
	}

	@Override
	public boolean needRelease() {

		return this.releaseFlag;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		this.framework.onActivityCreated(activity, savedInstanceState);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {

		this.framework.onActivityDestroyed(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {

		this.framework.onActivityPaused(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {

		this.framework.onActivityResumed(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		this.framework.onActivitySaveInstanceState(activity, outState);
	}

	@Override
	public void onActivityStarted(Activity activity) {

		this.framework.onActivityStarted(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {

		this.framework.onActivityStopped(activity);
	}

	@Override
	public void onDestroy() {

		this.framework.onDestroy();
	}

	/**
	 * Only stores the reference; nothing is forwarded to the wrapped framework.
	 */
	@Override
	public void onInitialized(IGarriRa garriRa) {
		this.garriRa = garriRa;

	}

	@Override
	public void onPause() {

		this.framework.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		this.framework.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}

	@Override
	public void onResume() {

		this.framework.onResume();
	}

	@Override
	public void onStart() {

		this.framework.onStart();
	}

	@Override
	public void onStop() {

		this.framework.onStop();
	}

	/**
	 * Passed through as given; how delayed and delayMillis interact is up to the wrapped
	 * framework.
	 */
	@Override
	public void postMessage(Runnable runnable, boolean delayed, long delayMillis) {
		this.framework.postMessage(runnable, delayed, delayMillis);
	}

	@Override
	public void removeMessage(Runnable runnable) {
		this.framework.removeMessage(runnable);
	}

	@Override
	public void saveSharedPreferences(Context context, String fileName,
			Map values) {
		this.framework.saveSharedPreferences(context, fileName, values);
	}

}
