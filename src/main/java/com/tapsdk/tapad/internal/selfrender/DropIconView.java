/*
 * Draws an animated pill-shaped badge from the RenderState in state, laying everything out in
 * design units of a 375x812 stage (812x375 when the view is wider than tall) that fitScale scales
 * to fit the view. In DROPPING mode it draws only a small glowing square that falls and bounces
 * through seven keyframes. Otherwise it draws the pill's shadow, body and border, an icon tile
 * holding two vector paths, a fading pulse square and a label that fades and slides in. The
 * state's progress and elapsed-time fields are only read here; when system animators are off, the
 * animated values collapse to fixed results.
 */
package com.tapsdk.tapad.internal.selfrender;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.PathInterpolator;

public final class DropIconView extends View {

    /**
     * The pill is 30 design units tall, and a corner of half that makes both ends fully round.
     */
    private static final float DESIGN_TOPBAR_ICON = 30f;
    private static final float DESIGN_TOPBAR_CORNER = DESIGN_TOPBAR_ICON / 2f;
    /**
     * Size and corner of the drop square and the pulse square. The icon tile is 20 units tall with
     * the same corner, and 10 also serves as the label's text size.
     */
    private static final float DESIGN_LANDSCAPE_ICON_BOX = 20f;
    private static final float DESIGN_LANDSCAPE_ICON_CORNER = 10f;

    /**
     * All durations are in milliseconds. Icon timings count from elapsedMs minus 820, and button
     * and label timings count from elapsedMs minus BUTTON_FADE_DELAY_MS.
     */
    private static final long APP_ICON_FADE_DURATION_MS = 120L;
    private static final long APP_ICON_PULSE_DURATION_MS = 180L;
    private static final long APP_ICON_PULSE_RING_DURATION_MS = 120L;
    private static final long BUTTON_FADE_DELAY_MS = 1200L;
    private static final long BUTTON_FADE_DURATION_MS = 140L;
    private static final long BUTTON_TEXT_DELAY_MS = 100L;
    private static final long BUTTON_TEXT_DURATION_MS = 180L;

