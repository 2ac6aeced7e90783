/*
 * Plays the menu's open and close motions by mapping one ValueAnimator fraction from 0 to 1 onto
 * scaleX, scaleY, translationY and alpha, in phases that each have their own easing. Scales are
 * relative to the view's laid-out size, so callers pass both that size and the small box to grow
 * from or shrink into. Neither method cancels the other, so if both run at once they both write
 * the same properties on every frame.
 */
package com.kt.beauty;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * 探索页（菜单）展开 / 收起动画。
 *
 * <p>调用方传入「变形态」尺寸与 view 的静止尺寸；本类用单个 ValueAnimator
 * 分段驱动 scaleX / scaleY / translationY / alpha，实现带过冲的展开 (expand)
 * 与收缩淡出 (collapse)。
 */
public final class ExploreAnim {

    private ExploreAnim() {}

    /** 展开动画时长 */
    public static final long DUR_IN  = 620;
    /** 收起动画时长 */
    public static final long DUR_OUT = 420;

    /**
     * 把 view 从起始尺寸弹性放大至其静止尺寸。
     *
     * @param view    被展开的视图
     * @param startW  起始宽度 (像素)
     * @param startH  起始高度 (像素)
     * @param endW    view 自然布局后的最终宽度
     * @param endH    view 自然布局后的最终高度
     */
    public static void expand(final View view,
                              final float startW, final float startH,
                              final float endW,   final float endH) {
        if (view == null || endW <= 0 || endH <= 0) return;

        // The starting scale is the small size divided by the final size, with a floor of 0.06;
        // for example, 120 by 80 growing into 600 by 800 gives 0.2 and 0.1.
        final float sX0 = Math.max(0.06f, startW / endW);
        final float sY0 = Math.max(0.06f, startH / endH);

        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(DUR_IN);
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            float sX, sY, ty, alpha;

            if (t < 0.14f) {
                // ─── 阶段 1 (0-14%)：蓄势 · 轻微回收 + 淡入 ───
                float p = t / 0.14f;
                // The scale dips to 78% of the start as p goes from 0 to 1, so phase 2 begins at
                // exactly sX0 * 0.78 and does not jump.
                float e = 1f - 0.22f * (p * p);
                sX = sX0 * e;
                sY = sY0 * e;
                ty = 0f;
                alpha = p * 0.35f;

            } else if (t < 0.52f) {
                // ─── 阶段 2 (14-52%)：弹射至 105.5% ───
                float p  = (t - 0.14f) / 0.38f;
                // An ease-out with exponent 3.2 raises the scale to 1.055 by t = 0.52, while the
                // upward offset of 4.5% of endH shrinks to 0; alpha reaches 1 once p passes about
                // 0.42.
                float ea = (float) (1.0 - Math.pow(1.0f - p, 3.2));
                sX = sX0 * 0.78f + (1.055f - sX0 * 0.78f) * ea;
                sY = sY0 * 0.78f + (1.055f - sY0 * 0.78f) * ea;
                ty = -endH * 0.045f * (1f - ea);
                alpha = 0.35f + 0.65f * Math.min(1f, p * 2.4f);

            } else if (t < 0.80f) {
                // ─── 阶段 3 (52-80%)：回落至 99.4% ───
                float p  = (t - 0.52f) / 0.28f;
                // Smoothstep lowers the scale from 1.055 by 0.061 to 0.994, and phase 4 then eases
                // it up to exactly 1.
                float e  = p * p * (3f - 2f * p);
                sX = 1.055f - (0.061f) * e;
                sY = sX;
                ty = 0f;
                alpha = 1f;

            } else {
                // ─── 阶段 4 (80-100%)：精细微调 99.4% → 100% ───
                float p  = (t - 0.80f) / 0.20f;
                float e  = p * p * (3f - 2f * p);
                sX = 0.994f + 0.006f * e;
                sY = sX;
                ty = 0f;
                alpha = 1f;
            }

            view.setScaleX(sX);
            view.setScaleY(sY);
            view.setTranslationY(ty);
            view.setAlpha(alpha);
        });
        // Sets exact resting values at the end, including after a cancel, because onAnimationEnd
        // also fires when the animator is cancelled.
        a.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator anim) {
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setTranslationY(0f);
                view.setAlpha(1f);
            }
        });
        a.start();
    }

    /**
     * 把 view 从静止尺寸收缩到目标尺寸并淡隐。
     *
     * @param view    被收缩的视图
     * @param endW    收缩目标宽度
     * @param endH    收缩目标高度
     * @param startW  当前 view 的实际宽度
     * @param startH  当前 view 的实际高度
     */
    public static void collapse(final View view,
                                final float endW,  final float endH,
                                final float startW, final float startH) {
        if (view == null || startW <= 0 || startH <= 0) return;

        // The ratio here is target over current size, again with a floor of 0.06; phase 3 shrinks
        // a further 45%, so 120 out of 600 ends at a scale of 0.11.
        final float sX0 = Math.max(0.06f, endW  / startW);
        final float sY0 = Math.max(0.06f, endH  / startH);

        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(DUR_OUT);
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            float sX, sY, ty, alpha;

            if (t < 0.12f) {
                // ─── 阶段 1 (0-12%)：蓄势 · 微微撑大 [1.034] ───
                float p = t / 0.12f;
                float e = p * p * (3f - 2f * p);
                sX = 1f + 0.034f * e;
                sY = sX;
                ty = 0f;
                alpha = 1f;

            } else if (t < 0.72f) {
                // ─── 阶段 2 (12-72%)：急剧收缩至目标尺寸 ───
                float p  = (t - 0.12f) / 0.60f;
                // A cubic ease-in starts slowly and then shrinks fast; at p = 1 the scale equals
                // sX0, the lift is 5.5% of startH and alpha is 0.75, which is exactly where phase
                // 3 picks up.
                float e  = p * p * p;                      // easeInCubic
                sX = 1.034f - (1.034f - sX0) * e;
                sY = 1.034f - (1.034f - sY0) * e;
                ty = -startH * 0.055f * e;
                alpha = 1f - 0.25f * e;

            } else {
                // ─── 阶段 3 (72-100%)：继续缩小并淡出 ───
                float p  = (t - 0.72f) / 0.28f;
                float e  = p * p * (3f - 2f * p);
                float finalS = 1f - 0.45f * e;
                sX = sX0 * finalS;
                sY = sY0 * finalS;
                ty = -startH * (0.055f + 0.075f * e);
                alpha = (1f - e) * 0.75f;
            }

            view.setScaleX(sX);
            view.setScaleY(sY);
            view.setTranslationY(ty);
            view.setAlpha(alpha);
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator anim) {
                // Only alpha is pinned here, so the view keeps its shrunk scale and its offset
                // after the collapse ends.
                view.setAlpha(0f);
            }
        });
        a.start();
    }
}
