/*
 * Draws a blurred glow around a shape inset 32dp from the view's edges, with one side rounded into
 * a half-circle. It strokes nothing: the same path is filled twice with an OUTER blur, so only the
 * glow outside the shape shows, a wide faint pass first and a tighter, stronger one on top. The
 * public fields are its inputs, and shadowMode with progress decides how strong and wide the inner
 * and outer passes are.
 */
package com.tapsdk.tapad.internal.selfrender;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.tapsdk.tapad.group.adapter.AdapterViewSupport;

public final class BlurShadowView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path shapePath = new Path();
    public final RectF bounds = new RectF();

    public boolean shadowEnabled;
    public int shadowColor;
    public int shadowMode;
    public float progress;
    public boolean mirrored;

    public BlurShadowView(Context context) {
        super(context);
        // Draws through a software layer, where the BlurMaskFilter passes below are rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shadowEnabled || Color.alpha(shadowColor) == 0 || getWidth() <= 0) {
            return;
        }

        final float startPosition = AdapterViewSupport.dpToPx(getContext(), 32f);
        bounds.set(startPosition, startPosition, getWidth() - startPosition, getHeight() - startPosition);
        // 只把一侧做成半圆：mirrored 时圆角在右侧，否则在左侧
        final float radius = Math.max(0f, bounds.height() / 2f);
        shapePath.reset();
        // The radii array holds four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        shapePath.addRoundRect(bounds,
                mirrored ? new float[]{0f, 0f, radius, radius, radius, radius, 0f, 0f}
                        : new float[]{radius, radius, 0f, 0f, 0f, 0f, radius, radius}, Path.Direction.CW);

        float innerAlpha = 0.62f;
        float outerAlpha = 0.26f;
        float innerRadius = 12f;
        float outerRadius = 24f;

        // Mode 1 splits progress at 0.45: the inner pass strengthens over the first 45% and
        // settles back over the remaining 55%. For example, progress 0.7 feeds (0.7 - 0.45) / 0.55
        // ≈ 0.45 into the second curve. The outer pass keeps its defaults.
        if (shadowMode == 1) {
            final float stage = 0.45f;
            if (progress <= stage) {
                final float first = new PathInterpolator(0.18f, 0.90f, 0.28f, 1f)
                        .getInterpolation(Math.max(0f, Math.min(1f, progress / stage)));
                innerAlpha = Easing.lerp(0.52f, 0.82f, first);
                innerRadius = Easing.lerp(8f, 20f, first);
            } else {
                final float second = new PathInterpolator(0.18f, 0.90f, 0.28f, 1f)
                        .getInterpolation(Math.max(0f, Math.min(1f, (progress - stage) / 0.55f)));
                innerAlpha = Easing.lerp(0.82f, 0.62f, second);
                innerRadius = Easing.lerp(20f, 12f, second);
            }
        } else if (shadowMode == 2) {
            innerAlpha = Easing.lerp(0.56f, 0.74f, progress);
            innerRadius = Easing.lerp(10f, 16f, progress);
            outerAlpha = Easing.lerp(0.22f, 0.34f, progress);
            outerRadius = Easing.lerp(20f, 28f, progress);
        }

        paint.setStyle(Paint.Style.FILL);
        // Each pass's alpha is its fraction times the color's own alpha; for example, color alpha
        // 200 with outerAlpha 0.26 gives 52.
        paint.setColor(Color.argb(Math.round(Math.max(0f, Math.min(1f, outerAlpha)) * Color.alpha(shadowColor)), Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor)));
        paint.setMaskFilter(new BlurMaskFilter(AdapterViewSupport.dpToPx(getContext(), outerRadius), BlurMaskFilter.Blur.OUTER));
        canvas.drawPath(shapePath, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(Math.round(Math.max(0f, Math.min(1f, innerAlpha)) * Color.alpha(shadowColor)), Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor)));
        paint.setMaskFilter(new BlurMaskFilter(AdapterViewSupport.dpToPx(getContext(), innerRadius), BlurMaskFilter.Blur.OUTER));
        canvas.drawPath(shapePath, paint);
        paint.setMaskFilter(null);
    }
}