    /**
     * When open, the pill's left edge is at 120 and its width is 145 units. The close blend then
     * moves it toward left 130 and width 135.
     */
    private static final float OPENED_LAYER_WIDTH = 145f;
    private static final float OPENED_LEFT = 120f;
    /**
     * The label's left edge, measured in design units from the pill's left edge.
     */
    private static final float OPENED_ICON_LEFT = 37f;
    /**
     * Canvas 文字的 y 锚点是 baseline，不是文字盒子的上边或中心。
     * FontMetrics 的 ascent/descent 则是相对 baseline 的偏移：
     * 字体上方最远到 ascent，字体下方最远到 descent。
     * 所以文字中心就是 baseline + (ascent + descent) / 2。
     */
    private static final float CLOSED_TEXT_CENTER_Y = 14f;
    /**
     * The label starts 3 units left of its rest position and reaches that position as the text
     * progress reaches 1.
     */
    private static final float CLOSED_TEXT_OFFSET_X = -3f;
    /**
     * The square starts 82 units above its rest position and overshoots 6 below it. It then
     * bounces with shrinking amplitude (-4, 2.4, -1.2, 0.5) and settles at 0.
     */
    private static final float DROPPING_TRANSLATE_Y_START = -82f;
    private static final float DROPPING_OVERSHOOT_Y = 6f;
    private static final float DROPPING_BOUNCE_1_Y = -4f;
    private static final float DROPPING_BOUNCE_2_Y = 2.4f;
    private static final float DROPPING_BOUNCE_SETTLE_Y = -1.2f;
    private static final float DROPPING_BOUNCE_RELEASE_Y = 0.5f;
    /**
     * Width starts narrower (0.7) than height (0.9); both overshoot to 1.05 and wobble into 1 on
     * the same keys.
     */
    private static final float DROPPING_SCALE_X_START = 0.7f;
    private static final float DROPPING_SCALE_X_PEAK = 1.05f;
    private static final float DROPPING_SCALE_X_BOUNCE = 0.982f;
    private static final float DROPPING_SCALE_X_REBOUND = 1.022f;
    private static final float DROPPING_SCALE_X_SETTLE = 0.992f;
    private static final float DROPPING_SCALE_X_RELEASE = 1.006f;
    private static final float DROPPING_SCALE_X_END = 1f;
    private static final float DROPPING_SCALE_Y_START = 0.9f;
    private static final float DROPPING_SCALE_Y_PEAK = 1.05f;
    private static final float DROPPING_SCALE_Y_BOUNCE = 0.982f;
    private static final float DROPPING_SCALE_Y_REBOUND = 1.022f;
    private static final float DROPPING_SCALE_Y_SETTLE = 0.992f;
    private static final float DROPPING_SCALE_Y_RELEASE = 1.006f;
    private static final float DROPPING_SCALE_Y_END = 1f;
    /**
     * The square fades in from 0 during the first segment (up to key time 0.48) and then stays
     * fully opaque.
     */
    private static final float DROPPING_OPACITY_1 = 0f;
    private static final float DROPPING_OPACITY_2 = 1f;
    private static final float DROPPING_OPACITY_3 = 1f;
    private static final float DROPPING_OPACITY_4 = 1f;
    private static final float DROPPING_OPACITY_5 = 1f;
    private static final float DROPPING_OPACITY_6 = 1f;
    private static final float DROPPING_OPACITY_7 = 1f;
    /**
     * Key times are shared by all four DROPPING arrays. Each array needs one value per key time,
     * because evaluateKeys indexes both with the same index.
     */
    public static final float[] DROPPING_KEY_TIMES = new float[]{
            0f, 0.48f, 0.62f, 0.74f, 0.84f, 0.92f, 1f
    };
    public static final float[] DROPPING_TRANSLATE_Y = new float[]{
            DROPPING_TRANSLATE_Y_START,
            DROPPING_OVERSHOOT_Y,
            DROPPING_BOUNCE_1_Y,
            DROPPING_BOUNCE_2_Y,
            DROPPING_BOUNCE_SETTLE_Y,
            DROPPING_BOUNCE_RELEASE_Y,
            0f
    };
    public static final float[] DROPPING_SCALE_X = new float[]{
            DROPPING_SCALE_X_START,
            DROPPING_SCALE_X_PEAK,
            DROPPING_SCALE_X_BOUNCE,
            DROPPING_SCALE_X_REBOUND,
            DROPPING_SCALE_X_SETTLE,
            DROPPING_SCALE_X_RELEASE,
            DROPPING_SCALE_X_END
    };
    public static final float[] DROPPING_SCALE_Y = new float[]{
            DROPPING_SCALE_Y_START,
            DROPPING_SCALE_Y_PEAK,
            DROPPING_SCALE_Y_BOUNCE,
            DROPPING_SCALE_Y_REBOUND,
            DROPPING_SCALE_Y_SETTLE,
            DROPPING_SCALE_Y_RELEASE,
            DROPPING_SCALE_Y_END
    };
    public static final float[] DROPPING_OPACITY = new float[]{
            DROPPING_OPACITY_1,
            DROPPING_OPACITY_2,
            DROPPING_OPACITY_3,
            DROPPING_OPACITY_4,
            DROPPING_OPACITY_5,
            DROPPING_OPACITY_6,
            DROPPING_OPACITY_7
    };

    /**
     * The paints, paths and rect are reused every frame. Each drawing step sets the style, shader,
     * color and alpha it relies on, because an earlier step may have changed them.
     */
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path barPath = new Path();
    public final Path glyphPath = new Path();
    public final RectF bounds = new RectF();
    /**
     * The three easing curves are created once and reused. easeOut shapes keyframe segments and
     * the icon scale, easeInOut shapes open and close, and easeStandard shapes fades and the
     * pulse.
     */
    public final PathInterpolator easeOut = new PathInterpolator(0.16f, 1f, 0.30f, 1f);
    public final PathInterpolator easeInOut = new PathInterpolator(0.18f, 0.90f, 0.24f, 1f);
    public final PathInterpolator easeStandard = new PathInterpolator(0.25f, 0.10f, 0.25f, 1f);

