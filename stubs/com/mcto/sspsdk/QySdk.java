/*
 * Stand-in for the IQY (iQIYI) ad SDK, written for this project from its callers: init answers
 * success for a non-empty app id and failure otherwise.
 */
package com.mcto.sspsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers are made up locally: init succeeds for any non-empty app id, and loadBannerAd builds a
 * Banner without any ad request, so neither can fail on the network or server errors the real SDK
 * can report.
 */
public final class QySdk {

    public interface InitCallBack {
        void success();

        void fail(int code, String message);
    }

    public interface BannerAdListener {
        void onBannerAdLoad(IQyBanner banner);

        void onError(int code, String message);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private QySdk() {
    }

    /**
     * Answers on the main thread: an error for an empty code id, otherwise a banner priced by
     * the stubs.iqy.price setting (fen, default 150), shown as a solid purple box with a close
     * control.
     */
    public static void loadBannerAd(Context context, String codeId, BannerAdListener listener) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(codeId)) {
                listener.onError(2001, "IQY code id is empty");
                return;
            }
            listener.onBannerAdLoad(new Banner(context));
        });
    }

    /** Logs a bid result sent for an impression. */
    public static void reportBidResult(String impressionId, String codeId, int adnId, long price, String payload,
                                       boolean win, int reason) {
        // Only logs the notice and ignores adnId and payload, where the real SDK sends the bid
        // result to its server.
        Log.i("IQYStub", (win ? "win notice: " : "loss notice: ") + "banner price=" + price
                + " code=" + codeId + (win ? "" : " reason=" + reason));
    }

    static final class Banner implements IQyBanner {
        private final Context context;
        private final Map<String, String> extra = new HashMap<>();
        private IAdInteractionListener listener;
        private FrameLayout view;

        Banner(Context context) {
            this.context = context;
            // Every banner gets one fixed price from a system property, where the real SDK's price
            // comes with each served ad.
            extra.put("price", String.valueOf(Long.getLong("stubs.iqy.price", 150L)));
            extra.put("impressionId", UUID.randomUUID().toString());
        }

        @Override
        public void setBannerInteractionListener(IAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public View getBannerView() {
            if (view == null) {
                view = new FrameLayout(context);
                TextView content = new TextView(context);
                content.setText("IQY banner");
                content.setTextColor(0xFFFFFFFF);
                content.setGravity(Gravity.CENTER);
                content.setBackgroundColor(0xFF6A1B9A);
                content.setOnClickListener(v -> listener.onAdClick());
                TextView close = new TextView(context);
                close.setText("Close");
                close.setTextColor(0xFFFFFFFF);
                close.setBackgroundColor(0xFF000000);
                close.setOnClickListener(v -> {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    listener.onAdClose();
                });
                view.addView(content, new FrameLayout.LayoutParams(-1, -1));
                view.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        listener.onAdShow();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                MAIN.post(listener::onRenderSuccess);
            }
            return view;
        }

        @Override
        public void destroy() {
            listener = null;
        }

        @Override
        public Map<String, String> getAdExtra() {
            return extra;
        }
    }

    /** Answers on the main thread after the stubs.initDelayMs setting (default 0). */
    public static void init(Context context, QySdkConfig config, InitCallBack callBack) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (TextUtils.isEmpty(config.appId)) {
                callBack.fail(1001, "IQY app id is empty");
            } else {
                callBack.success();
            }
        }, Long.getLong("stubs.initDelayMs", 0L));
    }
}
