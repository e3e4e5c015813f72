/*
 * Stand-in for Twitter Kit's core kit, com.twitter.sdk.android.core.TwitterCore (served by no
 * registry here). A sign-in service is not rebuilt: this kit signs nobody in and reaches no server.
 */
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
