/*
 * Parses a text file of name;id lines into a tree of top category, subcategory and item lists, and
 * answers count, keyword search and same-style lookups over it. load seeds every top and
 * subcategory from SUB, then sends each valid line through classify, which picks a [top, sub] pair
 * from the id's length and first three digits and falls back to keywords in the name; any pair
 * missing from the seeded tree is dropped. One shared instance is built lazily by get and replaced
 * by reload. search filters, dedupes by name and puts items with a known preview first, using an
 * image-name set filled once on first use; the assets index is read only if initCtx ran before
 * that first search.
 */
package com.kt.beauty;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 皮肤库：读取 千矢/皮肤数据.txt -> 三级分类树（大类 -> 小类 -> item 列表）。
 */
public final class SkinRepo {

    /**
     * Each line is expected as name;id in UTF-8; if the file is absent, load returns a tree
     * holding only empty subcategories.
     */
    public static final String SRC = "/sdcard/千矢/皮肤数据.txt";

    /** 三级树：大类 -> (小类 -> items) */
    public final Map<String, Map<String, List<Item>>> tree = new LinkedHashMap<String, Map<String, List<Item>>>();

    /**
     * parent holds the top category and cat the subcategory that classify chose, so they always
     * name the list the item sits in.
     */
    public static class Item {
        public String name, id, parent, cat;
        Item(String n, String i, String p, String c) { name = n; id = i; parent = p; cat = c; }
    }

    // 大类顶部 tab
    public static final String[] TOP = {"枪械", "人物", "装备", "红装"};
    private static final String[] HIDDEN_TOP = {"_part", "_fx"};

    /**
     * Same keys, in the same order, that load puts into tree from SUB.
     */
    public static String[] ALL_TOP = {"枪械","人物","装备","红装","_part","_fx"};

    /**
     * Each row gives a top category and its subcategories joined by '|'; load creates an empty
     * list for each, and classify results naming any other pair are discarded.
     */
    private static final String[][] SUB = {   // 所有可识别小分类（含隐藏大类）
        {"枪械", "步枪|冲锋枪|狙击枪|霰弹枪|机枪|手枪|近战|投掷物|其他"},
        {"人物", "发型|头饰|面部|上衣|下装|鞋袜|套装|角色|其他"},
        {"装备", "背包|头盔|其他"},
        {"红装", "神装"},
        {"_part", "配件"},
        {"_fx", "特效"},
    };

    /**
     * Builds the instance on first call only; the class-level lock keeps two threads from loading
     * the file twice.
     */
    public static synchronized SkinRepo get() { if (INSTANCE == null) INSTANCE = load(); return INSTANCE; }

    private static SkinRepo INSTANCE;
    /**
     * Replaces the shared instance; callers still holding the old one keep seeing the old tree.
     */
    public static synchronized void reload() { INSTANCE = load(); }

    private static android.content.Context APP_CTX = null;
    private static java.util.Set<String> IMG_CACHE = null;

