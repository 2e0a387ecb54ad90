/*
 * An interstitial session that shows itself in a given Activity.
 */
package com.tapsdk.tapad.group.adapter;

import android.app.Activity;

public interface AdapterHostedInterstitialSession extends AdapterInterstitialSession {

    void show(Activity activity);
}
