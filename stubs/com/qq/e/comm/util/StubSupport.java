/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers.
 */
package com.qq.e.comm.util;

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
 * What every stand-in GDT ad shares: its price (the stubs.gdt.price setting, fen, default 250),
 * its extra info, the logged win and loss notices, and a solid green box naming the format, with
 * a close control. Answers come on the main thread.
 */
public final class StubSupport {

    public static final String TAG = "GDTStub";
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String format;
    public final int ecpm = Integer.getInteger("stubs.gdt.price", 250);
    public final String requestId = UUID.randomUUID().toString();
    public boolean destroyed;

    public StubSupport(String format) {
        this.format = format;
    }

    /** Posts the error for an empty placement id, or the load. */
    public static void answer(String posId, ErrorSink error, Runnable loaded) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                error.onNoAD(new AdError(5004, "GDT placement id is empty"));
            } else {
                loaded.run();
            }
        });
    }

    public interface ErrorSink {
        void onNoAD(AdError error);
    }

    public Map<String, Object> extraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("request_id", requestId);
        return info;
    }

    public void win(Map<String, Object> params) {
        Log.i(TAG, "win notice: " + format + " " + params);
    }

    public void loss(Map<String, Object> params) {
        Log.i(TAG, "loss notice: " + format + " " + params);
    }

    /** The box with its close control, in a new frame or the given one. */
    public static FrameLayout box(Context context, FrameLayout frame, String label, Runnable onClick,
                                  Runnable onClose) {
        TextView content = new TextView(context);
        content.setText(label);
        content.setTextColor(0xFFFFFFFF);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(0xFF2E7D32);
        content.setOnClickListener(v -> onClick.run());
        TextView close = new TextView(context);
        close.setText("Close");
        close.setTextColor(0xFFFFFFFF);
        close.setBackgroundColor(0xFF000000);
        close.setOnClickListener(v -> {
            if (frame.getParent() instanceof ViewGroup) {
                ((ViewGroup) frame.getParent()).removeView(frame);
            }
            onClose.run();
        });
        frame.addView(content, new FrameLayout.LayoutParams(-1, -1));
        frame.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        return frame;
    }

    /** Runs now if the view is on screen, else once it gets there. */
    public static void whenShown(View view, Runnable shown) {
        if (view.isAttachedToWindow()) {
            shown.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                shown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
