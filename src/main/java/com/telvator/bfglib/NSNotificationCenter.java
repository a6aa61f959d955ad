/*
 * Runs a process-wide publish and subscribe hub reached through defaultCenter. addObserver records
 * an Observation under the lock. postNotification copies the list under the lock and then works
 * outside it. For each entry whose notification name matches and whose sender is null or the very
 * object carried, it calls the observer's public method of the registered name through reflection,
 * passing the NSNotification. Delivery runs on the posting thread in registration order.
 */
package com.telvator.bfglib;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers posted notifications to observers. Each observer is called through its public method of
 * the name it registered with, which takes the NSNotification.
 */
public class NSNotificationCenter {
    private static final String TAG = NSNotificationCenter.class.getSimpleName();
    private static final NSNotificationCenter sDefaultCenter = new NSNotificationCenter();

    private final List<Observation> mObservations = new ArrayList<>();

    private static class Observation {
        final Object observer;
        final String methodName;
        final String notificationName;
        final Object sender;

        Observation(Object observer, String methodName, String notificationName, Object sender) {
            this.observer = observer;
            this.methodName = methodName;
            this.notificationName = notificationName;
            this.sender = sender;
        }
    }

    public static NSNotificationCenter defaultCenter() {
        return sDefaultCenter;
    }

    /**
     * A null sender observes the notification whatever object it carries.
     */
    public synchronized void addObserver(Object observer, String methodName, String notificationName, Object sender) {
        mObservations.add(new Observation(observer, methodName, notificationName, sender));
    }

    public void postNotification(NSNotification notification) {
        List<Observation> observations;
        synchronized (this) {
            // Copying under the lock lets observers be added during delivery without disturbing
            // the loop or holding the lock while observer code runs.
            observations = new ArrayList<>(mObservations);
        }
        for (Observation observation : observations) {
            if (!observation.notificationName.equals(notification.getName())
                    || (observation.sender != null && observation.sender != notification.getObject())) {
                continue;
            }
            try {
                // getMethod finds only public methods taking exactly an NSNotification. A missing
                // method, or an exception thrown by the observer, is logged, and the remaining
                // observers are still called.
                Method method = observation.observer.getClass().getMethod(observation.methodName, NSNotification.class);
                method.invoke(observation.observer, notification);
            } catch (Exception e) {
                bfgLog.e(TAG, "Unable to deliver " + notification.getName() + " to " + observation.methodName, e);
            }
        }
    }
}
