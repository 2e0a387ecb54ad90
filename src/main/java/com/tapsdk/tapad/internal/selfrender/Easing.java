package com.tapsdk.tapad.internal.selfrender;

public abstract class Easing {

    /** The value at t between from and to; t is not clamped. */
    public static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
