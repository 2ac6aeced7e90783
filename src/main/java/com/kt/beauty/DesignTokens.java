/*
 * Holds the UI's shared constants: ARGB colors, text sizes in sp, corner radii in dp, motion
 * curves and durations, blur settings, spacing steps, entrance stagger delays and height caps; it
 * has no instances and no behavior beyond these values.
 */
package com.kt.beauty;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public final class DesignTokens {

    /**
     * The private constructor keeps the class a pure constant holder that cannot be instantiated.
     */
    private DesignTokens() {}

    // ===== 主题色 =====
    public static final int FG     = 0xFFF5F6FA;   // #F5F6FA
    public static final int FG2    = 0xFFA0A6B4;   // #A0A6B4
    public static final int ACCENT = 0xFF4DA3FF;   // #4DA3FF
    public static final int LINE   = 0x1AFFFFFF;   // rgba(255,255,255,0.10)

    // ===== 玻璃底 =====
    public static final int GLASS_TOP    = 0x24FFFFFF;
    public static final int GLASS_MID    = 0x0FFFFFFF;
    public static final int GLASS_BOT    = 0x05FFFFFF;
    public static final int GLASS_BORDER = 0x2EFFFFFF;

    // ===== 字号 (sp) =====
    public static final float FS_HERO  = 40f;
    public static final float FS_TITLE = 17f;
    public static final float FS_BODY  = 15f;
    public static final float FS_SUB   = 12f;
    public static final float FS_TAG   = 9.5f;

    // ===== 圆角 (dp) =====
    public static final float R_SHELL = 26f;
    public static final float R_CARD  = 22f;

    // ===== 动效 =====
    public static final Interpolator FOLD   = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    public static final Interpolator EJECT  = new PathInterpolator(0.16f, 1.02f, 0.3f, 1f);
    public static final long DUR_IN  = 460;
    public static final long DUR_OUT = 220;

    // ===== 磨砂参数 =====
    public static final float BLUR_RADIUS_DP = 22f;
    public static final float SATURATE       = 1.8f;

    // ===== 间距 4px 体系 =====
    public static final int SP1 = 4;
    public static final int SP2 = 8;
    public static final int SP3 = 12;
    public static final int SP4 = 16;
    public static final int SP5 = 20;
    public static final int SP6 = 24;
    public static final int EDGE = 16;     // 屏边全局

    // ===== 入场节奏 =====

    public static final long STAGGER_PANE = 45L;  // 子卡之间

    public static final long STAGGER_ITEM = 36L;  // 子项之间

    // ===== 自适应尺寸上限 =====
    public static final float HOME_MAX_H_RATIO = 0.78f;  // Home 窗口 ≤ 屏高 * 0.78

    public static final float MENU_MAX_H_RATIO = 0.86f;  // 菜单窗 ≤ 屏高 * 0.86
    public static final int   MENU_MAX_H_DP    = 720;
}
