// Stand-in for androidx.work's Worker: work that WorkManager runs off the main thread.
package androidx.work;

import android.content.Context;

public abstract class Worker {

    public Worker(Context appContext, WorkerParameters workerParams) {
    }

    public abstract Result doWork();

    public static class Result {

        private Result() {
        }

        public static Result success() {
            return new Result();
        }
    }
}
