/*
 * Runs the whole activity on the files from Device.write. settle advances three seconds, so the
 * entry morph, the staggered reveals, the delayed list fills and menu removal all finish. Helpers
 * walk the view tree parents first: texts joins every label in that order, and target finds the
 * first label with a given text and climbs to its clickable card.
 */
package com.kt.beauty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private View screen;

    @Before public void start() throws Exception {
        Device.write();
        screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        settle();
    }

    private static void settle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); }

    /** Every view on the screen, parents before children. */
    private static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Every label on the screen, in order, joined by '|'. */
    private String texts() {
        StringBuilder sb = new StringBuilder();
        for (View v : views(screen, new ArrayList<>()))
            if (v instanceof TextView && !(v instanceof EditText)) sb.append(((TextView) v).getText()).append('|');
        return sb.toString();
    }

    /** The clickable view that holds the text. */
    private View target(String text) {
        View v = null;
        for (View c : views(screen, new ArrayList<>()))
            if (v == null && c instanceof TextView && !(c instanceof EditText) && text.equals(((TextView) c).getText().toString())) v = c;
        assertNotNull(text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }

    private void tap(String text) { target(text).performClick(); settle(); }

    @Test public void startShowsTotalAndOneTabPerTopAndRefreshRecounts() throws Exception {
        // The total is 14, and the tab counts 4, 6, 2 and 2 add up to it. The first row is the
        // first gun, since top starts at the first tab.
        assertTrue(texts(), texts().startsWith("皮肤库|14|刷新|枪械|4|人物|6|装备|2|红装|2|M416-冰霜|101001001|"));
        Device.put("皮肤数据.txt", "风暴上衣;403001\n");
        tap("刷新");
        // After the library is rewritten to one line, refresh recounts to 1, with only 人物
        // non-zero.
        assertTrue(texts(), texts().startsWith("皮肤库|1|刷新|枪械|0|人物|1|装备|0|红装|0|"));
    }

    @Test public void tabOpensMenuAndChoosingListsItsItems() {
        tap("人物");
        // The menu is added to root last, so its rows end the walk.
        assertTrue(texts(), texts().endsWith("|全部|6|发型|1|上衣|2|下装|1|鞋袜|1|其他|1|"));
        tap("上衣");
        // Only 403009 is listed for 风暴上衣, the larger of its two ids. The menu is gone once settle
        // has passed the collapse.
        assertTrue(texts(), texts().endsWith("|红装|2|风暴上衣|403009|"));
    }

    @Test public void keywordNarrowsTheList() {
        // setText fires afterTextChanged, which calls showList. The lowercase "m416" still
        // matches.
        for (View v : views(screen, new ArrayList<>())) if (v instanceof EditText) ((EditText) v).setText("m416 冰霜");
        settle();
        assertTrue(texts(), texts().endsWith("|红装|2|M416-冰霜|101001001|"));
    }

    @Test public void tapWritesTheSkinAndFaceIdsGoToBothConfigs() throws Exception {
        tap("人物");
        tap("全部");
        tap("风暴上衣");
        assertEquals("已保存：风暴上衣", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.read("软件配置文件.cfg").contains("衣服=403009;"));
        // 400123 is six digits with prefix 400, so it goes through setFaceBoth and reaches both
        // files.
        tap("标准脸");
        assertTrue(Device.read("配置文件.cfg").contains("脸部=400123;"));
        assertTrue(Device.read("软件配置文件.cfg").contains("脸部=400123;"));
    }

    @Test public void longPressWritesTheMatchingSet() throws Exception {
        tap("红装");
        tap("全部");
        // A long press on one 剑灵 item writes the whole set: face, effects and the 双生切换 section.
        target("剑灵裤子").performLongClick();
        assertEquals("已保存：剑灵裤子", ShadowToast.getTextOfLatestToast());
        String cfg = Device.read("软件配置文件.cfg");
        assertTrue(cfg, cfg.contains("脸部=400985;") && cfg.contains("冲刺=6604001;") && cfg.contains("[双生切换]{\n#AUTO\n皮肤列表=403500,404500;\n}"));
    }

    @Test public void missingConfigIsToldAndNothingWritten() {
        File cfg = new File(Device.DIR + "软件配置文件.cfg");
        cfg.delete();
        tap("M416-冰霜");
        assertEquals("配置文件读取失败", ShadowToast.getTextOfLatestToast());
        // A failed load ends with the read-failure toast, and no config file is created.
        assertFalse(cfg.exists());
    }
}
