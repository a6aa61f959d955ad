/*
 * Acts as a one-way latch: waitUntilOpen blocks until open has been called. Once opened, the gate
 * stays open, so later waits return at once.
 */
package com.telvator.bfglib.bfgutils;

/**
 * A gate that callers wait on until it is opened once.
 */
public class Gateway {
    private static final String TAG = Gateway.class.getSimpleName();

    private final String mName;
    private boolean mOpen = false;

    public Gateway(String name) {
        mName = name;
    }

    public synchronized void open() {
        mOpen = true;
        notifyAll();
    }

    public synchronized void waitUntilOpen() {
        // The loop rechecks the flag after each wakeup, so a spurious wakeup does not let a caller
        // through.
        while (!mOpen) {
            try {
                wait();
            } catch (InterruptedException e) {
                bfgLog.w(TAG, "Interrupted while waiting for " + mName);
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
