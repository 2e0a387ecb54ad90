/*
 * Resets the target's scale to 1 when an animator ends, but only if that animator is still the one
 * recorded as active in the shared state. A superseded animator that ends late therefore leaves a
 * newer animation alone.
 */
package com.tapsdk.tapad.internal.selfrender;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ScaleResetListener extends AnimatorListenerAdapter {

        public final ScaleAnimState state;

        public ScaleResetListener(ScaleAnimState state) {
            this.state = state;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            if (state.activeAnimator == animation) {
                state.activeAnimator = null;
                state.target.setScaleX(1f);
                state.target.setScaleY(1f);
            }
        }
    }
