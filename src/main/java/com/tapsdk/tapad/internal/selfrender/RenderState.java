package com.tapsdk.tapad.internal.selfrender;

/**
 * What the drop badge draws: its morph progress, placement, colours and label. The screen's
 * animators write it; DropIconView reads it every frame.
 */
public final class RenderState {

    public boolean ready;
    public boolean dismissed;
    /** 0..1: the badge opens from the icon to the wide pill. */
    public float openProgress;
    /** 0..1: the pill closes to its labelled end state. */
    public float closeProgress;
    public boolean closed;
    /** Offset of the bar, in % of the view height. */
    public float offsetPercent;
    public boolean fromBottom;
    /** "DROPPING" while the blob drops in. */
    public String animMode = "";
    public float dropProgress;
    public int shadowColor;
    public int bodyColor;
    public int borderColor;
    /** Milliseconds since the badge appeared. */
    public long elapsedMs;
    public float scaleProgress;
    public int faceColor;
    public int glyphColor;
    public int textColor;
    public String label = "";
    public int baseColor;
    public int glowColor;
}
