/*
 * Stand-in for the IQY (iQIYI) ad SDK, written for this project from its callers.
 */
package com.mcto.sspsdk;

import android.view.View;

import java.util.Map;

/** A loaded banner. */
public interface IQyBanner {

    interface IAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onRenderSuccess();

        void onAdStart();

        void onAdStop();

        void onAdComplete();

        void onAdPlayError();
    }

    void setBannerInteractionListener(IAdInteractionListener listener);

    View getBannerView();

    void destroy();

    /** "price" (fen) and "impressionId". */
    Map<String, String> getAdExtra();
}
