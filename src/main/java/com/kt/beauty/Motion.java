/*
 * Holds the spring curves that the cards animate with and the touch ripple. Each curve is a damped
 * spring over the animation's own time, from 0 to 1: the spatial ones overshoot a little and settle,
 * the fast one soonest and the slow one last; the effects one is critically damped, so it never
 * overshoots. Every curve answers exactly 1 at the end, so animators stop at their target values.
 */
package com.kt.beauty;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.Interpolator;

public final class Motion {

    private Motion() {}

    // ===== 弹簧曲线（阻尼比, 角频率） =====
    public static final Interpolator SP_FAST_EFFECTS    = spring(1f, 12f);
    public static final Interpolator SP_FAST_SPATIAL    = spring(0.8f, 16f);
    public static final Interpolator SP_DEFAULT_SPATIAL = spring(0.8f, 12f);
    public static final Interpolator SP_SLOW_SPATIAL    = spring(0.8f, 9f);

    /**
     * A spring released from 0 toward 1; with zeta below 1 it swings past 1 and settles back.
     */
    private static Interpolator spring(final float zeta, final float omega) {
        return t -> {
            if (t >= 1f) return 1f;
            double decay = Math.exp(-zeta * omega * t);
            if (zeta >= 1f) return (float) (1 - decay * (1 + omega * t));
            double wd = omega * Math.sqrt(1 - zeta * zeta);
            return (float) (1 - decay * (Math.cos(wd * t) + zeta * omega / wd * Math.sin(wd * t)));
        };
    }

    /**
     * 涟漪：在 v 的覆盖层上，从 (x, y)（v 自身坐标）长出一个该颜色的圆，铺满 v 的同时淡出，结束后移除。
     */
    public static void splash(final View v, final float x, final float y, int color) {
        if (v == null) return;
        final GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        dot.setAlpha(0);
        // The radius ends at the farthest corner, so the ripple covers the whole view.
        final float maxR = (float) Math.hypot(Math.max(x, v.getWidth() - x), Math.max(y, v.getHeight() - y));
        v.getOverlay().add(dot);

        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(DesignTokens.DUR_IN);
        a.setInterpolator(SP_FAST_EFFECTS);
        a.addUpdateListener(anim -> {
            float f = (float) anim.getAnimatedValue();
            int r = (int) (maxR * f);
            dot.setBounds((int) x - r, (int) y - r, (int) x + r, (int) y + r);
            dot.setAlpha((int) (0x60 * (1f - f)));
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator anim) {
                v.getOverlay().remove(dot);
            }
        });
        a.start();
    }
}
