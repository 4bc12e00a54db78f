// Stand-in for androidx.work's WorkContinuation: work begun, to be enqueued.
package androidx.work;

public class WorkContinuation {

    private final WorkManager workManager;
    private final OneTimeWorkRequest work;

    WorkContinuation(WorkManager workManager, OneTimeWorkRequest work) {
        this.workManager = workManager;
        this.work = work;
    }

    public void enqueue() {
        workManager.run(work);
    }
}
