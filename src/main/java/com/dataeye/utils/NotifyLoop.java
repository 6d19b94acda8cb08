/*
 * Runs a repeating TimeTrick notification on a lazily created background handler thread. Each run
 * reposts itself after the sync interval, which is read again on every run. start and resume
 * differ only by a log line, and pause removes the pending run. isRunning keeps the runnable from
 * being queued twice.
 */
package com.dataeye.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class NotifyLoop {
    private final static String HandlerThread_NAME = "NotifyLoop";
    private static HandlerThread gInstance = null;

    public static HandlerThread getHandlerThread() {
        try {
            if (gInstance == null) {
                gInstance = new HandlerThread(HandlerThread_NAME);
            }
            if (gInstance != null && !gInstance.isAlive()) {
                gInstance.start();
            }
            return gInstance;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Handler handler = null;

    private static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(NotifyLoop.getHandlerThread().getLooper());
        }
        return handler;
    }

    static final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            EventNotify.notify(EventNotify.EventEnum.TimeTrick);

            // Uses the handler field directly, which getHandler has already set before the first
            // post.
            handler.postDelayed(this, UploadConfig.getSyncIntval());
        }
    };

    static boolean isRunning = false;

    public static void start() {
        if (!isRunning) {
            // Removing any pending copy before posting leaves at most one run queued.
            getHandler().removeCallbacks(NotifyLoop.runnable);
            getHandler().post(NotifyLoop.runnable);
            isRunning = true;
        }
    }

    public static void resume() {
        if (!isRunning) {
            getHandler().removeCallbacks(NotifyLoop.runnable);
            getHandler().post(NotifyLoop.runnable);
            isRunning = true;
            DCLogger.i("[NotifyLoop.resume],loop start");
        }
    }

    public static void pause() {
        if (isRunning) {
            // Only the queued run is removed; a run already executing still reposts itself once.
            getHandler().removeCallbacks(NotifyLoop.runnable);
            isRunning = false;
            DCLogger.i("[NotifyLoop.pause],loop pause");
        }
    }
}
