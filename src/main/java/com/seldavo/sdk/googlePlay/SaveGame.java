package com.seldavo.sdk.googlePlay;

/**
 * The game's saved data, as the bytes of a snapshot.
 */
public class SaveGame {
    private final byte[] data;

    public SaveGame() {
        this(new byte[0]);
    }

    public SaveGame(byte[] data) {
        this.data = data;
    }

    public byte[] toBytes() {
        return data;
    }
}
