// Stand-in for Google Sign-In's options: the scopes that a sign-in asks for, and the server client
// id that its tokens are for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, new Scope("profile"));

    private final Scope[] scopes;
    final String serverClientId;

    private GoogleSignInOptions(String serverClientId, Scope... scopes) {
        this.serverClientId = serverClientId;
        this.scopes = scopes;
    }

    public Scope[] getScopeArray() {
        return scopes.clone();
    }

    public static final class Builder {

        private final List<Scope> scopes;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<>(Arrays.asList(options.scopes));
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /**
         * The refresh-token flag is ignored here, while Google Sign-In uses it to force a code
         * that can be exchanged for a refresh token.
         */
        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, scopes.toArray(new Scope[0]));
        }
    }
}
