/*
 * Draws a 192x64 attribution badge from the Baidu logo and the ad-wording image and pushes it into
 * a host logo slot. While either image is missing, a text label is drawn in its place. Both
 * package constructors adapt a fullscreen or splash binding to the private Target interface, so
 * the rest of the class does not depend on the binding type. bind() renders once at once and then
 * redraws as each remote image arrives; release() stops further redraws and frees bitmaps.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;

/** Mirrors the Baidu attribution overlay in host-owned logo slots. */
final class TapBDNativeAttribution {
    private final NativeResponse ad;
    private final Target binding;
    /**
     * logo and wording hold the downloaded images; composed is the badge the binding currently
     * shows, recycled when replaced or released.
     */
    private Bitmap logo, wording, composed;
    private boolean released;

    TapBDNativeAttribution(NativeResponse source, AdapterNativeFullscreenBinding target) {
        this(source, new Target() {
            @Override
            public void load(String url, AdapterNativeFullscreenBinding.AttributionImageCallback callback) {
                target.loadProviderAttributionImage(url, callback);
            }

            @Override
            public boolean apply(Bitmap bitmap, View.OnClickListener click) {
                return target.applyProviderAttributionBitmap(bitmap, click);
            }

            @Override
            public void release() {
                target.release();
            }
        });
    }

    /**
     * The splash binding is driven through the fullscreen callback type, so both adapters share
     * one callback shape.
     */
    TapBDNativeAttribution(NativeResponse source, AdapterNativeSplashBinding target) {
        this(source, new Target() {
            @Override
            public void load(String url, AdapterNativeFullscreenBinding.AttributionImageCallback callback) {
                target.loadProviderAttributionImage(url, callback);
            }

            @Override
            public boolean apply(Bitmap bitmap, View.OnClickListener click) {
                return target.applyProviderAttributionBitmap(bitmap, click);
            }

            @Override
            public void release() {
                target.release();
            }
        });
    }

    private TapBDNativeAttribution(NativeResponse source, Target target) {
        ad = source;
        binding = target;
    }

    void bind() {
        // The first update() shows text-only labels, so the slot is filled before either download
        // finishes.
        update();
        load(ad.getBaiduLogoUrl(), true);
        load(ad.getAdLogoUrl(), false);
    }

    private void load(String url, boolean baidu) {
        // A missing URL leaves that half on its text fallback for good.
        if (url == null || url.isEmpty()) return;
        binding.load(url, bmp -> {
            // Images that arrive after release() or are already recycled are dropped; each
            // accepted image triggers a full redraw of both halves.
            if (!released && bmp != null && !bmp.isRecycled()) {
                if (baidu) logo = bmp;
                else wording = bmp;
                update();
            }
        });
    }

    private void update() {
        if (released) return;
        Bitmap out = Bitmap.createBitmap(192, 64, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        p.setTextSize(30f);
        p.setShadowLayer(2f, 0f, 1f, Color.DKGRAY);
        // The left area 0–96 holds the logo and the right area 104–192 holds the wording, leaving
        // an 8-pixel gap.
        draw(c, p, logo, new RectF(0, 4, 96, 60), "百度");
        draw(c, p, wording, new RectF(104, 4, 192, 60), "广告");
        // If the binding accepts the badge, the old one is recycled only after the swap. If it
        // refuses, the new bitmap is freed at once and the previous badge stays. The click
        // listener ignores taps after release().
        if (binding.apply(out, v -> {
            if (!released) ad.unionLogoClick();
        })) {
            Bitmap old = composed;
            composed = out;
            if (old != null) old.recycle();
        } else {
            out.recycle();
        }
    }

    private static void draw(Canvas c, Paint p, Bitmap b, RectF area, String fallback) {
        if (b == null || b.isRecycled()) {
            // The text is centred horizontally by its measured width, and vertically by shifting
            // the baseline by half of ascent plus descent.
            c.drawText(fallback, area.centerX() - p.measureText(fallback) / 2f, area.centerY() - (p.ascent() + p.descent()) / 2f, p);
            return;
        }
        // Scales to fit while keeping the aspect ratio. For example, a 200x50 logo in the 96x56
        // area gets scale min(0.48, 1.12) = 0.48, so it is drawn 96x24 at (0,20)–(96,44).
        float scale = Math.min(area.width() / b.getWidth(), area.height() / b.getHeight());
        float w = b.getWidth() * scale, h = b.getHeight() * scale;
        c.drawBitmap(b, null, new RectF(area.centerX() - w / 2f, area.centerY() - h / 2f, area.centerX() + w / 2f, area.centerY() + h / 2f), null);
    }

    void release() {
        // Repeated calls do nothing, so the binding is released only once.
        if (released) return;
        released = true;
        binding.release();
        if (composed != null) composed.recycle();
        composed = logo = wording = null;
    }

    /**
     * Gives both binding kinds one shape: load an image, apply the badge with its click handler,
     * release.
     */
    private interface Target {
        void load(String url, AdapterNativeFullscreenBinding.AttributionImageCallback callback);

        boolean apply(Bitmap bitmap, View.OnClickListener click);

        void release();
    }
}
