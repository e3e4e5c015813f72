/*
 * Stand-in for Twitter Kit's tweet UI kit, com.twitter.sdk.android.tweetui.TweetUi (served by no
 * registry here). The app only hands it to Fabric.with; it loads no tweets.
 */
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {
}
