/*
 * A reward session that shows itself in a given Activity.
 */
package com.tapsdk.tapad.group.adapter;

import android.app.Activity;

public interface AdapterHostedRewardSession extends AdapterRewardSession {

    void show(Activity activity);
}
