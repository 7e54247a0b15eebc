/*
 * Computes a snapshot of an activity window's size in pixels and dp, and sorts its width into
 * three size classes. On API 30 and above, getWindowMetrics reads the bounds from the platform
 * WindowMetrics API. On older versions it uses DisPlayUtil.getScreenSize, or the default display
 * when that gives no size. It then divides by display density and maps the dp width through
 * sizeClassOf. Snapshots are immutable value objects, and their equals lets
 * ViewSizeUtils.hasMetricsChanged detect a change between two of them.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 查询窗口度量的兼容工具。
 *
 * <p>在 API 30+ 上使用
 * {@code Activity.getWindowManager().getCurrentWindowMetrics()}，在更低版本
 * 上回退到屏幕尺寸或 {@code DisplayMetrics} 推算。Activity 为空时返回安全默认值。</p>
 *
 * <p>同时提供"宽度 dp -> SizeClass"的映射方法。</p>
 */
public final class WindowMetricsCompat {

    private WindowMetricsCompat() {
    }

    /** 宽度等级，按 dp 阈值定义。 */
    public enum SizeClass {
        /** 宽度 < 600dp。 */
        COMPACT,
        /** 600dp <= 宽度 < 840dp。 */
        MEDIUM,
        /** 宽度 >= 840dp。 */
        EXPANDED
    }

    /** 不可变 WindowMetrics 快照。 */
    public static final class WindowMetrics {
        private final Rect bounds;
        private final int widthDp;
        private final int heightDp;
        private final SizeClass sizeClass;

        private WindowMetrics(Rect bounds, int widthDp, int heightDp, SizeClass sizeClass) {
            // Rect is mutable, so the constructor and getBounds both copy it; this keeps a
            // snapshot fixed after creation, which equals and hashCode rely on.
            this.bounds = new Rect(bounds);
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            this.sizeClass = sizeClass;
        }

        public Rect getBounds() {
            return new Rect(bounds);
        }

        public int getWidthDp() {
            return widthDp;
        }

        public int getHeightDp() {
            return heightDp;
        }

        public SizeClass getSizeClass() {
            return sizeClass;
        }

        /** 判断与另一度量的 SizeClass 是否相同。 */
        public boolean sameClass(WindowMetrics other) {
            // Compares only the size class, so windows 700dp and 800dp wide count as the same
            // (both MEDIUM) even though equals reports them different.
            return other != null && this.sizeClass == other.sizeClass;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof WindowMetrics)) {
                return false;
            }
            WindowMetrics that = (WindowMetrics) o;
            // Compares every field, matching hashCode; a one-pixel change in bounds makes two
            // snapshots unequal even when the dp values round to the same number.
            return widthDp == that.widthDp
                    && heightDp == that.heightDp
                    && sizeClass == that.sizeClass
                    && bounds.equals(that.bounds);
        }

        @Override
        public int hashCode() {
            int result = bounds.hashCode();
            result = 31 * result + widthDp;
            result = 31 * result + heightDp;
            result = 31 * result + sizeClass.hashCode();
            return result;
        }
    }

    /**
     * 基于给定 Activity 返回当前窗口度量与 SizeClass。Activity 为空时返回 COMPACT。
     */
    public static WindowMetrics getWindowMetrics(Activity activity) {
        if (activity == null) {
            return new WindowMetrics(new Rect(), 0, 0, SizeClass.COMPACT);
        }
        Rect bounds;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.view.WindowMetrics windowMetrics =
                    activity.getWindowManager().getCurrentWindowMetrics();
            bounds = windowMetrics.getBounds();
        } else {
            bounds = getScreenBounds(activity);
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Pixels are divided by density and rounded to the nearest dp: a 1080 px wide window at
        // density 2.625 gives 411.43, rounded to 411, which is COMPACT.
        int widthDp = Math.round(bounds.width() / metrics.density);
        int heightDp = Math.round(bounds.height() / metrics.density);
        return new WindowMetrics(bounds, widthDp, heightDp, sizeClassOf(widthDp));
    }

    /** 返回宽度 dp 对应的 SizeClass。 */
    public static SizeClass sizeClassOf(int widthDp) {
        // Each threshold is an exclusive upper bound: 599 is COMPACT, 600 and 839 are MEDIUM, 840
        // is EXPANDED, and negative widths fall into COMPACT.
        if (widthDp < 600) {
            return SizeClass.COMPACT;
        }
        if (widthDp < 840) {
            return SizeClass.MEDIUM;
        }
        return SizeClass.EXPANDED;
    }

    private static Rect getScreenBounds(Context context) {
        // 优先使用屏幕尺寸工具。
        int[] screenSize = DisPlayUtil.getScreenSize(context);
        // Both entries must be positive; zero or a negative value in either one sends control to
        // the default display.
        if (screenSize[0] > 0 && screenSize[1] > 0) {
            return new Rect(0, 0, screenSize[0], screenSize[1]);
        }
        // 屏幕尺寸不可用时回退到默认显示指标。
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // Without a WindowManager, the empty rect leads getWindowMetrics to 0 by 0 dp and
            // COMPACT.
            return new Rect();
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }
}
