// Stand-in for Google Sign-In's account: what the sign-in screen gives back. It carries no ID
// token and no photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {

    private final String id;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
