/*
 * Immutable render settings for an express feed session: a width, a height and an always-autoplay
 * switch, with the switch exposed only through its getter.
 */
package com.tapsdk.tapad.group.adapter;

public final class AdapterExpressFeedRenderOptions {

    public final int width;
    public final int height;
    private final boolean autoPlayAlways;

    public AdapterExpressFeedRenderOptions(int width, int height, boolean autoPlayAlways) {
        this.width = width;
        this.height = height;
        this.autoPlayAlways = autoPlayAlways;
    }

    public boolean isAutoPlayAlways() {
        return autoPlayAlways;
    }
}
