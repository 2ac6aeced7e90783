/*
 * The app's start: an aurora backdrop under the home glass card, which morphs in from a small card
 * and reveals its panes. The header shows the library total and a 刷新 card; a keyword field and
 * one tab per SkinRepo.TOP choose what the list shows, and a tab opens the explore menu of its
 * subcategories. A tap on a listed skin writes it into the config; a long press writes its set.
 */
package com.kt.beauty;

import static com.kt.beauty.DesignTokens.*;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Directory passed to both ConfigEditor.load and ConfigEditor.save in apply, so a skin is
     * written back to the same place its config was read from.
     */
    private static final String CFG_DIR = "/sdcard/千矢/";

    /**
     * The aurora is added first, so it draws beneath everything else. The home card comes next,
     * and an open explore menu is added last, so the menu draws on top of home.
     */
    private FrameLayout root;
    /**
     * menu is non-null only while an explore menu is open. openMenu returns early when it is set,
     * and onBackPressed checks it to decide whether to close the menu or leave.
     */
    private GlassCard home, listCard, menu;
    /**
     * The tab the open menu grew from. closeMenu reads its size so the menu collapses back toward
     * the same size that expand started from.
     */
    private View menuTab;
    /**
     * The column of result cards inside the list card's ScrollView. fillList empties it and
     * rebuilds it on every run.
     */
    private LinearLayout rows;
    private TextView totalView;
    private EditText keyword;
    /**
     * Holds one count label per SkinRepo.TOP entry, added in the same order as TOP, so
     * refreshCounts can index both with the same i.
     */
    private final List<TextView> tabCounts = new ArrayList<TextView>();
    /**
     * The filter that fillList passes to search. It starts at the first top category with sub
     * null, which is also what the 全部 row of a menu sets.
     */
    private String top = SkinRepo.TOP[0], sub = null;
    /**
     * A single Runnable instance is kept so that showList's removeCallbacks matches the fill
     * already queued. A fresh lambda on each call would not cancel the earlier one.
     */
    private final Runnable fill = this::fillList;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Runs before refreshCounts and fillList make their first SkinRepo.get calls further down.
        SkinRepo.initCtx(this);
        root = new FrameLayout(this);
        root.addView(new AuroraView(this), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Every GlassCard made through pane lands here in creation order: refresh, the keyword
        // field, one per tab, then the list card. The last loop reveals them in that order.
        List<GlassCard> panes = new ArrayList<GlassCard>();
        LinearLayout col = box(LinearLayout.VERTICAL);

        // 头部：皮肤总数 + 刷新
        LinearLayout head = box(LinearLayout.HORIZONTAL);
        LinearLayout title = box(LinearLayout.VERTICAL);
        title.addView(GlassCard.text(this, "皮肤库", FS_SUB, FG2, false));
        totalView = GlassCard.text(this, "", FS_HERO, FG, true);
        title.addView(totalView);
        // A weight of 1 with width 0 lets the title take all the spare width, which pushes the
        // refresh card to the row's end.
        head.addView(title, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        GlassCard refresh = pane(panes, SP3);
        refresh.addView(GlassCard.text(this, "刷新", FS_BODY, ACCENT, true));
        // Reloads the library, then updates the header and tab counts, then refills the list
        // through showList's fade so the rows match the reloaded data.
        refresh.setOnClickListener(v -> { SkinRepo.reload(); refreshCounts(); showList(); });
        head.addView(refresh);
        col.addView(head);

        // 关键词
        keyword = new EditText(this);
        keyword.setSingleLine(true);
        keyword.setHint("关键词（空格分隔）");
        keyword.setTextSize(FS_BODY);
        keyword.setTextColor(FG);
        keyword.setHintTextColor(FG2);
        keyword.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            // Every edit calls showList, which cancels any fill still pending. A burst of typing
            // therefore fills the list once, DUR_OUT after the last keystroke.
            @Override public void afterTextChanged(Editable s) { showList(); }
        });
        GlassCard field = pane(panes, SP1);
        field.addView(keyword);
        col.addView(field, spaced(WRAP_CONTENT, 0f));

        // 大类 tab
        LinearLayout tabs = box(LinearLayout.HORIZONTAL);
        for (final String t : SkinRepo.TOP) {
            final GlassCard tab = pane(panes, SP2);
            LinearLayout tl = box(LinearLayout.VERTICAL);
            tl.addView(GlassCard.text(this, t, FS_BODY, FG, true));
            TextView n = GlassCard.text(this, "", FS_SUB, FG2, false);
            tabCounts.add(n);
            tl.addView(n);
            tab.addView(tl);
            // The tab is captured so the menu's expand and collapse can use its size.
            tab.setOnClickListener(v -> openMenu(t, tab));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f);
            // Every tab except the last gets an SP2 gap at its end, so the row of tabs ends flush
            // with the column.
            lp.setMarginEnd(t.equals(SkinRepo.TOP[SkinRepo.TOP.length - 1]) ? 0 : dp(SP2));
            tabs.addView(tab, lp);
        }
        col.addView(tabs, spaced(WRAP_CONTENT, 0f));

        // 结果列表
        listCard = pane(panes, SP2);
        ScrollView sv = new ScrollView(this);
        rows = box(LinearLayout.VERTICAL);
        sv.addView(rows);
        listCard.addView(sv);
        // A height of 0 with weight 1 gives the list card whatever height is left after the
        // header, field and tabs.
        col.addView(listCard, spaced(0, 1f));

        home = new GlassCard(this, R_SHELL).pad(dp(SP4));
        home.addView(col);
        // These are called directly rather than through showList, so the first frame already has
        // counts and rows without waiting DUR_OUT.
        refreshCounts();
        fillList();
        setContentView(root);

        // 入场：小卡片变形到 Home 位置，再逐块显出内容
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, with a 1080 px wide screen and dp(EDGE) = 48, w = 1080 − 96 = 984. h is the
        // fraction HOME_MAX_H_RATIO of the screen height.
        int w = dm.widthPixels - 2 * dp(EDGE), h = (int) (dm.heightPixels * HOME_MAX_H_RATIO);
        // The target is inset by EDGE on left and right and centred vertically. Its top is
        // (heightPixels − h) / 2.
        Rect to = new Rect(dp(EDGE), (dm.heightPixels - h) / 2, dp(EDGE) + w, (dm.heightPixels + h) / 2);
        // The start rect is a third of w wide and a fifth of h tall, centred on the target. With w
        // = 984 and h = 1500 it spans 164 px each side of centre horizontally and 150 px
        // vertically, giving 328×300.
        Rect from = new Rect(to.centerX() - w / 6, to.centerY() - h / 10, to.centerX() + w / 6, to.centerY() + h / 10);
        // FrameLayout params carry only size, so the position is set through setX and setY. morph
        // then grows both the size and the position to match the target.
        root.addView(home, new FrameLayout.LayoutParams(from.width(), from.height()));
        home.setX(from.left);
        home.setY(from.top);
        GlassCard.morph(home, from, to, R_CARD, R_SHELL, 0f, (int) DUR_IN, 0);
        home.revealContent(0);
        // Pane i starts revealing at DUR_OUT + i·STAGGER_PANE, so the panes appear one after
        // another in the order pane created them.
        for (int i = 0; i < panes.size(); i++) panes.get(i).revealContent((int) (DUR_OUT + i * STAGGER_PANE));
    }

    @Override public void onBackPressed() {
        if (menu != null) closeMenu(); else super.onBackPressed();
    }

    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5, which
     * casts to 28.
     */
    private int dp(float v) { return (int) (v * getResources().getDisplayMetrics().density + 0.5f); }

    private LinearLayout box(int orientation) {
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(orientation);
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    /**
     * Registering the card in panes is what gets it revealed in onCreate's staggered loop.
     */
    private GlassCard pane(List<GlassCard> panes, int padDp) {
        GlassCard c = new GlassCard(this, R_CARD).pad(dp(padDp));
        panes.add(c);
        return c;
    }

    private LinearLayout.LayoutParams spaced(int h, float weight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, h, weight);
        lp.topMargin = dp(SP3);
        return lp;
    }

    /**
     * Relies on tabCounts holding exactly one label per TOP entry in TOP order. It runs at start
     * and after every reload.
     */
    private void refreshCounts() {
        SkinRepo repo = SkinRepo.get();
        totalView.setText(String.valueOf(repo.total()));
        for (int i = 0; i < SkinRepo.TOP.length; i++) tabCounts.get(i).setText(String.valueOf(repo.totalOf(SkinRepo.TOP[i])));
    }

    // ================= 探索菜单 =================
    private void openMenu(final String t, final View tab) {
        // A tab tapped while a menu is open does nothing.
        if (menu != null) return;
        SkinRepo repo = SkinRepo.get();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The smaller of the two height limits, minus the menu card's SP3 padding at top and
        // bottom. For example, min(1200, 1500) − 2·36 = 1128 px.
        final int cap = Math.min((int) (dm.heightPixels * MENU_MAX_H_RATIO), dp(MENU_MAX_H_DP)) - 2 * dp(SP3);
        LinearLayout list = box(LinearLayout.VERTICAL);
        // The 全部 row sets sub to null and shows the whole category's total.
        list.addView(menuRow(t, null, "全部", repo.totalOf(t)));
        for (String s : repo.subsOf(t)) list.addView(menuRow(t, s, s, repo.count(t, s)));
        ScrollView sv = new ScrollView(this) {
            @Override protected void onMeasure(int ws, int hs) {
                // The parent's height spec is replaced with AT_MOST cap. A short list wraps its
                // content, while a long one scrolls within cap.
                super.onMeasure(ws, MeasureSpec.makeMeasureSpec(cap, MeasureSpec.AT_MOST));
            }
        };
        sv.addView(list);
        final GlassCard m = new GlassCard(this, R_CARD).pad(dp(SP3));
        m.addView(sv);
        // The menu stays invisible until expand runs, so it is not shown at full size for a frame
        // before its size is known.
        m.setAlpha(0f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER);
        lp.leftMargin = lp.rightMargin = 2 * dp(EDGE);
        root.addView(m, lp);
        // menu is set before the animation starts, so a repeat tap or a back press during the
        // expand already sees an open menu.
        menu = m;
        menuTab = tab;
        // The menu has no width or height until its first layout. Posting the call waits for that
        // layout, so expand gets real sizes and starts from the tab's size.
        m.post(() -> ExploreAnim.expand(m, tab.getWidth(), tab.getHeight(), m.getWidth(), m.getHeight()));
    }

    private View menuRow(final String t, final String s, String label, int count) {
        LinearLayout r = box(LinearLayout.HORIZONTAL);
        r.setPadding(dp(SP2), dp(SP3), dp(SP2), dp(SP3));
        r.addView(GlassCard.text(this, label, FS_BODY, FG, false), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        r.addView(GlassCard.text(this, String.valueOf(count), FS_SUB, FG2, false));
        // Choosing a row sets the filter, closes the menu, and refills the list through the fade.
        r.setOnClickListener(v -> { top = t; sub = s; closeMenu(); showList(); });
        return r;
    }

    /**
     * Expects an open menu. menu is cleared at once, so openMenu can run again while the old card
     * is still collapsing. The old card is removed from root only after ExploreAnim.DUR_OUT.
     */
    private void closeMenu() {
        final GlassCard m = menu;
        menu = null;
        ExploreAnim.collapse(m, menuTab.getWidth(), menuTab.getHeight(), m.getWidth(), m.getHeight());
        m.postDelayed(() -> root.removeView(m), ExploreAnim.DUR_OUT);
    }

    // ================= 结果列表 =================
    private void showList() {
        // Fades the current rows out, drops any fill already queued, and schedules one fill after
        // DUR_OUT, so the new rows appear only after the fade has finished.
        listCard.hideContent();
        listCard.removeCallbacks(fill);
        listCard.postDelayed(fill, DUR_OUT);
    }

    private void fillList() {
        rows.removeAllViews();
        // Reads the keyword text at the moment the fill runs, not when it was queued.
        List<SkinRepo.Item> items = SkinRepo.get().search(keyword.getText().toString(), top, sub);
        for (int i = 0; i < items.size(); i++) {
            final SkinRepo.Item it = items.get(i);
            final GlassCard r = new GlassCard(this, R_CARD).pad(dp(SP3));
            LinearLayout l = box(LinearLayout.HORIZONTAL);
            l.addView(GlassCard.text(this, it.name, FS_BODY, FG, false), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
            l.addView(GlassCard.text(this, it.id, FS_SUB, FG2, false));
            r.addView(l);
            // On touch down, a ripple in ACCENT grows from the touch point.
            r.press((v, down, x, y) -> { if (down) r.splash(x, y, ACCENT); });
            r.setOnClickListener(v -> apply(it, false));
            // Returning true consumes the long press, so no click, and no single-item write,
            // follows it.
            r.setOnLongClickListener(v -> { apply(it, true); return true; });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            lp.bottomMargin = dp(SP2);
            rows.addView(r, lp);
            // Row i starts revealing after i·STAGGER_ITEM, so the rows appear top to bottom.
            r.revealContent((int) (i * STAGGER_ITEM));
        }
        // Brings back the list card's content that showList hid.
        listCard.revealContent(0);
    }

    /** 单件或同款写入软件配置文件；6 位 400 段脸部 id 由 setFaceBoth 同时写两份配置 */
    private void apply(SkinRepo.Item it, boolean set) {
        ConfigEditor ed = new ConfigEditor();
        String msg = "配置文件读取失败";
        // Every branch needs a loaded config. When the file is missing, even a face id gets the
        // read-failure toast.
        if (ed.load(CFG_DIR)) {
            boolean ok;
            // With &&, save runs only when the change was applied. setFaceBoth writes the files
            // itself, so its branch has no save. Gun items go in under 枪械皮肤. For example, 400123
            // (six digits, prefix 400) takes the face branch, while 4001234 (seven digits) goes
            // through apply with its own category.
            if (set) ok = ed.applySet(SkinRepo.get().siblingsOf(it.name)) && ed.save(CFG_DIR);
            else if (it.id.length() == 6 && it.id.startsWith("400")) ok = ConfigEditor.setFaceBoth(this, it.id);
            else ok = ed.apply("枪械".equals(it.parent) ? "枪械皮肤" : it.cat, it.id) && ed.save(CFG_DIR);
            // The toast reports the tapped item's name, even when a long press wrote its whole
            // set.
            msg = (ok ? "已保存：" : "未能应用：") + it.name;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
