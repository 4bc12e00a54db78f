// Stand-in for Play Games' SnapshotMetadata: a saved game's name.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {

    private final String uniqueName;

    public SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    /**
     * Metadata here never changes, so it is its own frozen copy.
     */
    public SnapshotMetadata freeze() {
        return this;
    }
}
