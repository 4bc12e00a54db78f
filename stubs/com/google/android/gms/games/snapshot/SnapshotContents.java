// Stand-in for Play Games' SnapshotContents: the bytes of a saved game.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {

    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    public byte[] readFully() {
        return data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
