package com.tapsdk.tapad.group.adapter;

public final class AdapterNativeImage {

    public final String url;
    public final int width;
    public final int height;

    public AdapterNativeImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * From raw provider values: a null url becomes "" and a negative size 0.
     */
    public static AdapterNativeImage fromProviderUrl(String url, int width, int height) {
        return new AdapterNativeImage(url == null ? "" : url, Math.max(0, width), Math.max(0, height));
    }
}
