package com.lanrato.riversdk.common.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * 布局尺寸计算工具。
 *
 * <p>提供尺寸钳制、窗口度量变化判断与卡片尺寸应用。</p>
 */
public final class ViewSizeUtils {

    private ViewSizeUtils() {
    }

    /**
     * 把 {@code value} 钳制到 {@code [0, max]}。
     *
     * <p>{@code value <= 0} 返回 0；{@code max <= 0} 视为不设上限。</p>
     */
    public static int clampSize(int value, int max) {
        // Examples: (-5, 100) gives 0, (150, 100) gives 100, and (150, 0) gives 150 because a
        // non-positive max means no limit.
        if (value < 0) {
            return 0;
        }
        if (max <= 0) {
            return value;
        }
        return Math.min(value, max);
    }

    /**
     * 判断窗口度量是否发生变化。
     *
     * <p>{@code next} 为 {@code null} 时返回 false；{@code previous} 为 {@code null}
     * 时视为首次绑定，返回 true。</p>
     */
    public static boolean hasMetricsChanged(WindowMetricsCompat.WindowMetrics previous,
            WindowMetricsCompat.WindowMetrics next) {
        // Checked first, so two nulls give false; a null previous with a non-null next gives true.
        if (next == null) {
            return false;
        }
        if (previous == null) {
            return true;
        }
        return !previous.equals(next);
    }

    /**
     * 为卡片 View 应用精确尺寸。维度必须已经换算为 px。
     *
     * <p>View 为 {@code null} 或没有 LayoutParams 时静默跳过。</p>
     */
    public static void applyCardSize(View card, int widthPx, int heightPx, int maxWidthPx) {
        if (card == null) {
            return;
        }
        ViewGroup.LayoutParams lp = card.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = clampSize(widthPx, maxWidthPx);
        // Only the width is clamped; the height is applied unchanged.
        lp.height = heightPx;
        // The params are set back so the new size takes effect through a layout request.
        card.setLayoutParams(lp);
    }
}
