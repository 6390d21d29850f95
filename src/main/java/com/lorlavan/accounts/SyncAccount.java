package com.lorlavan.accounts;

import com.lorlavan.BuildConfig;

public class SyncAccount {
    public static final String ACCOUNT_TYPE = buildAuthority();
    public static final String DEFAULT_TOKEN = "a_token_that_is_garbage";

    /**
     * Release keeps "com.lorlavan.accounts"; other build types append theirs, e.g. "debug"
     * gives "com.lorlavan.accounts.debug".
     */
    private static String buildAuthority() {
        String result = "com.lorlavan.accounts";
        final String build = BuildConfig.BUILD_TYPE;

        if (!"release".equals(build)) {
            result += "." + build;
        }

        return result;
    }
}
