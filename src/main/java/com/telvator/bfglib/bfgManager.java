package com.telvator.bfglib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.telvator.bfglib.DeepLinkAttribution.DeepLinkAttributionMgr;
import com.telvator.bfglib.bfgCrossSellButton.bfgCrossSellButton;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's start. A game calls initialize(Activity) once; the manager then follows the app's
 * activities and posts "bfg_app_resume" on every resume and "bfg_new_play_session" when the app
 * comes to the foreground.
 */
public class bfgManager {
    private static bfgManager sInstance;
    private static Context sBaseContext;
    private static Application sApplication;
    private static final Set<Activity> sStartedActivities = new HashSet<>();
    private static final Set<Activity> sResumedActivities = new HashSet<>();

    private Activity mParentViewController;

    private static final Application.ActivityLifecycleCallbacks sLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The first started activity brings the app to the foreground
            if (sStartedActivities.isEmpty()) {
                NSNotificationCenter.defaultCenter().postNotification(new NSNotification("bfg_new_play_session", null));
            }
            sStartedActivities.add(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            sResumedActivities.add(activity);
            NSNotificationCenter.defaultCenter().postNotification(new NSNotification("bfg_app_resume", null));
        }

        @Override
        public void onActivityPaused(Activity activity) {
            sResumedActivities.remove(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            sStartedActivities.remove(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private bfgManager() {
    }

    /**
     * Starts the SDK with the game's activity, which becomes the parent view controller.
     */
    public static synchronized void initialize(Activity activity) {
        sBaseContext = activity.getApplicationContext();
        if (sInstance == null) {
            sInstance = new bfgManager();
        }
        sInstance.setParentViewController(activity);

        Application application = activity.getApplication();
        if (application != sApplication) {
            sApplication = application;
            sStartedActivities.clear();
            sResumedActivities.clear();
            application.registerActivityLifecycleCallbacks(sLifecycleCallbacks);
        }

        DeepLinkAttributionMgr.initialize();
        bfgCrossSellButton.INSTANCE.initialize();
    }

    /**
     * @return null before initialize
     */
    public static bfgManager sharedInstance() {
        return sInstance;
    }

    public static Context getBaseContext() {
        return sBaseContext;
    }

    /**
     * @return true while one of the app's activities is resumed
     */
    public static boolean activitiesStateResumed() {
        return !sResumedActivities.isEmpty();
    }

    public void setParentViewController(Activity activity) {
        mParentViewController = activity;
    }

    /**
     * @return the parent activity, or null once it is finishing
     */
    public Activity getSafeParentViewController() {
        Activity activity = mParentViewController;
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }
}
