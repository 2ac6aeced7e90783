/*
 * Paints a fixed backdrop: a solid dark fill, then one radial-gradient circle per BLOBS row, with
 * each circle's position and size scaled to the view's current width and height.
 */
package com.kt.beauty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

public class AuroraView extends View {
    /**
     * Each row holds an ARGB color, center x and y as percentages of width and height, and a
     * radius as a percentage of the shorter side; for a 1080 by 1920 view the first row gives
     * center (216, 230.4) and radius 734.4.
     */
    private static final int[][] BLOBS = {
        {0xFF1E5FA8, 20, 12, 68,  9, 0},
        {0xFF7B2FA8, 82, 22, 58,  7, 120},
        {0xFF0F7A8A, 45, 78, 72,  8, 240},
        {0xFFA83A6B, 88, 88, 54,  6, 330},
    };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;

    public AuroraView(Context context) {
        super(context);
        startTime = SystemClock.uptimeMillis();
        setWillNotDraw(false);
    }

    @Override protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;

        // 纯色底
        paint.setShader(null);
        paint.setColor(0xFF05070C);
        canvas.drawRect(0, 0, w, h, paint);

        // 每个光斑：颜色、中心 x/y（百分比）、半径（占短边百分比）
        for (int[] b : BLOBS) {
            float cx = w * (b[1] / 100f);
            float cy = h * (b[2] / 100f);
            float r  = Math.min(w, h) * (b[3] / 100f);
            int   col = b[0];
            // The gradient keeps the color's RGB but sets its own alpha, going from faint at the
            // center to fainter at mid-radius to transparent at the edge; the radius is at least 1
            // because RadialGradient rejects radii that are not positive.
            paint.setShader(new RadialGradient(cx, cy, Math.max(1f, r),
                new int[]{ (col & 0xFFFFFF) | 0x3D000000,
                           (col & 0xFFFFFF) | 0x12000000,
                           0 },
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, r, paint);
        }
        paint.setShader(null);
    }
}
