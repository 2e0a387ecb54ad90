/*
 * A splash session that shows itself inside a given container view.
 */
package com.tapsdk.tapad.group.adapter;

import android.view.ViewGroup;

public interface AdapterHostedSplashSession extends AdapterSplashSession {

    void show(ViewGroup container);
}
