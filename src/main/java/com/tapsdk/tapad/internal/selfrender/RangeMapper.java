package com.tapsdk.tapad.internal.selfrender;

/**
 * 线性变换工具：
 * 先减去偏移 inMin，再乘以比例 outMin，最后加上基准值 th。
 */
public abstract class RangeMapper {
    /**
     * The parameter named outMin is the multiplier, not a range bound. For example, mapScaled(20,
     * 4, 0.5f, 8) = (20 - 4) * 0.5 + 8 = 16.
     */
    public static float mapScaled(float origin, float inMin, float outMin, float th) {
        return (origin - inMin) * outMin + th;
    }
}
