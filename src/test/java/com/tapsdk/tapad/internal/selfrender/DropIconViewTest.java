/*
 * Renders DropIconView into a 375x812 bitmap for a given RenderState and counts sampled pixels
 * that exactly match the body colour. This checks that the badge draws, widens as openProgress
 * rises, and draws nothing when dismissed or not ready.
 */
package com.tapsdk.tapad.internal.selfrender;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * What the drop badge draws for a RenderState.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DropIconViewTest {

    /** Pixels of the badge's body colour in a 375x812 frame. */
    static int bodyPixels(RenderState state) {
        DropIconView view = new DropIconView(RuntimeEnvironment.getApplication());
        view.state = state;
        // Layout gives the view the full frame, so the badge is drawn at the same size the test
        // bitmap covers.
        view.layout(0, 0, 375, 812);
        Bitmap bitmap = Bitmap.createBitmap(375, 812, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        // Samples every second pixel in each direction, a quarter of the frame. Counts are only
        // compared with each other, for example open must exceed twice closed.
        for (int y = 0; y < 812; y += 2) {
            for (int x = 0; x < 375; x += 2) {
                if (bitmap.getPixel(x, y) == state.bodyColor) {
                    count++;
                }
            }
        }
        return count;
    }

    static RenderState state(float openProgress) {
        RenderState state = new RenderState();
        state.ready = true;
        // An opaque pure green that getPixel must match exactly, so blended edge pixels are not
        // counted.
        state.bodyColor = 0xFF00FF00;
        state.openProgress = openProgress;
        state.label = "Ad";
        return state;
    }

    @Test
    public void theBadgeWidensAsItOpensAndIsGoneWhenDismissed() {
        int closed = bodyPixels(state(0f));
        int open = bodyPixels(state(1f));
        // The closed badge must show some body, and the fully open one more than twice as much.
        assertEquals(true, closed > 0 && open > 2 * closed);
        RenderState dismissed = state(1f);
        dismissed.dismissed = true;
        assertEquals(0, bodyPixels(dismissed));
        RenderState notReady = state(1f);
        notReady.ready = false;
        assertEquals(0, bodyPixels(notReady));
    }
}
