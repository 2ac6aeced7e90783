/*
 * Builds the activity at the configured phone size and density, then idles three seconds so the
 * entry morph and staggered reveals are finished before the screen is drawn. NATIVE graphics mode
 * makes the drawing produce real pixels.
 */
package com.kt.beauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): runs MainActivity at a phone size and writes a PNG of its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class StartApp {
    @Test public void start() throws Exception {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View screen = a.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so the whole screen fits in it.
        Bitmap bm = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bm));
        File out = new File("target/start.png").getAbsoluteFile();
        // PNG is lossless, so the quality of 100 has no effect on the output.
        try (FileOutputStream o = new FileOutputStream(out)) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("Screen: " + out);
    }
}
