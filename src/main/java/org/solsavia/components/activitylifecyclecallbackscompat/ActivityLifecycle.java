/*
 * Callbacks an implementer receives on start, stop, resume, pause and destroy.
 */
package org.solsavia.components.activitylifecyclecallbackscompat;

public interface ActivityLifecycle {

	void onStart();

	void onStop();

	void onResume();

	void onPause();

	void onDestroy();
}
