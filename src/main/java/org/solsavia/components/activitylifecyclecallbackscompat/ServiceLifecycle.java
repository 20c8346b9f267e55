/*
 * Adds bind and unbind callbacks to the five activity lifecycle callbacks.
 */
package org.solsavia.components.activitylifecyclecallbackscompat;

public interface ServiceLifecycle extends ActivityLifecycle {

	void onBind();

	void onUnBind();
}
