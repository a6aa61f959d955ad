package com.telvator.bfglib;

/**
 * A notification posted through NSNotificationCenter: its name and the object it carries.
 */
public class NSNotification {
    private final String mName;
    private final Object mObject;

    public NSNotification(String name, Object object) {
        mName = name;
        mObject = object;
    }

    public String getName() {
        return mName;
    }

    public Object getObject() {
        return mObject;
    }
}
