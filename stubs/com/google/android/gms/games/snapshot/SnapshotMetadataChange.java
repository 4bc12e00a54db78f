// Stand-in for Play Games' SnapshotMetadataChange. The stand-in keeps no cover image or
// description.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {

    private SnapshotMetadataChange() {
    }

    public static final class Builder {

        public Builder setCoverImage(Bitmap coverImage) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
