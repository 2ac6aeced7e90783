/*
 * Builds a rounded card that paints its own translucent gradient base, top highlight and thin
 * border beneath its children. Views added from outside are routed by the addView override into an
 * inner content frame. A touch shrinks the card to 96% on press and restores it on release, and
 * each press and release is reported to an optional listener. Static helpers animate a view
 * between two rectangles and build text labels, while instance methods fade the content in or out.
 */
package com.kt.beauty;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 玻璃卡片容器。
 * <p>外部添加的子视图转发到内部 content；按压自带缩放。</p>
 */
public class GlassCard extends FrameLayout {

    // 子视图委托给 content
    public final LiquidGlassView glass;
    public final FrameLayout content;
    /**
     * The corner radius in dp; it is multiplied by display density when the outline and the
     * background are built.
     */
    private float radiusDp;
    private OnPressListener pressListener;

    // 卡片底层玻璃铺盘与描边的画笔
    private final Paint bgP = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgStrokeP = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bgRect = new RectF();

    /**
     * Receives the card, whether the finger went down, and the touch coordinates in the card's own
     * space; down is false for both release and cancel.
     */
    public interface OnPressListener {
        void onPress(View v, boolean down, float x, float y);
    }

    public GlassCard(Context c, float radiusDp) {
        super(c);
        this.radiusDp = radiusDp;
        // 让 FrameLayout 自绘，便于在 dispatchDraw 中叠加半透明玻璃铺盘
        setWillNotDraw(false);

        this.glass = null;

        // Assigned before the super.addView call below, because that call reaches the addView
        // override, which needs content set in order to send content itself to the card.
        content = new FrameLayout(c);
        content.setClipChildren(true);
        // 内容层不拦截触摸，让点击事件冒泡到外层 GlassCard 自身
        content.setClickable(false);
        // 内容区填满父级
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.addView(content, lp);

        setClipChildren(false);
        setClipToOutline(false);
        try {
            // The outline reads the current radiusDp, so invalidateOutline picks up a changed
            // radius; because clipping to the outline is off, it shapes the shadow rather than
            // clipping children.
            setOutlineProvider(new ViewOutlineProvider() {
                @Override public void getOutline(View view, Outline outline) {
                    float r = GlassCard.this.radiusDp * GlassCard.this.getResources().getDisplayMetrics().density;
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), r);
                }
            });
        } catch (Exception ignored) {}

        setClickable(true);
        setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    animate().scaleX(0.96f).scaleY(0.96f)
                            .setDuration(90).setInterpolator(Motion.SP_FAST_EFFECTS).start();
                    if (pressListener != null)
                        pressListener.onPress(this, true, event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    animate().scaleX(1f).scaleY(1f)
                            .setDuration(420).setInterpolator(Motion.SP_FAST_SPATIAL).start();
                    if (pressListener != null)
                        pressListener.onPress(this, false, event.getX(), event.getY());
                    break;
            }
            // Returning false lets the event go on to onTouchEvent, so the card's own click
            // handling still runs.
            return false;
        });
    }

    /** 拦截 addView，把外部子视图转发到 content */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Any other child goes into content with its params but without its index; content itself
        // goes to the card.
        if (child != glass && content != null && child != content) {
            content.addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public GlassCard press(OnPressListener l) { this.pressListener = l; return this; }
    public GlassCard pad(int l, int t, int r, int b) { if (content != null) content.setPadding(l, t, r, b); return this; }
    public GlassCard pad(int dp) { if (content != null) content.setPadding(dp, dp, dp, dp); return this; }

    /** 在指定位置弹出涟漪 */
    public void splash(float x, float y, int color) {
        Motion.splash(this, x, y, color);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            animate().scaleX(0.96f).scaleY(0.96f).setDuration(90).setInterpolator(Motion.SP_FAST_EFFECTS).start();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            animate().scaleX(1f).scaleY(1f).setDuration(420).setInterpolator(Motion.SP_FAST_SPATIAL).start();
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 在子视图之下绘制圆角玻璃铺盘、顶部高光与描边
        int w = getWidth(), h = getHeight();
        if (w > 0 && h > 0) {
            float density = getResources().getDisplayMetrics().density;
            // The radius is capped at half the shorter side; for example, 22 dp at density 3 is 66
            // px, but a card 100 px tall gets 50.
            float rPx = Math.min(radiusDp * density, Math.min(w, h) / 2f);
            bgRect.set(0, 0, w, h);
            
            // 竖直渐变的深色半透明基底
            bgP.setShader(new LinearGradient(0, 0, 0, h,
                    new int[]{0xB3182230, 0xA8101722, 0xB30C1219},
                    null, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(bgRect, rPx, rPx, bgP);
            bgP.setShader(null);
            
            // 绘制内侧上方高光（Specular Highlight / Edge Light），让边缘发亮
            Paint specP = new Paint(Paint.ANTI_ALIAS_FLAG);
            specP.setShader(new LinearGradient(0, 0, 0, h * 0.45f,
                    new int[]{0x1FFFFFFF, 0x00FFFFFF}, null,
                    Shader.TileMode.CLAMP));
            canvas.drawRoundRect(bgRect, rPx, rPx, specP);
            
            // 绘制极细的高光边框
            float sw = Math.max(1f, density);
            bgStrokeP.setStyle(Paint.Style.STROKE);
            bgStrokeP.setStrokeWidth(sw);
            bgStrokeP.setColor(0x33FFFFFF); // 微白高光描边
            float inset = sw / 2f;
            RectF strokeRect = new RectF(inset, inset, w - inset, h - inset);
            canvas.drawRoundRect(strokeRect, Math.max(0, rPx - inset), Math.max(0, rPx - inset), bgStrokeP);
        }
        // Children draw last, so they sit above the base, the highlight and the border.
        super.dispatchDraw(canvas);
    }

    // ================= 形态转变动画 (Morphing) =================
    public static void morph(
            final View cardView,
            final Rect fromRect,
            final Rect toRect,
            final float fromRadius,
            final float toRadius,
            final float fromBlur, // 未使用
            final int duration,
            final int delay) {
        if (cardView == null || fromRect == null || toRect == null) return;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setInterpolator(Motion.SP_SLOW_SPATIAL);
        // Each frame moves width, height, left and top linearly between the two rectangles and the
        // radius between the two values; the size goes through layout params, so every frame
        // requests a layout.
        animator.addUpdateListener(anim -> {
            float fraction = (float) anim.getAnimatedValue();

            // 1. 位置与尺寸平滑插值
            ViewGroup.LayoutParams p = cardView.getLayoutParams();
            if (p != null) {
                p.width = (int) (fromRect.width() + (toRect.width() - fromRect.width()) * fraction);
                p.height = (int) (fromRect.height() + (toRect.height() - fromRect.height()) * fraction);
                cardView.setLayoutParams(p);
            }
            // setX and setY set the absolute position within the parent, so both rectangles are
            // read as parent coordinates.
            cardView.setX(fromRect.left + (toRect.left - fromRect.left) * fraction);
            cardView.setY(fromRect.top + (toRect.top - fromRect.top) * fraction);

            // 2. 圆角平滑插值
            float rr = fromRadius + (toRadius - fromRadius) * fraction;
            // Only GlassCard targets get the radius change; for any other view, only the outline
            // is refreshed.
            if (cardView instanceof GlassCard) {
                ((GlassCard) cardView).setRadius(rr);
            }

            // 3. 刷新轮廓
            cardView.invalidateOutline();
        });
        animator.start();
    }

    /**
     * Both the outline and the background read radiusDp, so both are refreshed here.
     */
    public void setRadius(float r) {
        this.radiusDp = r;
        invalidateOutline();
        invalidate();
    }

    // ================= 内容显隐动画 =================
    public void revealContent(int delay) {
        // The starting values are set before animating, so each call restarts from alpha 0 and 96%
        // scale.
        content.setAlpha(0f);
        content.setScaleX(0.96f);
        content.setScaleY(0.96f);
        content.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(delay)
                .setDuration(475)
                .setInterpolator(Motion.SP_DEFAULT_SPATIAL)
                .start();
    }

    public void hideContent() {
        content.animate()
                .alpha(0f)
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setStartDelay(0)
                .setDuration(149)
                .setInterpolator(Motion.SP_FAST_EFFECTS)
                .start();
    }

    /**
     * setTextSize with one argument uses sp; bold switches to the default bold typeface.
     */
    public static TextView text(Context c, String s, float sp, int color, boolean bold) {
        TextView t = new TextView(c);
        t.setText(s); t.setTextSize(sp); t.setTextColor(color);
        if (bold) t.setTypeface(null, android.graphics.Typeface.BOLD);
        t.setGravity(Gravity.CENTER_VERTICAL);
        return t;
    }
}
