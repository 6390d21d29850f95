/*
 * Stand-in for Google Play services' Plus, not the real library: the person and account signed in
 * through GoogleApiClient.signIn.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<PlusOptions> API = new Api<PlusOptions>();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static final class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class People {
        /**
         * The signed-in person, or null while the client is not connected.
         */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? GoogleApiClient.sPerson : null;
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return GoogleApiClient.sAccountName;
        }

        /**
         * Signs the person out: the next connect fails with SIGN_IN_REQUIRED.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
            GoogleApiClient.sPerson = null;
            GoogleApiClient.sAccountName = null;
        }
    }
}
