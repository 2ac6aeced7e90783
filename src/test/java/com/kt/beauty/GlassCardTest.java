/*
 * Tests GlassCard and ExploreAnim on the main looper. Each test starts an action, then settle runs
 * two seconds of pending posts and animations, and the test checks the final state: where children
 * go, the press scale and callbacks, the morph's end rect and corner radius, content alpha after
 * reveal and hide, and the explore expand and collapse.
 */
package com.kt.beauty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlassCardTest {
    private final GlassCard card = new GlassCard(RuntimeEnvironment.getApplication(), DesignTokens.R_CARD);

    private static void settle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    private static MotionEvent touch(int action) {
        long t = SystemClock.uptimeMillis();
        // Both events sit at (10, 20), so the press listener must report those coordinates for
        // down and up.
        return MotionEvent.obtain(t, t, action, 10f, 20f, 0);
    }

    @Test public void childLandsInContent() {
        View child = new View(card.getContext());
        card.addView(child);
        // An added child goes into content, and the card itself keeps a single direct child.
        assertSame(card.content, child.getParent());
        assertEquals(1, card.getChildCount());
    }

    @Test public void pressShrinksAndReportsThenReleaseRestores() {
        List<String> seen = new ArrayList<>();
        card.press((v, down, x, y) -> seen.add(down + "@" + x + "," + y));
        card.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        settle();
        assertEquals(0.96f, card.getScaleX(), 0.001f);
        card.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        settle();
        assertEquals(1f, card.getScaleX(), 0.001f);
        assertEquals(List.of("true@10.0,20.0", "false@10.0,20.0"), seen);
    }

    @Test public void morphEndsAtTargetRectAndRadius() {
        FrameLayout parent = new FrameLayout(card.getContext());
        parent.addView(card, new FrameLayout.LayoutParams(10, 10));
        // Morphs from 10×10 at the origin to a 200×100 rect at (30, 40), with the corner radius
        // going from 4 to 26 dp.
        GlassCard.morph(card, new Rect(0, 0, 10, 10), new Rect(30, 40, 230, 140), 4f, 26f, 0f, 300, 0);
        settle();
        assertEquals(200, card.getLayoutParams().width);
        assertEquals(100, card.getLayoutParams().height);
        assertEquals(30f, card.getX(), 0.01f);
        assertEquals(40f, card.getY(), 0.01f);
        // Laying the card out gives the outline provider a size. The radius is compared in pixels:
        // 26 dp times density.
        card.layout(30, 40, 230, 140);
        Outline o = new Outline();
        card.getOutlineProvider().getOutline(card, o);
        assertEquals(26f * card.getResources().getDisplayMetrics().density, o.getRadius(), 0.01f);
    }

    @Test public void contentRevealsAndHides() {
        card.revealContent(0);
        // revealContent(0) sets alpha to 0 immediately, before animating it up to 1.
        assertEquals(0f, card.content.getAlpha(), 0f);
        settle();
        assertEquals(1f, card.content.getAlpha(), 0.001f);
        card.hideContent();
        settle();
        assertEquals(0f, card.content.getAlpha(), 0.001f);
    }

    @Test public void exploreExpandEndsWholeAndCollapseFades() {
        View v = new View(card.getContext());
        ExploreAnim.expand(v, 60, 40, 600, 800);
        settle();
        assertEquals(1f, v.getScaleX(), 0f);
        assertEquals(1f, v.getAlpha(), 0f);
        ExploreAnim.collapse(v, 60, 40, 600, 800);
        settle();
        assertEquals(0f, v.getAlpha(), 0f);
        assertTrue(v.getScaleX() < 0.2f);
    }
}
