/*
 * Installs itself as the process-wide default handler for uncaught exceptions and chains to the
 * handler that was in place before. On a crash it builds a report from the stack trace, stores it
 * through the database manager and sends a crash notification, which counts as an upload event. It
 * then waits three seconds and hands the crash to the previous handler.
 */
package com.dataeye.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dataeye.data.ErrorReport;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mDfltExceptionHandler;
    private Thread brokenThread;
    private Throwable unhandledThrowable;

    private static ErrorHandler errorHandler = null;

    public static void init(Context context) {
        // Only the first call made with an Activity installs the handler. Calls with other
        // Contexts are ignored, and so are later calls, so the handler never chains to itself.
        if (errorHandler == null && context instanceof Activity) {
            Activity activity = (Activity) context;
            errorHandler = new ErrorHandler(activity.getApplication());
        }
    }

    public ErrorHandler(Application context) {
        // The previous handler is captured before being replaced, so it can still receive the
        // crash afterward.
        mDfltExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable throwable) {
        brokenThread = thread;
        unhandledThrowable = throwable;

        // Catching Throwable keeps a failure during reporting from skipping the handoff to the
        // previous handler below.
        try {
            DCLogger.i("DCLOG catch crash exception", throwable.getMessage());
            ErrorReport errorReport = getErrorReport(throwable);
            DCDatabaseManager.getInstance().insertErrorReport(errorReport);
            EventNotify.notifyCrash();
            Thread.sleep(3000);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (mDfltExceptionHandler != null) {
            mDfltExceptionHandler.uncaughtException(brokenThread, unhandledThrowable);
        }
    }

    public ErrorReport getErrorReport(Throwable throwable) {
        ErrorReport report = new ErrorReport();
        report.setErrorTime(DCHelper.getCurrentTime());
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);

        StringBuffer buffer = stringWriter.getBuffer();
        // The title is the first line of the trace, e.g. "java.lang.IllegalStateException: bad
        // state". With no newline, or a newline at index 0, the exception message is used instead.
        int index = buffer.toString().indexOf("\n");
        if (index > 0) {
            report.setTitle(buffer.toString().substring(0, index));
        } else {
            report.setTitle(throwable.getMessage());
        }
        try {
            // The full trace is gzip-compressed; if compression fails, the content is an empty
            // array so the report can still be stored.
            report.setContent(GzipUtils.compress(buffer.toString()));
        } catch (IOException e) {
            report.setContent(new byte[0]);
        }
        return report;
    }

}
