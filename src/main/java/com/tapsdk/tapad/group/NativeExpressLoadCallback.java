/*
 * Connects the internal ad-load callback to an express feed listener. Failures go to
 * AdProviderLoader.reportError. A successful load wraps every entity as a DirichletExpressFeedAd
 * and delivers the list in one call.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.ExpressFeedAd;
import com.tapsdk.tapad.internal.AdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public final class NativeExpressLoadCallback implements AdLoadCallback {
    public final DirichletAdNative.NativeExpressAdListener expressListener;

    public NativeExpressLoadCallback(DirichletAdNative.NativeExpressAdListener expressListener) {
        this.expressListener = expressListener;
    }

    @Override
    public final void onFailure(ClientException e) {
        AdProviderLoader.reportError(expressListener, e);
    }

    @Override
    public final void onSuccess(List<AdEntity> ads) {
        List<DirichletExpressFeedAd> out = new ArrayList<>();
        // One entity of another type stops delivery with IllegalArgumentException, so the listener
        // never gets a partial list; an empty input delivers an empty list.
        for (AdEntity ad : ads) {
            if (!(ad instanceof ExpressFeedAd)) {
                throw new IllegalArgumentException("unexpected mediation candidate");
            }
            out.add(new DirichletExpressFeedAd((ExpressFeedAd) ad));
        }
        expressListener.onExpressFeedAdLoad(out);
    }
}