    /**
     * Input for drawing, assigned from outside. onDraw draws nothing while it is null, not ready
     * or dismissed.
     */
    public RenderState state;

    public DropIconView(Context context) {
        super(context);
        createGlyphPaths();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setClickable(false);
        setFocusable(false);
        textPaint.setColor(Color.WHITE);
        // The label paint is left-aligned, so the x passed to drawText is the text's left edge.
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setSubpixelText(true);
    }

    /**
     * Builds two filled outlines in the icon tile's design space, spanning roughly x 3.8 to 26.2
     * and y 4.7 to 15.3 inside the 30x20 tile. onDraw maps them to pixels by translating to the
     * tile's corner and scaling by fitScale.
     */
    private void createGlyphPaths() {
        barPath.moveTo(9.95698f, 14.9096f);
        barPath.lineTo(9.95698f, 5.74059f);
        barPath.lineTo(14.1817f, 5.74059f);
        barPath.lineTo(14.1817f, 14.9096f);
        barPath.lineTo(9.95698f, 14.9096f);
        barPath.close();
        barPath.moveTo(3.84046f, 15.281f);
        barPath.cubicTo(4.94306f, 13.2034f, 5.1984f, 11.3929f, 5.1984f, 9.26891f);
        barPath.lineTo(5.1984f, 8.00382f);
        barPath.lineTo(4.23507f, 8.00382f);
        barPath.lineTo(4.23507f, 6.495f);
        barPath.lineTo(5.1984f, 6.495f);
        barPath.lineTo(5.1984f, 4.71924f);
        barPath.lineTo(6.70722f, 4.71924f);
        barPath.lineTo(6.70722f, 6.495f);
        barPath.lineTo(9.15615f, 6.495f);
        barPath.lineTo(9.15615f, 15.281f);
        barPath.lineTo(6.73043f, 15.281f);
        barPath.lineTo(6.73043f, 13.8302f);
        barPath.lineTo(7.70536f, 13.8302f);
        barPath.lineTo(7.70536f, 8.00382f);
        barPath.lineTo(6.63758f, 8.00382f);
        barPath.lineTo(6.63758f, 9.26891f);
        barPath.cubicTo(6.63758f, 11.3813f, 6.34742f, 13.2963f, 5.48855f, 15.281f);
        barPath.lineTo(3.84046f, 15.281f);
        barPath.close();
        barPath.moveTo(11.3846f, 13.424f);
        barPath.lineTo(12.7541f, 13.424f);
        barPath.lineTo(12.7541f, 7.2262f);
        barPath.lineTo(11.3846f, 7.2262f);
        barPath.lineTo(11.3846f, 13.424f);
        barPath.close();

        glyphPath.moveTo(20.3794f, 13.7141f);
        glyphPath.lineTo(26.0665f, 13.7141f);
        glyphPath.lineTo(26.0665f, 15.1649f);
        glyphPath.lineTo(20.3794f, 15.1649f);
        glyphPath.cubicTo(18.9286f, 15.1649f, 18.035f, 15.0024f, 17.2573f, 14.5962f);
        glyphPath.cubicTo(17.1993f, 14.8167f, 17.1297f, 15.0488f, 17.06f, 15.281f);
        glyphPath.lineTo(15.4468f, 15.281f);
        glyphPath.cubicTo(16.2128f, 13.215f, 16.5029f, 11.6134f, 16.5842f, 9.65192f);
        glyphPath.lineTo(15.2727f, 9.65192f);
        glyphPath.lineTo(15.2727f, 8.1431f);
        glyphPath.lineTo(18.0814f, 8.1431f);
        glyphPath.cubicTo(18.0814f, 10.0581f, 17.9653f, 11.5437f, 17.6287f, 13.1454f);
        glyphPath.cubicTo(18.3367f, 13.5516f, 19.1492f, 13.7141f, 20.3794f, 13.7141f);
        glyphPath.close();
        glyphPath.moveTo(15.7485f, 4.8353f);
        glyphPath.lineTo(17.3154f, 4.8353f);
        glyphPath.lineTo(18.1162f, 7.35387f);
        glyphPath.lineTo(16.5494f, 7.35387f);
        glyphPath.lineTo(15.7485f, 4.8353f);
        glyphPath.close();
        glyphPath.moveTo(18.3135f, 13.1802f);
        glyphPath.cubicTo(18.7778f, 12.3678f, 19.0447f, 11.5437f, 19.126f, 10.6849f);
        glyphPath.lineTo(20.5303f, 10.6849f);
        glyphPath.cubicTo(20.4375f, 11.6366f, 20.2169f, 12.4606f, 19.8688f, 13.1802f);
        glyphPath.lineTo(18.3135f, 13.1802f);
        glyphPath.close();
        glyphPath.moveTo(18.5108f, 6.52982f);
        glyphPath.lineTo(18.5108f, 5.18349f);
        glyphPath.lineTo(21.4936f, 5.18349f);
        glyphPath.lineTo(21.4936f, 4.71924f);
        glyphPath.lineTo(22.9792f, 4.71924f);
        glyphPath.lineTo(22.9792f, 5.18349f);
        glyphPath.lineTo(25.846f, 5.18349f);
        glyphPath.lineTo(25.846f, 6.52982f);
        glyphPath.lineTo(22.9792f, 6.52982f);
        glyphPath.lineTo(22.9792f, 7.15656f);
        glyphPath.lineTo(25.6139f, 7.15656f);
        glyphPath.lineTo(25.6139f, 10.4179f);
        glyphPath.lineTo(22.956f, 10.4179f);
        glyphPath.lineTo(22.956f, 13.2615f);
        glyphPath.lineTo(21.5169f, 13.2615f);
        glyphPath.lineTo(21.5169f, 10.4179f);
        glyphPath.lineTo(18.859f, 10.4179f);
        glyphPath.lineTo(18.859f, 7.15656f);
        glyphPath.lineTo(21.4936f, 7.15656f);
        glyphPath.lineTo(21.4936f, 6.52982f);
        glyphPath.lineTo(18.5108f, 6.52982f);
        glyphPath.close();
        glyphPath.moveTo(20.275f, 9.18766f);
        glyphPath.lineTo(21.5169f, 9.18766f);
        glyphPath.lineTo(21.5169f, 8.38683f);
        glyphPath.lineTo(20.275f, 8.38683f);
        glyphPath.lineTo(20.275f, 9.18766f);
        glyphPath.close();
        glyphPath.moveTo(22.956f, 9.18766f);
        glyphPath.lineTo(24.1979f, 9.18766f);
        glyphPath.lineTo(24.1979f, 8.38683f);
        glyphPath.lineTo(22.956f, 8.38683f);
        glyphPath.lineTo(22.956f, 9.18766f);
        glyphPath.close();
        glyphPath.moveTo(23.9426f, 10.6849f);
        glyphPath.lineTo(25.3469f, 10.6849f);
        glyphPath.cubicTo(25.4282f, 11.5437f, 25.6951f, 12.3678f, 26.1594f, 13.1802f);
        glyphPath.lineTo(24.6041f, 13.1802f);
        glyphPath.cubicTo(24.2559f, 12.4606f, 24.0354f, 11.6366f, 23.9426f, 10.6849f);
        glyphPath.close();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == null || !state.ready || state.dismissed || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        final boolean landscape = getWidth() > getHeight();
        final float stageWidth = landscape ? 812f : 375f;
        final float stageHeight = landscape ? 375f : 812f;
        // For example, a 1080x2340 view gives min(2.88, 2.88) = 2.88, and the stage offset below
        // is 0.
        final float fitScale = Math.min(getWidth() / stageWidth, getHeight() / stageHeight);
        if (fitScale <= 0f) {
            return;
        }
        // Horizontal offset that centres a 375-unit-wide band in the view.
        final float stageOffsetX = (getWidth() - 375f * fitScale) * 0.5f;

        final boolean animationEnabled = ValueAnimator.areAnimatorsEnabled();
        // With animators off, any opening that has started counts as fully open, and closing
        // follows the closed flag.
        final float openProgress = animationEnabled ? state.openProgress : (state.openProgress > 0f ? 1f : 0f);
        final float closeProgress = animationEnabled ? state.closeProgress : (state.closed ? 1f : 0f);
        final float openMix = easeInOut.getInterpolation(Math.max(0f, Math.min(1f, openProgress)));
        final float closeMix = easeInOut.getInterpolation(Math.max(0f, Math.min(1f, closeProgress)));

        // Horizontal pill geometry in design units. Opening moves from left 168 and width 38
        // toward 120 and 145; the close blend then pulls that result toward 130 and 135.
        float shellLeft = Easing.lerp(168f, OPENED_LEFT, openMix);
        float shellWidth = Easing.lerp(38f, OPENED_LAYER_WIDTH, openMix);
        shellLeft = Easing.lerp(shellLeft, 130f, closeMix);
        shellWidth = Easing.lerp(shellWidth, 135f, closeMix);

        // shellTop is already in pixels, and offsetPercent is a percentage of the view height. For
        // example, at height 2340, 5% and fitScale 2.88, the top is 288 + 117 = 405, or 2340 - 117
        // - 288 - 86.4 = 1848.6 when fromBottom is set.
        final float offsetPx = (float) getHeight() * state.offsetPercent / 100f;
        final float shellTop = state.fromBottom
                ? getHeight() - offsetPx - 100f * fitScale - fitScale * DESIGN_TOPBAR_ICON
                : 100f * fitScale + offsetPx;
        final float shellTranslateY;
        final float shellScaleX;
        final float shellScaleY;
        final float shellOpacity;
        // Keyframe transforms apply only in DROPPING mode with animators on. Otherwise they stay
        // at identity, which equals the arrays' last values.
        if ("DROPPING".equalsIgnoreCase(state.animMode) && animationEnabled) {
            float dropTranslateY = evaluateKeys(state.dropProgress, DROPPING_TRANSLATE_Y);
            // 从底部出现时下落方向反转
            if (state.fromBottom) {
                dropTranslateY = -dropTranslateY;
            }
            shellTranslateY = dropTranslateY;
            shellScaleX = evaluateKeys(state.dropProgress, DROPPING_SCALE_X);
            shellScaleY = evaluateKeys(state.dropProgress, DROPPING_SCALE_Y);
            shellOpacity = evaluateKeys(state.dropProgress, DROPPING_OPACITY);
        } else {
            shellTranslateY = 0f;
            shellScaleX = 1f;
            shellScaleY = 1f;
            shellOpacity = 1f;
        }

        // DROPPING mode draws only the square and returns, whether animators are on or off, so the
        // pill itself is never drawn in this mode.
        if ("DROPPING".equalsIgnoreCase(state.animMode)) {
            // Because DESIGN_TOPBAR_CORNER is half of DESIGN_TOPBAR_ICON, the bracketed term
            // equals shellCenterY, so the square is centred on the pill's middle moved by
            // shellTranslateY * fitScale. Its size uses scaleX times scaleY; at the first key, 0.7
            // * 0.9 = 0.63 gives 12.6 units before fitScale.
            final float shellCenterY = DESIGN_TOPBAR_ICON * fitScale * 0.5f + shellTop;
            final float dropScale = shellScaleX * fitScale * shellScaleY;
            final float dropSize = dropScale * DESIGN_LANDSCAPE_ICON_BOX;
            drawSoftRect(
                    canvas,
                    (19f * shellScaleX + shellLeft) * fitScale + stageOffsetX,
                    shellTranslateY * fitScale + ((DESIGN_TOPBAR_CORNER * fitScale + shellTop - shellCenterY) * shellScaleX + shellCenterY),
                    dropSize,
                    dropSize,
                    dropScale * DESIGN_LANDSCAPE_ICON_CORNER,
                    shellOpacity
            );
            return;
        }

        // Converts the horizontal design values to pixels; shellTop needs no conversion because it
        // is already in pixels.
        final float shellLeftPx = shellLeft * fitScale + stageOffsetX;
        final float shellTopPx = shellTop;
        final float shellWidthPx = shellWidth * fitScale;
        final float shellHeightPx = fitScale * DESIGN_TOPBAR_ICON;
        final float shellRadiusPx = fitScale * DESIGN_TOPBAR_CORNER;

        int shadowAlpha = Color.alpha(state.shadowColor);
        if (shadowAlpha > 0) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setShader(null);
            // Draws two expanded copies of the pill, the wider one first. The 7-unit copy uses 34%
            // of the shadow color's alpha and the 3.5-unit copy uses 52%, so alpha 200 gives 68
            // and 104. Each corner radius grows by its spread to keep the corners concentric.
            final float[] blurSpreads = new float[]{7f, 3.5f};
            final float[] blurAlpha = new float[]{0.34f, 0.52f};
            for (int i = 0; i < blurSpreads.length; i++) {
                final float spread = blurSpreads[i] * fitScale;
                bounds.set(
                        shellLeftPx - spread,
                        shellTopPx - spread,
                        shellLeftPx + shellWidthPx + spread,
                        shellTopPx + shellHeightPx + spread
                );
                // setAlpha after setColor replaces the color's own alpha.
                fillPaint.setColor(state.shadowColor);
                fillPaint.setAlpha(Math.round(shadowAlpha * blurAlpha[i]));
                canvas.drawRoundRect(bounds, shellRadiusPx + spread, shellRadiusPx + spread, fillPaint);
            }
            fillPaint.setAlpha(255);
        }

