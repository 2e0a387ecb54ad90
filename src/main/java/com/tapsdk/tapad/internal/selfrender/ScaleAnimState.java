package com.tapsdk.tapad.internal.selfrender;

import android.animation.Animator;
import android.view.View;

/**
 * The press animation of a view: the animator running now, and its target.
 */
public final class ScaleAnimState {

    public Animator activeAnimator;
    public final View target;

    public ScaleAnimState(View target) {
        this.target = target;
    }
}
