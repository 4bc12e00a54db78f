// Stand-in for Play Games' saved games: the snapshots are kept in memory for the process. An open
// snapshot is a copy that commitAndClose writes back. With one store there are no conflicts. An
// open fails with a network error while the device has no connected network.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SnapshotsClient {

    /** The status of an open that finds no snapshot of that name. */
    static final int SNAPSHOT_NOT_FOUND = 26570;
    /** The status of a call that could not reach the service. */
    static final int NETWORK_ERROR = 7;

    private static final Map<String, Snapshot> saved = new LinkedHashMap<>();

    private final Context context;

    SnapshotsClient(Context context) {
        this.context = context;
    }

    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        List<SnapshotMetadata> list = new ArrayList<>();
        for (Snapshot snapshot : saved.values()) {
            list.add(snapshot.getMetadata());
        }
        return Tasks.forResult(new AnnotatedData<>(new SnapshotMetadataBuffer(list), false));
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return open(metadata.getUniqueName(), false);
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return Tasks.forException(new ApiException(NETWORK_ERROR));
        }
        Snapshot snapshot = saved.get(fileName);
        if (snapshot == null && !createIfNotFound) {
            return Tasks.forException(new ApiException(SNAPSHOT_NOT_FOUND));
        }
        Snapshot copy = (snapshot != null) ? snapshot.copy() : new Snapshot(new SnapshotMetadata(fileName), new byte[0]);
        return Tasks.forResult(new DataOrConflict<>(copy));
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return Tasks.forResult(new DataOrConflict<>(snapshot));
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        saved.put(snapshot.getMetadata().getUniqueName(), snapshot.copy());
        return Tasks.forResult(snapshot.getMetadata());
    }

    /**
     * The saved games screen, where the player picks a snapshot.
     */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return Tasks.forResult(new Intent().putExtra("title", title));
    }

    public static class DataOrConflict<T> {

        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return null;
        }
    }

    public abstract static class SnapshotConflict {

        public abstract Snapshot getSnapshot();

        public abstract Snapshot getConflictingSnapshot();

        public abstract String getConflictId();
    }
}