        bounds.set(shellLeftPx, shellTopPx, shellLeftPx + shellWidthPx, shellTopPx + shellHeightPx);
        fillPaint.setShader(null);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(state.bodyColor);
        // The body is drawn fully opaque whatever alpha bodyColor carries.
        fillPaint.setAlpha(255);
        canvas.drawRoundRect(bounds, shellRadiusPx, shellRadiusPx, fillPaint);

        // The stroke is 2*fitScale wide and centred on a rect expanded by fitScale, so its inner
        // edge meets the body's edge.
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(2f * fitScale);
        fillPaint.setColor(state.borderColor);
        bounds.set(
                shellLeftPx - fitScale,
                shellTopPx - fitScale,
                shellLeftPx + shellWidthPx + fitScale,
                shellTopPx + shellHeightPx + fitScale
        );
        canvas.drawRoundRect(bounds, shellRadiusPx + fitScale, shellRadiusPx + fitScale, fillPaint);

        // Icon effects are timed from 820 ms; before that, closeElapsed stays 0.
        final long closeElapsed = Math.max(state.elapsedMs - 820L, 0L);
        final float appIconScaleMix = animationEnabled
                ? easeOut.getInterpolation(state.scaleProgress)
                : 1f;
        // The pulse square stays fully opaque until 820 ms and then fades out over 120 ms. With
        // animators off its progress is 1, so the square is skipped.
        final float appIconPulseRingProgress = (animationEnabled ? easeStandard.getInterpolation(
                elapsedProgress(closeElapsed, 0L, APP_ICON_PULSE_RING_DURATION_MS))
                : 1f);
        if (appIconPulseRingProgress < 1f) {
            final float pulseProgress = appIconPulseRingProgress;
            // The pulse square's width goes from 20 to 28 units as scaleProgress rises.
            final float pulseWidth = Easing.lerp(20f, 28f, appIconScaleMix) * fitScale;
            final float pulseHeight = fitScale * DESIGN_LANDSCAPE_ICON_BOX;
            drawSoftRect(
                    canvas,
                    19f * fitScale + shellLeftPx,
                    shellTopPx + shellRadiusPx,
                    pulseWidth,
                    pulseHeight,
                    fitScale * DESIGN_LANDSCAPE_ICON_CORNER,
                    1f - pulseProgress
            );
        }

