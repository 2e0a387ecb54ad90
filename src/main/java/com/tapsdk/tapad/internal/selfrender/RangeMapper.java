package com.tapsdk.tapad.internal.selfrender;

/**
 * 线性变换工具：
 * 先减去偏移 inMin，再乘以比例 scale，最后加上基准值 base。
 */
public abstract class RangeMapper {
    /**
     * For example, mapScaled(20, 4, 0.5f, 8) = (20 - 4) * 0.5 + 8 = 16.
     */
    public static float mapScaled(float origin, float inMin, float scale, float base) {
        return (origin - inMin) * scale + base;
    }
}
