package com.tapsdk.tapad.group.adapter;

import android.view.MotionEvent;
import android.view.View;

public final class AdapterNativeClickSource {

    private AdapterNativeClickSource() {
    }

    /**
     * Reports the view to the observer when a touch starts on it, without consuming the touch,
     * so that a later provider click can be traced to it. A null observer removes the observer.
     */
    public static void observe(View view, AdapterConsumer<View> observer) {
        if (observer == null) {
            view.setOnTouchListener(null);
            return;
        }
        view.setOnTouchListener((touched, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                observer.accept(touched);
            }
            return false;
        });
    }
}
