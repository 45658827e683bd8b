/*
 * Forwards Android lifecycle events to event reporting and analytics. It acts only for activities
 * whose class matches the activity SdkManager currently holds. Pause and resume both go to
 * Analytics, but the resume event report waits until a pause has been seen. Destroying the tracked
 * activity class resets SdkManager's callbacks.
 */
package com.q1.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.q1.sdk.internal.api.EventReporter;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Set on the first tracked pause and never cleared, so the first resume after creation is not
     * reported but every later one is.
     */
    private boolean wasPaused;

    /**
     * Compares classes, not instances, so a second instance of the same activity class also
     * matches; returns false while SdkManager holds no activity.
     */
    private boolean isCurrentActivity(Activity activity) {
        Activity curr = SdkManager.getInstance().getActivity();
        if (curr != null) {
            return (activity.getClass().equals(curr.getClass()));
        }

        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstance) {
        if (isCurrentActivity(activity)) {
            EventReporter.reportCreate();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isCurrentActivity(activity)) {
            SdkManager.getInstance().resetCallbacks();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isCurrentActivity(activity)) {
            wasPaused = true;
            EventReporter.reportPause();

            Analytics.getInstance().onPause(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isCurrentActivity(activity)) {
            if (wasPaused) {
                EventReporter.reportResume();
            }

            Analytics.getInstance().onResume(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activty, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!isCurrentActivity(activity)) {

        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!isCurrentActivity(activity)) {

        }
    }
}
