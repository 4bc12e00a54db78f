// Stand-in for androidx.work's OneTimeWorkRequest: a Worker class to run once.
package androidx.work;

public class OneTimeWorkRequest {

    final Class<? extends Worker> workerClass;

    private OneTimeWorkRequest(Class<? extends Worker> workerClass) {
        this.workerClass = workerClass;
    }

    public static final class Builder {

        private final Class<? extends Worker> workerClass;

        /**
         * This stub accepts only Worker subclasses, while androidx accepts any ListenableWorker.
         */
        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass);
        }
    }
}
