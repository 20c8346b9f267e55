/*
 * Listener contract for the seven per-activity lifecycle events of
 * Application.ActivityLifecycleCallbacks, so one listener can be registered on any API level
 * through ApplicationHelper.
 */
package org.solsavia.components.activitylifecyclecallbackscompat;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity lifecycle callbacks of Application.ActivityLifecycleCallbacks, usable before ICS.
 */
public interface ActivityLifecycleCallbacksCompat {

	void onActivityCreated(Activity activity, Bundle savedInstanceState);

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityStopped(Activity activity);

	void onActivitySaveInstanceState(Activity activity, Bundle outState);

	void onActivityDestroyed(Activity activity);
}
