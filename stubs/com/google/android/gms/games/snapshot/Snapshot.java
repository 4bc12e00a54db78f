// Stand-in for Play Games' Snapshot: one saved game, its metadata and its contents.
package com.google.android.gms.games.snapshot;

public class Snapshot {

    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata, byte[] data) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(data);
    }

    public Snapshot copy() {
        return new Snapshot(metadata, contents.readFully());
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