        // The tile and glyph fade in between 900 and 1020 ms. For example, elapsedMs 960 gives
        // (140 - 80) / 120 = 0.5 before easing.
        final float beforeIconTap = animationEnabled
                ? easeStandard.getInterpolation(elapsedProgress(closeElapsed, 80L, APP_ICON_FADE_DURATION_MS))
                : 1f;
        // The tile scales from 0.92 to 1 between 890 and 1070 ms.
        float iconTapScale = Easing.lerp(
                0.92f,
                1f,
                animationEnabled
                        ? easeOut.getInterpolation(elapsedProgress(closeElapsed, 70L, APP_ICON_PULSE_DURATION_MS))
                        : 1f
        );
        final float iconBoxLeft = 4f * fitScale + shellLeftPx;
        final float iconBoxTop = 5f * fitScale + shellTopPx;
        // The pivot is the centre of the 30x20 tile (15 units right, 10 down). Restoring scaleSave
        // after the glyphs keeps the label unscaled.
        final int scaleSave = canvas.save();
        final float iconCorner = fitScale * DESIGN_LANDSCAPE_ICON_CORNER;
        canvas.scale(iconTapScale, iconTapScale, shellRadiusPx + iconBoxLeft, iconBoxTop + iconCorner);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShader(null);
        fillPaint.setColor(state.faceColor);
        // The tile's alpha comes only from the fade, while the glyph's alpha multiplies the fade
        // by glyphColor's own alpha.
        fillPaint.setAlpha(Math.round(Math.max(0f, Math.min(1f, beforeIconTap)) * 255f));
        bounds.set(
                iconBoxLeft,
                iconBoxTop,
                shellHeightPx + iconBoxLeft,
                DESIGN_LANDSCAPE_ICON_BOX * fitScale + iconBoxTop
        );
        canvas.drawRoundRect(bounds, iconCorner, iconCorner, fillPaint);

