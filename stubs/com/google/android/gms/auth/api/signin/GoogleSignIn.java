// Stand-in for Google Sign-In. There is no account until the sign-in screen returns one to
// onActivityResult, in its result Intent under EXTRA_ACCOUNT (the README example and the tests play
// the user there). The account is then kept for the process until signOut; it holds every scope
// asked for.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /** The sign-in Intent's extra that names the server client id that the tokens are for. */
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    /** The status of a sign-in that the user cancelled. */
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = (data != null) ? (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT) : null;
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        lastSignedInAccount = account;
        return Tasks.forResult(account);
    }
}