    /**
     * A read or decode failure mid-file stops parsing silently, so the repo keeps whatever lines
     * were added before it.
     */
    private static SkinRepo load() {
        SkinRepo repo = new SkinRepo();
        for (String[] tm : SUB) {
            Map<String, List<Item>> m = new LinkedHashMap<String, List<Item>>();
            // LinkedHashMap keeps the SUB order, which subsOf and search then follow.
            for (String s : tm[1].split("\\|")) m.put(s, new ArrayList<Item>());
            repo.tree.put(tm[0], m);
        }
        java.io.File f = new java.io.File(SRC);
        if (!f.exists()) return repo;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                // Splitting at the last ';' lets the name itself contain semicolons, e.g.
                // "a;b;10100123" gives name "a;b" and id "10100123".
                int idx = line.lastIndexOf(';');
                // Skips lines with no ';', with nothing before it (idx 0), or with nothing after
                // it.
                if (idx <= 0 || idx >= line.length() - 1) continue;
                String name = line.substring(0, idx).trim();
                String id = line.substring(idx + 1).trim();
                if (name.isEmpty() || id.isEmpty() || id.equals("-1") || id.equals("0") || id.equals("false")) continue;
                if (!isNumeric(id)) continue;   // 只允许纯数字 id
                String[] pc = classify(id, name);
                if (pc == null) continue;
                // Both lookups guard against a pair that classify returns but SUB never declared.
                Map<String, List<Item>> sub = repo.tree.get(pc[0]);
                if (sub == null) continue;
                List<Item> l = sub.get(pc[1]);
                if (l == null) continue;
                l.add(new Item(name, id, pc[0], pc[1]));
            }
        } catch (Exception e) {}
        return repo;
    }

    private static boolean isNumeric(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        // An empty string has no bad character, so the length test is what rejects it.
        return s.length() > 0;
    }

    // 返回 [大类, 小类]；null = 不收录
    private static String[] classify(String pid, String name) {
        // Rules are tried in order and the first match wins, so moving a check changes results.
        // Example: id "10100123" has length 8 and group 101, giving 枪械/步枪; "501001" has length 6
        // and group 501, giving 装备/背包. A 6-digit id whose group matches none of the 6-digit rules
        // drops through to the name keywords at the end.
        int n = pid.length();
        // 独立 id 配件独门识别
        if (n == 9 && name != null) {
            // The five excluded groups are handled by their own rules further down; for every
            // other 9-digit id a parenthesis or a part keyword in the name makes it a part before
            // any group rule is tried.
            int grp9 = leadingInt(pid, 3);
            if (grp9 != 501 && grp9 != 502 && grp9 != 703
                && grp9 != 801 && grp9 != 802) {   // 这些特殊编码归独立规则，跳过通用识别
                if (name.contains("(") || name.contains("（") || name.contains(")")
                    || name.contains("弹匣") || name.contains("弹夹")
                    || name.contains("枪口") || name.contains("消音") || name.contains("消焰")
                    || name.contains("补偿") || name.contains("瞄准镜") || name.contains("瞄具")
                    || name.contains("握把") || name.contains("枪托") || name.contains("侧瞄")
                    || name.contains("激光瞄准") || name.contains("计数器")
                    || name.contains("枪胚") || name.contains("喷桶")
                    || name.contains("组件") || name.contains("零件")
                    || name.contains("徽章") || name.contains("枪皮升级")) {
                    return new String[]{"_part", "配件"};
                }
            }
        }
        if (n == 6) {
            // The red-skin name check runs before every group rule here, so it can override them,
            // e.g. a 501xxx id that it matches goes to 红装 instead of 装备.
            int grp = leadingInt(pid, 3);
            // 红装按名称识别，优先于 grp 规则
            if (ConfigEditor.isRedSkinBySuperName(name))
                return new String[]{"红装", "神装"};
            // These explicit groups are tested before the switch, so 411 and 703 are skipped
            // outright although 411 also lies in the 400–424 range and 703 in the 700–710 range
            // below.
            if (grp == 410) return new String[]{"人物", "头饰"};
            if (grp == 411) return null;                         // skip
            if (grp == 413) return new String[]{"人物", "上衣"};
            if (grp == 421) return new String[]{"人物", "头饰"};
            if (grp == 423 || grp == 430) return new String[]{"人物", "角色"};
            if (grp == 703) return null;                         // skip
            if (grp == 501) return new String[]{"装备", "背包"};   // 装备背包 6 位
            if (grp == 502) return new String[]{"装备", "头盔"};   // 装备头盔 6 位
            if (grp == 801 || grp == 802) return new String[]{"_part", "配件"};  // 独立 id 配件
            switch (grp) {
                case 401: return new String[]{"人物", "头饰"};
                case 402: case 407: return new String[]{"人物", "面部"};
                case 403: return new String[]{"人物", "上衣"};
                case 404: return new String[]{"人物", "下装"};
                case 405: return new String[]{"人物", "鞋袜"};
                case 406: return new String[]{"人物", "发型"};
                default:
                    // Groups 400–424 not listed above become 人物/其他; 700–710 is excluded; both
                    // 901–920 and 921–929 map to effects.
                    if (grp >= 400 && grp <= 424) return new String[]{"人物", "其他"};
                    if (grp >= 700 && grp <= 710) return null;
                    if (grp >= 901 && grp <= 920) return new String[]{"_fx", "特效"};
                    if (grp >= 921 && grp <= 929) return new String[]{"_fx", "特效"};
                    /* 其它 6 位 id 落下去再按 name 识别一次 */
            }
        }
        // 7-digit ids that match none of these ranges fall through to the name keywords.
        if (n == 7) {
            int grp7 = leadingInt(pid, 3);
            if (grp7 >= 220 && grp7 <= 235) return new String[]{"_fx", "特效"};
            if (grp7 == 100) return new String[]{"_fx", "特效"};
            if (grp7 >= 900 && grp7 <= 950) return new String[]{"_fx", "特效"};
            if (grp7 >= 660 && grp7 <= 661) return new String[]{"_fx", "特效"};
        }
        if (n == 8) {
            int grp8 = leadingInt(pid, 3);
            if (grp8 >= 101 && grp8 <= 120) return new String[]{"枪械", gunType(grp8)};
            if (grp8 >= 200 && grp8 <= 299) return new String[]{"_part", "配件"};
            if (grp8 == 501) return new String[]{"装备", "背包"};
            if (grp8 == 502) return new String[]{"装备", "头盔"};
        }
        // Group 602 is tested first; 501 and 502 depend on isRealEquip, e.g. "501001001" goes to
        // 装备/背包 for a name containing "2级", but to 配件 for one containing "弹匣".
        if (n == 9) {
            int grp9 = leadingInt(pid, 3);
            if (grp9 == 602) return new String[]{"枪械", "投掷物"};
            if (grp9 >= 101 && grp9 <= 120) return new String[]{"枪械", gunType(grp9)};
            if (grp9 == 100 || grp9 == 200 || grp9 == 300 || grp9 == 400 || grp9 == 500) return new String[]{"_part", "配件"};
            if (grp9 == 501) return isRealEquip(pid, name) ? new String[]{"装备","背包"} : new String[]{"_part","配件"};
            if (grp9 == 502) return isRealEquip(pid, name) ? new String[]{"装备","头盔"} : new String[]{"_part","配件"};
            if (grp9 == 703) return null;
            if (grp9 >= 330 && grp9 <= 345) return null;   // skip
        }
        // Names with any of these excluded words are never classified by keyword, so an id that
        // reached this point returns null.
        if (name != null && !name.contains("创建角色使用") && !name.contains("测试用")
            && !name.contains("测试皮肤") && !name.contains("红装测试")
            && !name.contains("转盘") && !name.contains("研究所、兑换")
            && !name.contains("奖品一览") && !name.contains("降落伞") && !name.contains("挂件")
            && !name.contains("飞行器")) {
            // Order matters: "背包" is tested before "头饰", and "鞋" before "衣", so a name holding
            // both words takes the earlier category.
            if (name.contains("背包")) return new String[]{"装备", "背包"};
            if (name.contains("头盔")) return new String[]{"装备", "头盔"};
            if (name.contains("头饰") || name.contains("帽子") || name.contains("头套")
                    || name.contains("发饰") || name.contains("面罩") || name.contains("口罩")) return new String[]{"人物", "头饰"};
            if (name.contains("头发") || name.contains("发型")) return new String[]{"人物", "发型"};
            if (name.contains("鞋")) return new String[]{"人物", "鞋袜"};
            if (name.contains("裤")) return new String[]{"人物", "下装"};
            if (name.contains("上衣") || name.contains("衣") || name.contains("外套"))
                return new String[]{"人物", "上衣"};
            if (name.contains("套装") || name.contains("人物") || name.contains("角色"))
                return new String[]{"人物", "套装"};
            if (name.contains("步枪") || name.contains("冲锋枪") || name.contains("狙击")
                    || name.contains("霰弹") || name.contains("机枪") || name.contains("手枪")
                    || name.contains("突击") || name.contains("手榴弹") || name.contains("手雷"))
                return new String[]{"枪械", "其他"};
        }
        return null;
    }

    private static String[] pairOf(String top, String sub) {
        return new String[]{top, sub};
    }

    /**
     * Level words win over part words: a name with both "3级" and "枪口" counts as real equipment.
     */
    private static boolean isRealEquip(String pid, String name) {
        if (name == null) return false;
        if (name.contains("1级") || name.contains("2级") || name.contains("3级")) return true;
        if (name.contains("一级") || name.contains("二级") || name.contains("三级")) return true;
        if (name.contains("弹匣") || name.contains("弹夹")) return false;
        if (name.contains("枪口") || name.contains("消音") || name.contains("消焰")) return false;
        if (name.contains("补偿")) return false;
        if (name.contains("瞄准镜") || name.contains("瞄具")) return false;
        if (name.contains("握把")) return false;
        if (name.contains("枪托")) return false;
        if (name.contains("计数器")) return false;
        if (name.contains("枪胚")) return false;
        // Rejects names that start with ASCII letters or digits followed by a hyphen or en dash,
        // e.g. "M4-x".
        if (name.matches("^[A-Za-z0-9]+[-–].*")) return false;
        return true;
    }

    /**
     * Groups 109–120, though accepted by classify as guns, land in 其他.
     */
    private static String gunType(int g) {
        switch (g) {
            case 101: return "步枪";
            case 102: return "冲锋枪";
            case 103: return "狙击枪";
            case 104: return "霰弹枪";
            case 105: return "机枪";
            case 106: return "手枪";
            case 107: case 108: return "近战";
            default: return "其他";
        }
    }

    /**
     * Parses at most the first k characters, the whole string if shorter, and returns -1 when they
     * are not a number.
     */
    private static int leadingInt(String s, int k) {
        int end = s.length() < k ? s.length() : k;
        try { return Integer.parseInt(s.substring(0, end)); } catch (Exception e) { return -1; }
    }

    private static String vehicleType(String kind, String n) {
        String s = n == null ? "" : n;
        if (s.contains("沙滩车") || s.contains("buggy") || s.contains("Buggy")) return "沙滩车";
        if (s.contains("摩托")) return "摩托车";
        if (s.contains("快艇") || s.contains("船")) return "快艇";
        if (s.contains("直升机") || s.contains("飞机")) return "直升机";
        if (s.contains("吉普") || s.contains("越野") || s.contains("UAZ") || s.contains("吉普车")) return "越野车";
        if (s.contains("轿") || s.contains("跑车") || s.contains("Dacia") || s.contains("轿车")) return "轿车";
        if (s.contains("三轮") || s.contains("蹦蹦") || s.contains("摩托")) return "摩托车";
        return "其他";
    }

    /* ---- 查询 ---- */
    public List<String> subsOf(String top) {
        // Only subcategories holding at least one item are listed, in SUB order; an unknown top
        // gives an empty list.
        Map<String, List<Item>> m = tree.get(top);
        if (m == null) return new ArrayList<String>();
        List<String> out = new ArrayList<String>();
        for (Map.Entry<String, List<Item>> e : m.entrySet()) if (!e.getValue().isEmpty()) out.add(e.getKey());
        return out;
    }

    public int count(String top, String sub) {
        Map<String, List<Item>> m = tree.get(top);
        if (m == null) return 0;
        List<Item> l = m.get(sub);
        return l == null ? 0 : l.size();
    }

    public int totalOf(String top) {
        Map<String, List<Item>> m = tree.get(top);
        if (m == null) return 0;
        int t = 0;
        for (List<Item> l : m.values()) t += l.size();
        return t;
    }

    public int total() {
        // Sums only the visible tabs in TOP, so items under _part and _fx are not counted.
        int t = 0; for (String top : TOP) t += totalOf(top); return t;
    }

    /** 按关键词 + 大类 + 小类(可空) 取皮肤列表；多关键词空格分隔、AND 逻辑 */
    public List<Item> search(String kw, String top, String sub) {
        // An unknown top yields an empty result, while a null or empty sub pools every subcategory
        // of the top.
        List<Item> out = new ArrayList<Item>();
        // Keywords are lowercased and split on whitespace; each must appear in the lowercased
        // name, so "a b" matches only names containing both.
        String kws = (kw == null ? "" : kw.trim().toLowerCase());
        String[] kwl = kws.isEmpty() ? new String[0] : kws.split("\\s+");
        List<Item> cand = new ArrayList<Item>();
        Map<String, List<Item>> m = tree.get(top);
        if (m != null) {
            if (sub == null || sub.isEmpty()) {
                for (List<Item> l : m.values()) cand.addAll(l);
            } else {
                List<Item> l = m.get(sub);
                if (l != null) cand.addAll(l);
            }
        }
        for (Item it : cand) {
            if (kwl.length == 0) { out.add(it); continue; }
            String lower = it.name.toLowerCase();
            boolean ok = true;
            for (String k : kwl) if (!lower.contains(k)) { ok = false; break; }
            if (ok) out.add(it);
        }

        // 去同名留最大 id
        LinkedHashMap<String, Item> byName = new LinkedHashMap<String, Item>();
        // Keeps one item per exact name, the one with the greatest id by compareId; the map keeps
        // the position where the name first appeared even when its item is replaced.
        for (Item it : out) {
            Item ex = byName.get(it.name);
            if (ex == null) byName.put(it.name, it);
            else if (compareId(it.id, ex.id) > 0) byName.put(it.name, it);
        }
        List<Item> uniq = new ArrayList<Item>(byName.values());

        // 有实图预览的排在前面
        try {
            // A stable split: both groups keep their prior order, only those with a preview come
            // first.
            List<Item> withImg = new ArrayList<Item>();
            List<Item> noImg = new ArrayList<Item>();
            for (Item it : uniq) {
                if (hasPreview(it.id, it.name)) withImg.add(it);
                else noImg.add(it);
            }
            // If hasPreview throws midway, uniq has not yet been cleared, so the deduplicated list
            // is returned unsorted.
            uniq.clear(); uniq.addAll(withImg); uniq.addAll(noImg);
        } catch (Throwable ignored) {}
        return uniq;
    }

    /** 传入 context，供懒加载 assets index 使用 */
    public static void initCtx(android.content.Context ctx) {
        // Only the first non-null context is kept; it must be set before the first search or the
        // assets index is never read.
        if (ctx != null && APP_CTX == null) APP_CTX = ctx.getApplicationContext();
    }
    private static boolean hasPreview(String id, String name) {
        // The set is filled once and never refreshed; later changes to either index need a restart
        // of the process to be seen.
        if (IMG_CACHE == null) {
            IMG_CACHE = new java.util.HashSet<String>();
            try {
                // Only the keys of the JSON object are used, lowercased, as preview names.
                android.content.Context c = APP_CTX;
                if (c != null) {
                    java.io.InputStream is = c.getAssets().open("skin_previews/index.json");
                    java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
                    byte[] buf = new byte[8192]; int n;
                    while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
                    is.close();
                    org.json.JSONObject js = new org.json.JSONObject(new String(bo.toByteArray(), "UTF-8"));
                    java.util.Iterator<String> ki = js.keys();
                    while (ki.hasNext()) IMG_CACHE.add(ki.next().toLowerCase());
                }
            } catch (Exception ignored) {}
            // 用户外部库：千矢/.img_index.txt
            try {
                // Each non-blank line of this file is added as one more lowercased preview name.
                java.io.File ext = new java.io.File("/sdcard/千矢/.img_index.txt");
                if (ext.exists()) {
                    java.io.BufferedReader br = new java.io.BufferedReader(
                        new java.io.InputStreamReader(new java.io.FileInputStream(ext), "UTF-8"));
                    String line; while ((line = br.readLine()) != null) {
                        line = line.trim();
                        if (!line.isEmpty()) IMG_CACHE.add(line.toLowerCase());
                    }
                    br.close();
                }
            } catch (Exception ignored) {}
        }
        if (name == null) return false;
        String k = name.trim().toLowerCase();
        if (IMG_CACHE.contains(k)) return true;
        // Falls back to the text before the first ASCII '(' or, if there is none, the first
        // full-width '（'; "foo（x）" thus matches an entry "foo". A bracket at position 0 gives no
        // fallback.
        int ip = k.indexOf('(');
        if (ip < 0) ip = k.indexOf('（');
        if (ip > 0 && IMG_CACHE.contains(k.substring(0, ip).trim())) return true;
        return false;
    }

    /**
     * Compares digit strings by length first, then character by character, so "501001" is below
     * "50100100" and "10100123" is above "10100122".
     */
    private static int compareId(String a, String b) {
        if (a.length() != b.length()) return a.length() - b.length();
        return a.compareTo(b);
    }

    /** 同款 = 去掉部位词 + 等级 + 括号里差异后名字相同 */
    public List<Item> siblingsOf(String name) {
        // Only the visible TOP categories are scanned; a name whose core is empty returns no
        // siblings.
        List<Item> out = new ArrayList<Item>();
        String core = coreName(name);
        if (core.isEmpty()) return out;
        for (String top : TOP) {
            Map<String, List<Item>> m = tree.get(top);
            if (m == null) continue;
            for (List<Item> l : m.values()) {
                for (Item it : l) {
                    if (coreName(it.name).equals(core)) out.add(it);
                }
            }
        }
        return out;
    }

    /**
     * Example: "风暴上衣（紫）1级" loses "上衣", then "（紫）", then "1级", leaving "风暴".
     */
    private static String coreName(String n) {
        String s = n;
        String[] suffixes = {"头饰","面罩","头发","套装","上衣","裤子","鞋子","眼镜","背包","头盔",
            "挂件","降落伞","飞行器","枪械挂件"};
        for (String sx : suffixes) s = s.replace(sx, "");
        // The non-greedy match removes each bracketed span separately and accepts mixed ASCII and
        // full-width brackets.
        s = s.replaceAll("[（(].*?[)）]", "");
        s = s.replaceAll("\\d+级", "");
        return s.trim();
    }
}
