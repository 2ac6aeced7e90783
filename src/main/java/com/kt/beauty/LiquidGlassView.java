/*
 * The type of GlassCard's glass field, which is always null: the card paints its own glass base in
 * dispatchDraw, and nothing creates this view. It holds only the constructor that a View needs.
 */
package com.kt.beauty;

import android.content.Context;
import android.view.View;

public class LiquidGlassView extends View {
    public LiquidGlassView(Context c) { super(c); }
}
