/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

/**
 * What every stand-in BD ad shares: its eCPM level (the stubs.bd.price setting, fen, default
 * 200), the logged bid notices, and a solid red box naming the format, with a close control.
 * Answers come on the main thread.
 */
final class StubSupport {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    final String format;
    boolean destroyed;

    StubSupport(String format) {
        this.format = format;
    }

    String ecpmLevel() {
        return String.valueOf(Long.getLong("stubs.bd.price", 200L));
    }

    void win(LinkedHashMap<String, Object> secondInfo) {
        Log.i("BDStub", "win notice: " + format + " " + secondInfo);
    }

    void loss(LinkedHashMap<String, Object> winInfo) {
        Log.i("BDStub", "loss notice: " + format + " " + winInfo);
    }

    /** The box with its close control in a new frame, added to the parent. */
    static void present(ViewGroup parent, Context context, String label, Runnable onClick, Runnable onClose) {
        FrameLayout frame = new FrameLayout(context);
        TextView content = new TextView(context);
        content.setText(label);
        content.setTextColor(0xFFFFFFFF);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(0xFFC62828);
        content.setOnClickListener(v -> onClick.run());
        TextView close = new TextView(context);
        close.setText("Close");
        close.setTextColor(0xFFFFFFFF);
        close.setBackgroundColor(0xFF000000);
        close.setOnClickListener(v -> {
            parent.removeView(frame);
            onClose.run();
        });
        frame.addView(content, new FrameLayout.LayoutParams(-1, -1));
        frame.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        parent.addView(frame, new FrameLayout.LayoutParams(-1, -1));
    }

    static boolean emptyId(String id) {
        return id == null || id.isEmpty();
    }

    /** Runs now if the view is on screen, else once it gets there. */
    static void whenShown(View view, Runnable shown) {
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
