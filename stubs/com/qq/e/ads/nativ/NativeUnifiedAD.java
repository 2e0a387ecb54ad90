/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.StubSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Loads self-rendered ads. */
public class NativeUnifiedAD {

    private final Context context;
    private final String posId;
    private final NativeADUnifiedListener listener;
    private final StubSupport stub = new StubSupport("native");

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(int count) {
        loadData(count, null);
    }

    /**
     * The params are ignored in this stub, while the real SDK sends them with the request.
     */
    public void loadData(int count, LoadAdParams params) {
        StubSupport.answer(posId, listener::onNoAD, () -> {
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                ads.add(new Data());
            }
            listener.onADLoaded(ads);
        });
    }

    public void sendLossNotification(Map<String, Object> params) {
        stub.loss(params);
    }

    /** A stand-in self-rendered image ad. */
    static final class Data implements NativeUnifiedADData {
        private final StubSupport stub = new StubSupport("native");
        private NativeADEventListener eventListener;

        @Override
        public String getTitle() {
            return "GDT native title";
        }

        @Override
        public String getDesc() {
            return "GDT native description";
        }

        @Override
        public String getIconUrl() {
            return "stub://gdt/icon";
        }

        @Override
        public String getImgUrl() {
            return "stub://gdt/image";
        }

        @Override
        public int getPictureWidth() {
            return 1280;
        }

        @Override
        public int getPictureHeight() {
            return 720;
        }

        /**
         * Every ad here has the same fixed pattern type, whereas the real SDK reports each ad's
         * own, such as AD_PATTERN_VIDEO for a video ad.
         */
        @Override
        public int getAdPatternType() {
            return 1;
        }

        @Override
        public boolean isAppAd() {
            return false;
        }

        @Override
        public int getECPM() {
            return stub.ecpm;
        }

        @Override
        public Map<String, Object> getExtraInfo() {
            return stub.extraInfo();
        }

        @Override
        public boolean isValid() {
            return !stub.destroyed;
        }

        @Override
        public void destroy() {
            stub.destroyed = true;
        }

        @Override
        public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                                 List<View> clickViews, List<View> creativeViews) {
            for (List<View> views : List.of(clickViews, creativeViews)) {
                for (View view : views) {
                    view.setOnClickListener(v -> {
                        // A click counts only on a view inside the container.
                        if (eventListener != null && inside(v, container)) {
                            eventListener.onADClicked();
                        }
                    });
                }
            }
            TextView logo = new TextView(context);
            logo.setText("GDT");
            logo.setTextColor(Color.WHITE);
            logo.setBackgroundColor(0xFF2E7D32);
            container.addView(logo, logoParams != null ? logoParams
                    : new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
            StubSupport.whenShown(container, () -> {
                if (eventListener != null) {
                    eventListener.onADExposed();
                }
            });
        }

        static boolean inside(View view, ViewGroup container) {
            for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
                if (parent == container) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void setNativeAdEventListener(NativeADEventListener listener) {
            eventListener = listener;
        }

        @Override
        public void sendWinNotification(Map<String, Object> params) {
            stub.win(params);
        }

        @Override
        public void sendLossNotification(Map<String, Object> params) {
            stub.loss(params);
        }
    }
}
