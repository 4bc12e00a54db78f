/*
 * A WorkManager worker that logs one line and reports success each time it runs. It reads no input
 * data and returns no output.
 */
package com.seldavo.sdk.firebase;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    private static final String TAG = "MyWorker";

    public MyWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public Result doWork() {
        // Only logs; no actual work is performed.
        Log.d(TAG, "Performing long running task in scheduled job");
        // Success marks the work finished, so WorkManager does not retry it.
        return Result.success();
    }
}