        fillPaint.setColor(state.glyphColor);
        fillPaint.setAlpha(Math.round(Math.max(0f, Math.min(1f, beforeIconTap)) * Color.alpha(state.glyphColor)));
        final int save = canvas.save();
        // Translating and then scaling makes the paths' design coordinates land inside the tile in
        // pixels.
        canvas.translate(iconBoxLeft, iconBoxTop);
        canvas.scale(fitScale, fitScale);
        canvas.drawPath(barPath, fillPaint);
        canvas.drawPath(glyphPath, fillPaint);
        canvas.restoreToCount(save);
        fillPaint.setAlpha(255);
        canvas.restoreToCount(scaleSave);

        // The label appears once opening has started, or once the badge has closed.
        if (state.openProgress > 0f || state.closed) {
            final long buttonElapsed = Math.max(state.elapsedMs - BUTTON_FADE_DELAY_MS, 0L);
            // The label's alpha rises between 1320 and 1460 ms. textOpacity, which spans 1300 to
            // 1480 ms, only drives the sideways slide.
            final float buttonOpacity = animationEnabled
                    ? easeStandard.getInterpolation(elapsedProgress(buttonElapsed, 120L, BUTTON_FADE_DURATION_MS))
                    : 1f;
            final float textOpacity = animationEnabled
                    ? easeStandard.getInterpolation(elapsedProgress(buttonElapsed, BUTTON_TEXT_DELAY_MS, BUTTON_TEXT_DURATION_MS))
                    : 1f;
            final float textSize = iconCorner;
            textPaint.setTextSize(textSize);
            textPaint.setColor(state.textColor);
            textPaint.setAlpha(Math.round(buttonOpacity * 255f));
            final Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // This expands to shellTop + 15*fitScale - (ascent + descent) / 2, which puts the
            // text's centre on the pill's vertical centre.
            final float textBaselineY = RangeMapper.mapScaled(
                    CLOSED_TEXT_CENTER_Y * fitScale - metrics.descent,
                    metrics.ascent,
                    0.5f,
                    8f * fitScale + shellTopPx
            );
            final float textCenterX = Easing.lerp(CLOSED_TEXT_OFFSET_X, 0f, textOpacity);
            canvas.drawText(
                    state.label,
                    (textCenterX + OPENED_ICON_LEFT) * fitScale + shellLeftPx,
                    textBaselineY,
                    textPaint
            );
            textPaint.setAlpha(255);
        }

    }

    /**
     * Fills a rect centred on (centerX, centerY) and then overlays a radial highlight. It reads
     * state's baseColor and glowColor, so state must be non-null. The base alpha comes only from
     * the clamped opacity, ignoring baseColor's own alpha.
     */
    public final void drawSoftRect(Canvas canvas, float centerX, float centerY, float width, float height, float cornerRadius, float opacity) {
        final float alpha = Math.max(0f, Math.min(1f, opacity));
        final float left = centerX - width * 0.5f;
        final float top = centerY - height * 0.5f;
        bounds.set(left, top, left + width, top + height);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShader(null);
        fillPaint.setColor(state.baseColor);
        fillPaint.setAlpha(Math.round(alpha * 255f));
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);

        // The glow radius is 65% of the shorter side, so a 20x20 rect gives 13. The 0.1 floor
        // keeps it positive, as RadialGradient requires.
        final float glowRadius = Math.max(Math.min(width, height) * 0.65f, 0.1f);
        final int glowCenter = state.glowColor;
        final int[] glowColors = new int[]{
                glowCenter,
                glowCenter,
                Color.argb(0, Color.red(glowCenter), Color.green(glowCenter), Color.blue(glowCenter)),
                Color.argb(0, Color.red(glowCenter), Color.green(glowCenter), Color.blue(glowCenter))
        };
        // The glow is solid out to 18% of its radius, fades to transparent by 42%, and is
        // transparent beyond that.
        final float[] positions = new float[]{0f, 0.18f, 0.42f, 1f};
        fillPaint.setShader(new RadialGradient(
                left + width * 0.34f,
                top + height * 0.28f,
                glowRadius,
                glowColors,
                positions,
                Shader.TileMode.CLAMP
        ));
        // The paint's alpha also scales the shader's output. The shader is cleared afterwards so
        // later fills are not tinted.
        fillPaint.setAlpha(Math.round(alpha * 255f));
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        fillPaint.setShader(null);
        fillPaint.setAlpha(255);
    }

    /**
     * Clamps progress and finds the first key segment whose end is at or past it. It then eases
     * the position within that segment and blends the two neighbouring values. For example, t =
     * 0.55 falls in segment 0.48 to 0.62 with local 0.07 / 0.14 = 0.5, blending translate from 6
     * toward -4.
     */
    public final float evaluateKeys(float progress, float[] values) {
        final float t = Math.max(0f, Math.min(1f, progress));
        for (int i = 1; i < DROPPING_KEY_TIMES.length; i++) {
            if (t <= DROPPING_KEY_TIMES[i]) {
                final float startKey = DROPPING_KEY_TIMES[i - 1];
                final float endKey = DROPPING_KEY_TIMES[i];
                // If two key times are equal, the segment jumps straight to its end value.
                final float local = endKey > startKey
                        ? (t - startKey) / (endKey - startKey)
                        : 1f;
                final float eased = easeOut.getInterpolation(Math.max(0f, Math.min(1f, local)));
                return Easing.lerp(values[i - 1], values[i], eased);
            }
        }
        return values[values.length - 1];
    }

    /**
     * Returns how far elapsedMs has run through a window of durationMs starting at startMs,
     * clamped to 0 to 1. For example, (140, 80, 120) gives 0.5. A non-positive duration returns 1
     * instead of dividing by zero.
     */
    public static float elapsedProgress(long elapsedMs, long startMs, long durationMs) {
        if (durationMs <= 0L) {
            return 1f;
        }
        return Math.max(0f, Math.min(1f, (float) (elapsedMs - startMs) / durationMs));
    }
}
