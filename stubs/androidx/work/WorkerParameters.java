// Stand-in for androidx.work's WorkerParameters: what a Worker is made with.
package androidx.work;

public class WorkerParameters {

    WorkerParameters() {
    }
}
