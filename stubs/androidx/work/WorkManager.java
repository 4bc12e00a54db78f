// Stand-in for androidx.work's WorkManager: each enqueued one-time request makes its Worker with
// (Context, WorkerParameters) and runs it on a background thread.
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkManager {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;

    private WorkManager(Context context) {
        this.context = context;
    }

    public static WorkManager getInstance(Context context) {
        return new WorkManager(context.getApplicationContext());
    }

    public WorkContinuation beginWith(OneTimeWorkRequest work) {
        return new WorkContinuation(this, work);
    }

    /**
     * The work runs once on one in-process thread and its Result is ignored, while androidx stores
     * work and can retry it.
     */
    void run(OneTimeWorkRequest work) {
        executor.execute(() -> {
            try {
                Worker worker = work.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters());
                worker.doWork();
            } catch (ReflectiveOperationException e) {
                Log.e("WorkManager", "cannot make " + work.workerClass.getName(), e);
            }
        });
    }
}
