/*
 * Process-wide singleton holding a list of compat listeners and fanning each lifecycle event the
 * host reports out to all of them, in registration order. Registration is package-private, so
 * outside code adds listeners through ApplicationHelper. The host calls the public event methods
 * itself from its own lifecycle.
 */
package org.solsavia.components.activitylifecyclecallbackscompat;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Before ICS the platform has no lifecycle callbacks: the host's own lifecycle calls reach the
 * registered callbacks through this dispatcher.
 */
public final class MainLifecycleDispatcher {

	private static final MainLifecycleDispatcher instance = new MainLifecycleDispatcher();

	private final List<ActivityLifecycleCallbacksCompat> callbacks = new ArrayList<ActivityLifecycleCallbacksCompat>();

	public static MainLifecycleDispatcher get() {
		return instance;
	}

	/**
	 * Duplicates are not filtered: a listener registered twice is called twice per event.
	 */
	synchronized void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksCompat callback) {
		callbacks.add(callback);
	}

	/**
	 * Copies the list under the lock, so each dispatch loop walks a snapshot: a listener that
	 * registers another during a callback causes no ConcurrentModificationException, and the new
	 * one first sees the next event.
	 */
	private synchronized ActivityLifecycleCallbacksCompat[] callbacks() {
		return callbacks.toArray(new ActivityLifecycleCallbacksCompat[callbacks.size()]);
	}

	public void onActivityStarted(Activity activity) {
		for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
			callback.onActivityStarted(activity);
		}
	}

	public void onActivityResumed(Activity activity) {
		for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
			callback.onActivityResumed(activity);
		}
	}

	public void onActivityPaused(Activity activity) {
		for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
			callback.onActivityPaused(activity);
		}
	}

	public void onActivityStopped(Activity activity) {
		for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
			callback.onActivityStopped(activity);
		}
	}

	public void onActivityDestroyed(Activity activity) {
		for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
			callback.onActivityDestroyed(activity);
		}
	}
}
