/*
 * Connects the internal ad-load callback to a native feed listener. Failures go to
 * AdProviderLoader.reportError. A successful load wraps every entity as a DirichletNativeFeedAd
 * and delivers the list in one call.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.NativeFeedAd;
import com.tapsdk.tapad.internal.AdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public final class NativeFeedLoadCallback implements AdLoadCallback {
    public final DirichletAdNative.NativeFeedAdListener nativeFeedListener;

    public NativeFeedLoadCallback(DirichletAdNative.NativeFeedAdListener nativeFeedListener) {
        this.nativeFeedListener = nativeFeedListener;
    }

    @Override
    public final void onFailure(ClientException e) {
        AdProviderLoader.reportError(nativeFeedListener, e);
    }

    @Override
    public final void onSuccess(List<AdEntity> ads) {
        List<DirichletNativeFeedAd> out = new ArrayList<>();
        // One entity of another type stops delivery with IllegalArgumentException, so the listener
        // never gets a partial list; an empty input delivers an empty list.
        for (AdEntity ad : ads) {
            if (!(ad instanceof NativeFeedAd)) {
                throw new IllegalArgumentException("unexpected mediation candidate");
            }
            out.add(new DirichletNativeFeedAd((NativeFeedAd) ad));
        }
        nativeFeedListener.onNativeFeedAdLoad(out);
    }
}
