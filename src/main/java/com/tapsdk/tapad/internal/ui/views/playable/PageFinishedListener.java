/*
 * Receives the URL once a page finishes, after MRAID setup has run.
 */
package com.tapsdk.tapad.internal.ui.views.playable;

public interface PageFinishedListener {

    void onPageFinished(String url);
}
