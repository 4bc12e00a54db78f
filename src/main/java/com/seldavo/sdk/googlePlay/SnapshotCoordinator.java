package com.seldavo.sdk.googlePlay;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes every SnapshotsClient call of the plugin and keeps the names of the snapshots that are
 * open, so that a name is opened again only once it has been closed.
 */
public class SnapshotCoordinator {
    private static final SnapshotCoordinator theInstance = new SnapshotCoordinator();

    /**
     * For each open name, the source of the task that completes when it is closed.
     */
    private final Map<String, TaskCompletionSource<Result>> openNames = new HashMap<>();

    public static SnapshotCoordinator getInstance() {
        return theInstance;
    }

    /**
     * Completes at once when the name is not open.
     */
    public Task<Result> waitForClosed(String fileName) {
        TaskCompletionSource<Result> closed = openNames.get(fileName);
        return (closed != null) ? closed.getTask() : Tasks.forResult(null);
    }

    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(SnapshotsClient client, boolean forceReload) {
        return client.load(forceReload);
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, SnapshotMetadata metadata) {
        return opening(metadata.getUniqueName(), client.open(metadata));
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, String fileName, boolean createIfNotFound) {
        return opening(fileName, client.open(fileName, createIfNotFound));
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient client, String conflictId, Snapshot snapshot) {
        return opening(snapshot.getMetadata().getUniqueName(), client.resolveConflict(conflictId, snapshot));
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        String fileName = snapshot.getMetadata().getUniqueName();
        return client.discardAndClose(snapshot).addOnCompleteListener(task -> closed(fileName));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        String fileName = snapshot.getMetadata().getUniqueName();
        return client.commitAndClose(snapshot, change).addOnCompleteListener(task -> closed(fileName));
    }

    public Task<Intent> getSelectSnapshotIntent(SnapshotsClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return client.getSelectSnapshotIntent(title, allowAddButton, allowDelete, maxSnapshots);
    }

    /**
     * The name counts as open from now on, unless the open fails.
     */
    private <T> Task<T> opening(String fileName, Task<T> task) {
        openNames.putIfAbsent(fileName, new TaskCompletionSource<>());
        return task.addOnFailureListener(e -> closed(fileName));
    }

    private void closed(String fileName) {
        TaskCompletionSource<Result> closed = openNames.remove(fileName);
        if (closed != null) {
            closed.setResult(null);
        }
    }
}
