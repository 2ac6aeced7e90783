package com.kt.beauty;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConfigEditor {

    private static final String FILE_NAME = "软件配置文件.cfg";
    private final List<String> lines = new ArrayList<String>();
    private boolean loaded = false;

    private final Map<String, String> nameIndex = new HashMap<String, String>();

    private final Map<String, String> gunIndex = new HashMap<String, String>();

    public boolean load(String configDir){
        lines.clear();
        loaded = false;
        String content = readViaSu(configDir + FILE_NAME);
        if (content == null || content.isEmpty()) return false;
        for (String ln : content.split("\n")) lines.add(ln);
        loaded = true;
        return true;
    }

    public static boolean setFaceBoth(Context ctx, String faceId) {
        try {
            final String mainCfg = "/sdcard/千矢/配置文件.cfg";
            ConfigEditor ed = new ConfigEditor();
            if (!ed.load("/sdcard/千矢/")) return false;
            ed.setKeyInSection("衣服", "脸部", faceId);
            boolean ok = ed.save("/sdcard/千矢/");

            String txt = readViaSu(mainCfg);
            if (txt == null || txt.isEmpty()) return ok;
            String[] rs = txt.split("\n", -1);
            StringBuilder sb = new StringBuilder();
            boolean in = false;
            for (int i = 0; i < rs.length; i++) {
                String t = rs[i].trim();
                if (t.startsWith("[衣服]")) {
                    sb.append(rs[i]); in = true;
                } else if (in && t.startsWith("}")) {
                    sb.append(rs[i]); in = false;
                } else if (in && t.startsWith("脸部=")) {
                    sb.append("脸部=").append(faceId).append(";");
                } else {
                    sb.append(rs[i]);
                }
                if (i < rs.length - 1) sb.append("\n");
            }
            writeViaSu(mainCfg, sb.toString());
            return ok;
        } catch (Throwable ignored) { return false; }
    }

    private static String readViaSu(String path){
        try {
            java.io.File f = new java.io.File(path);
            if (f.exists() && f.canRead()) {
                java.io.FileInputStream in = new java.io.FileInputStream(f);
                java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream((int) f.length());
                byte[] b = new byte[16384]; int n;
                while ((n = in.read(b)) > 0) bo.write(b, 0, n);
                in.close();
                String s = bo.toString("UTF-8");
                if (s != null && !s.isEmpty()) return s;
            }
        } catch (Throwable ignored) {}
        // Direct read failed or was empty: read through a root shell instead.
        Process su = null;
        try {
            su = new ProcessBuilder("su", "-c",
                "cat '" + path.replace("'", "'\\''") + "' 2>/dev/null")
                .redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(
                new InputStreamReader(su.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String ln;
            while ((ln = in.readLine()) != null) sb.append(ln).append('\n');
            su.waitFor(3, java.util.concurrent.TimeUnit.SECONDS);
            return sb.toString();
        } catch (Exception e) { return null; }
        finally { if (su != null) su.destroy(); }
    }

    static boolean writeViaSu(String path, String content){
        Process su = null;
        try {
            java.io.FileOutputStream tmp = new java.io.FileOutputStream(
                "/data/data/com.kt.beauty/cache/.wzcfg.tmp");
            tmp.write(content.getBytes("UTF-8"));
            tmp.close();
            String quoted = path.replace("'", "'\\''");
            String cmd = "cat '/data/data/com.kt.beauty/cache/.wzcfg.tmp' > '" + quoted
                    + "' && chmod 666 '" + quoted + "'";
            su = new ProcessBuilder("su", "-c", cmd)
                    .redirectErrorStream(true).start();
            int rc = -1;
            if (su.waitFor(4, java.util.concurrent.TimeUnit.SECONDS)) rc = su.exitValue();
            return rc == 0;
        } catch (Exception e) { return false; }
        finally { if (su != null) su.destroy(); }
    }

    public boolean apply(String category, String id){
        if(!loaded) return false;

        if("枪械皮肤".equals(category) || "投掷物".equals(category)
                || "步枪".equals(category) || "冲锋枪".equals(category)
                || "狙击枪".equals(category) || "霰弹枪".equals(category)
                || "机枪".equals(category) || "手枪".equals(category)
                || "近战".equals(category)) return applyGun(id);

        if("枪械配件".equals(category) || "配件".equals(category)){
            return applyGunPart(id);
        }

        if("上衣".equals(category) || "套装".equals(category) || "头饰".equals(category)
            || "头发".equals(category) || "面罩".equals(category) || "裤子".equals(category)
            || "鞋子".equals(category) || "眼镜".equals(category) || "角色".equals(category)
            || "其他".equals(category) || "神装".equals(category)
            || "发型".equals(category) || "下装".equals(category) || "鞋袜".equals(category) || "面部".equals(category)
            || "红装".equals(category)){
            return applyFashion(category, id);
        }
        if("载具".equals(category))   return applyVehicle(id);
        if("头盔".equals(category))   return applyHelmet(id);
        if("背包".equals(category))   return applyBag(id);

        if("降落伞".equals(category)) return applyParachute(id);

        if("飞行器".equals(category)) return applyFlyer(id);
        if("挂件".equals(category))   return applyCharm(id);

        if("击杀特效".equals(category)) return applyEffect(id);
        if("滑翔拖尾".equals(category)) return applyTrail(id);
        if("技能天赋".equals(category)) return applyTalent(id);
        return false;
    }

    private static boolean isGunCategory(String c){
        if(c == null) return false;
        return c.equals("步枪") || c.equals("冲锋枪") || c.equals("狙击枪")
            || c.equals("霰弹枪") || c.equals("机枪") || c.equals("手枪")
            || c.equals("近战") || c.equals("枪械皮肤");
    }

    private boolean applyGun(String gunSkinId){
        if(gunSkinId.length() < 6) return false;
        bindGunSet(gunSkinId.substring(0, 6), gunSkinId);
        return true;
    }

    private void bindGunSet(String gunClass, String gunSkinId){
        SkinRepo repo = SkinRepo.get();

        String gunNameZh = nameOf(gunSkinId);
        if(gunNameZh == null) return;
        int gDash = gunNameZh.indexOf('-');
        String shortName = gDash > 0 ? gunNameZh.substring(gDash + 1) : gunNameZh;
        String fullPrefix  = gunNameZh + "(";
        String fullPrefixA = gunNameZh + "（";
        String shortPrefix = shortName + "-";

        java.util.Map<String,String> parts = new java.util.LinkedHashMap<String,String>();
        java.util.List<String> effectIds = new java.util.ArrayList<String>();
        String accessoryId = null;
        for(String top : SkinRepo.ALL_TOP){
            java.util.Map<String, java.util.List<SkinRepo.Item>> m = repo.tree.get(top);
            if(m == null) continue;
            for(java.util.List<SkinRepo.Item> list : m.values()){
                for(SkinRepo.Item it : list){

                    String name = it.name;
                    if(name.startsWith(fullPrefix) || name.startsWith(fullPrefixA)){
                        String slot = extractSlot(name);
                        if(slot != null && isPartSlot(slot)){
                            String old = parts.get(slot);
                            if(old == null || compareId(it.id, old) > 0) parts.put(slot, it.id);
                        }
                    }

                    else if(name.startsWith("枪械挂件——" + gunNameZh) || name.startsWith("枪械挂件-" + gunNameZh)){
                        if(accessoryId == null || compareId(it.id, accessoryId) > 0) accessoryId = it.id;
                    }

                    else if(name.startsWith(shortPrefix) || name.startsWith(gunNameZh + "-")
                            || name.startsWith(shortName) || name.contains("-" + shortName)){

                        if(!it.id.startsWith("602")) effectIds.add(it.id);
                    }
                }
            }
        }

        // Locate the existing block for this gun class; it is replaced as a whole.
        String head = "[" + gunClass + "]{";
        int replaceTo = -1, start = -1;
        for(int i=0;i<lines.size();i++){
            String t = lines.get(i).trim();
            if(t.startsWith(head)){ start = i; }
            else if(start >= 0 && t.startsWith("}")){ replaceTo = i + 1; break; }
        }
        if(start < 0){ start = lines.size(); replaceTo = lines.size(); }
        if(replaceTo < 0) replaceTo = lines.size();

        java.util.List<String> block = new java.util.ArrayList<String>();
        block.add(head);
        block.add("#AUTO");
        block.add("枪械=" + gunClass + "," + gunSkinId + ";");
        block.add("挂件=" + (accessoryId == null ? "0" : accessoryId) + ";");

        if(!parts.isEmpty()) block.add("自动配件=" + parts.values().iterator().next() + ";");

        Map<String,String> fxMap = new LinkedHashMap<String,String>();
        for(String eid : effectIds){
            String fk = fxKey(eid);
            if(fk == null) continue;
            String old = fxMap.get(fk);
            if(old == null || compareId(eid, old) > 0) fxMap.put(fk, eid);
        }
        for(Map.Entry<String,String> e : fxMap.entrySet()){
            block.add(e.getKey() + "=" + e.getValue() + ";");
        }

        String[][] att = {
            {"侧面倍镜","侧面瞄准镜"},{"侧面倍镜","侧瞄准镜"},{"侧面倍镜","侧面瞄具"},
            {"倍镜","红点瞄准镜"},{"倍镜","全息瞄准镜"},{"倍镜","2倍瞄准镜"},{"倍镜","2倍 瞄准镜"},
            {"倍镜","3倍瞄准镜"},{"倍镜","3倍 瞄准镜"},{"倍镜","4倍瞄准镜"},{"倍镜","4倍 瞄准镜"},
            {"倍镜","6倍瞄准镜"},{"倍镜","6倍 瞄准镜"},{"倍镜","8倍瞄准镜"},{"倍镜","机瞄"},{"倍镜","默认瞄具"},
            {"弹夹","快速弹匣"},{"弹夹","快速弹夹"},{"弹夹","快速扩容弹匣"},{"弹夹","快速扩容"},
            {"弹夹","扩容弹匣"},{"弹夹","扩容"},{"弹夹","弹匣"},{"弹夹","默认弹匣"},
            {"握把","垂直握把"},{"握把","直角握把"},{"握把","轻型握把"},{"握把","半截式握把"},
            {"握把","拇指握把"},{"握把","激光瞄准器"},
            {"枪口","枪口补偿器"},{"枪口","消焰器"},{"枪口","步枪消焰器"},{"枪口","消音器"},
            {"枪口","步枪消音器"},{"枪口","枪口"},{"枪口","默认枪口"},
            {"枪托","战术枪托"},{"枪托","枪托"},{"枪托","默认枪托"}
        };

        java.util.Set<String> used = new java.util.HashSet<String>();
        for(String[] a : att){
            String slot = a[0], code = a[1];
            String gid = parts.get(code);
            if(gid == null) continue;
            String k = slot + "|" + code;
            if(used.contains(k)) continue;
            used.add(k);
            block.add(slot + "=" + code + "," + gid + ";");
        }
        block.add("}");

        for(int i=replaceTo-1;i>=start;i--) lines.remove(i);
        lines.addAll(start, block);
    }

    private static int compareId(String a, String b){
        if(a.length() != b.length()) return a.length() - b.length();
        return a.compareTo(b);
    }

    // Maps an effect id to its config key by its three-digit prefix (and fourth digit for some).
    private static String fxKey(String id){
        if(id.length() < 6) return null;
        int prefix;
        try{ prefix = Integer.parseInt(id.substring(0,3)); }catch(Exception e){ return null; }
        switch(prefix){

            case 100:
                if(id.length()>=4){ char s=id.charAt(3); if(s=='1')return "动作"; if(s=='2')return "换弹特效"; if(s=='3')return "开火特效"; if(s=='4')return "检视"; }
                return null;

            case 223:
                if(id.length()>=4){ char s=id.charAt(3); if(s=='5')return "检视"; if(s=='6')return "换弹特效"; }
                return null;

            case 224:
                if(id.length()>=4){ char s=id.charAt(3); if(s=='1')return "动作"; if(s=='2')return "换弹特效"; if(s=='3')return "检视"; }
                return null;

            case 226:
                if(id.length()>=4){ char s=id.charAt(3); if(s=='5')return "换弹特效"; if(s=='6')return "检视"; if(s=='7')return "动作"; }
                return null;
            case 902: case 903:
                return "播报";
            case 904:
                return "盒子";
            case 905:
                return "打击特效";

            case 915:
                return "播报";
            case 916:
                return "打击特效";
            case 917:
                return "盒子";

            case 918:
                return "特效";

            case 914:
                return "特效";

            case 930:
                return "播报";
            case 931:
                return "打击特效";
            case 932:
                return "盒子";

            case 928: case 929:
                return "特效";

            case 920: case 923: case 933:
                return "检视";
            case 921: case 934:
                return "拖尾";

            case 922:
                return "特效";

            case 925:
                return "特效";
        }
        return null;
    }

    private String nameOf(String id){
        if(nameIndex.isEmpty()) buildIndexes();
        return nameIndex.get(id);
    }
    private static boolean isPartSlot(String slot){
        if(slot == null || slot.isEmpty()) return false;

        final String[] PART = {
            "红点瞄准镜","全息瞄准镜","2倍瞄准镜","3倍瞄准镜","4倍瞄准镜","6倍瞄准镜","8倍瞄准镜",
            "侧面瞄准镜","侧面瞄具","默认瞄准镜","机瞄","默认瞄具",
            "弹匣","快速弹匣","快速扩容弹匣","扩容弹匣","默认弹匣",
            "枪口","枪口补偿器","消焰器","消音器","默认枪口",
            "握把","垂直握把","直角握把","轻型握把","半截式握把","拇指握把","默认握把",
            "枪托","战术枪托","子弹袋","托腮板","默认枪托",
            "箭袋","箭矢"
        };
        for(int i=0;i<PART.length;i++) if(PART[i].equals(slot)) return true;

        return slot.contains("瞄准镜") || slot.contains("瞄具") || slot.contains("机瞄")
            || slot.contains("弹匣") || slot.contains("弹夹") || slot.contains("枪口")
            || slot.contains("消音") || slot.contains("补偿") || slot.contains("消焰")
            || slot.contains("握把") || slot.contains("枪托");
    }

    private boolean applyGunPart(String partSkinId){
        String gunClass = deriveGunClassFromPart(partSkinId);
        if(gunClass == null) return false;
        if(!hasSection(gunClass)) return false;

        String partName = partNameOf(partSkinId);
        String cfgKey = null, slot = null;
        if(partName != null){
            if(partName.contains("瞄准镜") || partName.contains("瞄具") || partName.contains("机瞄")){
                cfgKey = "倍镜"; slot = extractSlot(partName);
            } else if(partName.contains("弹匣") || partName.contains("弹夹")){
                cfgKey = "弹夹"; slot = extractSlot(partName);
            } else if(partName.contains("枪口") || partName.contains("消音") || partName.contains("补偿") || partName.contains("消焰")){
                cfgKey = "枪口"; slot = extractSlot(partName);
            } else if(partName.contains("握把")){
                cfgKey = "握把"; slot = extractSlot(partName);
            } else if(partName.contains("枪托")){
                cfgKey = "枪托"; slot = extractSlot(partName);
            }
        }
        if(cfgKey != null && slot != null){

            return replaceSlotLine(gunClass, cfgKey, slot, partSkinId);
        }

        return setKeyInSection(gunClass, "自动配件", partSkinId);
    }

    private String partNameOf(String id){
        return nameIndex.get(id);
    }

    private static String extractSlot(String partName){
        int s = partName.indexOf('('); if(s < 0) s = partName.indexOf('（');
        if(s < 0) return null;
        int e = partName.indexOf(')', s); if(e < 0) e = partName.indexOf('）', s);
        if(e < 0) return null;
        return partName.substring(s+1, e);
    }

    private String deriveGunClassFromPart(String partSkinId){

        String name = nameOf(partSkinId);
        if(name == null) return null;
        int dash = name.indexOf('-');
        if(dash <= 0) return null;
        String gunName = name.substring(0, dash);
        return gunClassOf(gunName);
    }

    private boolean applyFashion(String category, String skinId){
        String slot = slotOf(category, skinId);
        if(slot == null) return false;
        if("衣服".equals(slot)){
            if(isSpecialSkin(nameOf(skinId)))
                setKeyInSection("衣服", "脸部", "400985");
            else
                setKeyInSection("衣服", "脸部", "400015");
        }
        return setKeyInSection("衣服", slot, skinId);
    }

    private static boolean isSpecialSkin(String name){
        if(name == null || name.isEmpty()) return false;
        return isRedSkinBySuperName(name);
    }

    private String slotOf(String category, String skinId){

        if("神装".equals(category) || "红装".equals(category)) return "衣服";
        if(skinId.length() != 6) return null;

        int p = num(skinId, 3);
        switch(p){
            case 430: case 403: case 423:
                return "衣服";
            case 402: return "面罩";
            case 404: return "裤子";
            case 405: return "鞋子";
            case 406: return "头发";
            case 407: return "眼罩";

            case 401:
            case 421: return "头饰";
            case 413: return "衣服";
        }

        if(p >= 400 && p <= 424) return "衣服";
        return null;
    }

    private boolean applyVehicle(String partId){

        if(partId.length() != 9) return false;
        String prefix = partId.substring(0, 7);
        Map<String, java.util.List<SkinRepo.Item>> vehicles = SkinRepo.get().tree.get("载具");
        if(vehicles == null) return false;
        String cat = null;
        for(java.util.List<SkinRepo.Item> list : vehicles.values()){
            for(SkinRepo.Item it : list) if(it.id.equals(partId)){ cat = it.cat; break; }
            if(cat != null) break;
        }
        String carId = null;
        for(java.util.List<SkinRepo.Item> list : vehicles.values()){
            for(SkinRepo.Item it : list){
                if(cat != null && cat.equals(it.cat) && it.id.length() == 9 && it.id.endsWith("00")){
                    carId = it.id; break;
                }
            }
            if(carId != null) break;
        }
        if(carId == null) carId = prefix + "1";
        return setKeyInSection("载具", carId, partId);
    }

    private boolean applyHelmet(String skinId){
        if(skinId.length() < 6) return false;
        char tier = skinId.charAt(5);
        String slot = tier == '1' ? "一级头盔" : (tier == '2' ? "二级头盔" : "三级头盔");
        return setKeyInSection("衣服", slot, skinId);
    }

    private boolean applyBag(String skinId){
        if(skinId.length() < 6) return false;
        char tier = skinId.charAt(5);
        String slot = tier == '1' ? "一级背包" : (tier == '2' ? "二级背包" : "三级背包");
        return setKeyInSection("衣服", slot, skinId);
    }

    private boolean applyParachute(String skinId){
        return setKeyInSection("衣服", "降落伞", skinId);
    }

    private boolean applyFlyer(String skinId){
        return setKeyInSection("衣服", "飞行器", skinId);
    }

    private boolean applyCharm(String skinId){
        return setKeyInSection("双生切换", "皮肤列表", skinId);
    }

    private boolean applyEffect(String skinId){
        return setKeyInSection("特效", "击杀特效", skinId);
    }

    private boolean applyTrail(String skinId){
        return setKeyInSection("特效", "滑翔拖尾", skinId);
    }

    private boolean applyTalent(String skinId){
        return setKeyInSection("特效", "技能天赋", skinId);
    }

    private boolean isRedSkin(java.util.List<SkinRepo.Item> items){
        for(SkinRepo.Item it : items){
            String id = it.id;
            if(id.length()==7 && (id.startsWith("660") || id.startsWith("661"))) return true;
        }
        return false;
    }

    public static final String[] RED_SKINS = {
        "BB","BSZG","JHSY","LHJU","MMM","MNXD","SBLL","SBWW","TTKK","TXMO",
        "XNN","ZSHH","ZZZ",
        "万古烈焰","仙履奇缘","仙逆","元素精灵","剑灵","圣域龙灵","圣斗士星矢",
        "墨龙九天","天蓬元帅","天马神君","宇宙意志","少女","平天焚空","幻音九尾",
        "幽焰骑士","无垠阁","时空协奏","星梦奇缘","星界领袖",
        "暮色玫影","最终圣卫者","木乃伊","梦海之灵","水墨龙",
        "沙丘之主","灵猫魔法师","灵驹仙姬","熔岩统帅","玉面桃花",
        "玉魂晶魄","甜心首席","电糖天使","百变纱华","百炼成神","盛世惊鸿",
        "精灵之光","至情至圣","超新星","辉羽雀灵","金蛇镇世","金蛇镇世2",
        "金蝉行者","镜域双华","阿良","霜月狼主","魔法神域","魔童闹海 哪吒","魔童闹海 敖丙"
    };

    public static boolean isRedSkinBySuperName(String superZh){
        if(superZh == null || superZh.isEmpty()) return false;
        for(int i=0;i<RED_SKINS.length;i++)
            if(superZh.contains(RED_SKINS[i])) return true;
        return false;
    }

    private static boolean isRedSkinName(java.util.List<SkinRepo.Item> items){
        if(items == null) return false;
        for(SkinRepo.Item it : items){
            String n = it.name;
            if(n == null) continue;
            for(int i=0;i<RED_SKINS.length;i++)
                if(n.contains(RED_SKINS[i])) return true;
        }
        return false;
    }

    public boolean applySet(java.util.List<SkinRepo.Item> items){
        if(!loaded || items == null || items.isEmpty()) return false;
        java.util.List<String> fashionIds = new java.util.ArrayList<String>();
        boolean changed = false, has423 = false;
        for(SkinRepo.Item it : items){
            String slot = slotOf(it.cat, it.id);
            if(slot != null){
                changed |= setKeyInSection("衣服", slot, it.id);
                if("衣服".equals(slot)){
                    fashionIds.add(it.id);
                    if(it.id.length()==6 && it.id.startsWith("423")) has423 = true;
                }
            }

            if("背包".equals(it.cat)){
                String tierSlot = bagSlot(it.id);
                if(tierSlot != null) changed |= setKeyInSection("衣服", tierSlot, it.id);
            }
            if("头盔".equals(it.cat)){
                String tierSlot = helmetSlot(it.id);
                if(tierSlot != null) changed |= setKeyInSection("衣服", tierSlot, it.id);
            }
        }
        boolean isRed = isRedSkinName(items) || has423 || isRedSkin(items);

        if(!isRed){
            for(SkinRepo.Item it : items)
                if(it.name != null && isSpecialSkin(it.name)){ isRed = true; break; }
        }
        if(!isRed){
            if(!fashionIds.isEmpty()){
                setKeyInSection("衣服", "脸部", "400015");
                for(SkinRepo.Item it : items){
                    if("发型".equals(it.cat)){ setKeyInSection("衣服", "头发", it.id); break; }
                }
                changed = true;
            }
        } else {
            setKeyInSection("衣服", "脸部", "400985");
            changed = true;
        }

        String coreName = coreNameOf(items.get(0).name);
        if(coreName != null && !coreName.isEmpty()){
            bindRedSkin(coreName, fashionIds);
        }
        return changed;
    }

    private void bindRedSkin(String coreName, java.util.List<String> fashionIds){
        SkinRepo repo = SkinRepo.get();
        String impact=null, heal=null, jump=null, turnFx=null, shield=null;
        for(String top : SkinRepo.ALL_TOP){
            java.util.Map<String, java.util.List<SkinRepo.Item>> m = repo.tree.get(top);
            if(m == null) continue;
            for(java.util.List<SkinRepo.Item> list : m.values()){
                for(SkinRepo.Item it : list){
                    String n = coreNameOf(it.name);
                    if(!n.equals(coreName)) continue;
                    String id = it.id;
                    if(id.length() < 6) continue;
                    int p;
                    try{ p = Integer.parseInt(id.substring(0,4)); }catch(Exception e){ continue; }
                    if(p == 6604){ if(impact==null) impact = id; }
                    else if(p == 6609){ if(heal==null) heal = id; }
                    else if(p == 6610){ if(jump==null) jump = id; }
                    else if(p == 6611){ if(turnFx==null) turnFx = id; }
                    else if(p == 6612){ if(shield==null) shield = id; }
                }
            }
        }
        if(impact != null)   setKeyInSection("衣服", "冲刺", impact);
        if(heal != null)     setKeyInSection("衣服", "治疗", heal);
        if(jump != null)     setKeyInSection("衣服", "跳跃", jump);

        if(!fashionIds.isEmpty()){
            java.util.List<String> sorted = new java.util.ArrayList<String>(fashionIds);
            java.util.Collections.sort(sorted, new java.util.Comparator<String>(){
                public int compare(String a, String b){ return compareId(a, b); }
            });
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<sorted.size();i++){ if(i>0) sb.append(","); sb.append(sorted.get(i)); }
            if(!hasSection("双生切换")){
                lines.add("[双生切换]{");
                lines.add("#AUTO");
                lines.add("皮肤列表=" + sb + ";");
                lines.add("}");
            } else {
                setKeyInSection("双生切换", "皮肤列表", sb.toString());
            }
        }

    }

    private static String bagSlot(String bagId){
        if(bagId.length() < 6) return null;
        char t = bagId.charAt(5);
        return t=='1'?"一级背包":t=='2'?"二级背包":t=='3'?"三级背包":null;
    }

    private static String helmetSlot(String helmetId){
        if(helmetId.length() < 6) return null;
        char t = helmetId.charAt(5);
        return t=='1'?"一级头盔":t=='2'?"二级头盔":t=='3'?"三级头盔":null;
    }

    private static String coreNameOf(String systemName){
        if(systemName == null) return "";
        String n = systemName;

        final String[] PFX = {
            "冲刺特效-", "跳跃特效-", "治疗特效-", "翻越特效-",
            "天幕-", "淘汰表演-", "入场播报背景-", "队内淘汰播报-", "尊贵播报-", "巅峰时刻-",
            "双生降临-高级外观-", "双生降临-双生模型-",
            "冲刺特效", "跳跃特效", "治疗特效", "翻越特效"
        };
        for(int i=0;i<PFX.length;i++){
            if(n.startsWith(PFX[i])){ n = n.substring(PFX[i].length()); break; }
        }

        final String[] SFX = {"头饰","面罩","头发","套装","上衣","裤子","鞋子","眼镜","背包",
                              "头盔","挂件","降落伞","飞行器","枪械挂件","人物","角色",
                              "发饰","帽子","头套","口罩","眼罩"};
        for(int i=0;i<SFX.length;i++) n = n.replace(SFX[i], "");

        n = n.replaceAll("[（(].*?[)）]", "");

        n = n.replaceAll("\\d+级", "");

        n = n.replace("套装-", "").replace("人物-", "");
        return n.trim();
    }

    public String get(String section, String key){
        if(!loaded) return null;
        String head = "[" + section + "]{";
        boolean inSec = false;
        for(String ln : lines){
            String t = ln.trim();
            if(t.startsWith("[")){ inSec = t.startsWith(head); continue; }
            if(inSec && t.startsWith("}")) break;
            if(inSec && t.startsWith(key + "=")){
                int eq = t.indexOf('=');
                int semi = t.indexOf(';', eq);
                String v = (semi > eq) ? t.substring(eq+1, semi) : t.substring(eq+1);
                return v.trim();
            }
        }
        return null;
    }

    private String gunClassOf(String gunName){
        if(gunIndex.isEmpty()) buildIndexes();
        return gunIndex.get(gunName);
    }

    private static int num(String id, int prefixLen){
        int l = id.length() < prefixLen ? id.length() : prefixLen;
        try{ return Integer.parseInt(id.substring(0, l)); }catch(Exception e){ return -1; }
    }

    private void buildIndexes(){
        SkinRepo repo = SkinRepo.get();
        for(String top : SkinRepo.ALL_TOP){
            java.util.Map<String, java.util.List<SkinRepo.Item>> m = repo.tree.get(top);
            if(m == null) continue;
            for(java.util.List<SkinRepo.Item> list : m.values())
                for(SkinRepo.Item it : list) nameIndex.put(it.id, it.name);
        }
        java.util.Map<String, java.util.List<SkinRepo.Item>> guns = repo.tree.get("枪械");
        if(guns == null) return;
        for(java.util.List<SkinRepo.Item> list : guns.values()){
            for(SkinRepo.Item it : list){
                if(it.id.length() != 9) continue;
                if(it.id.charAt(4) != '0') continue;
                int dash = it.name.indexOf('-');
                if(dash <= 0) continue;
                String gn = it.name.substring(0, dash);
                if(!gunIndex.containsKey(gn))
                    gunIndex.put(gn, it.id.substring(0, 6));
            }
        }
    }

    private boolean replaceSlotLine(String gunClass, String cfgKey, String slot, String partSkinId){
        String head = "[" + gunClass + "]{";
        boolean inSec = false;
        int matchLine = -1;
        for(int i=0;i<lines.size();i++){
            String t = lines.get(i).trim();
            if(t.startsWith("[")){
                if(t.startsWith(head)){ inSec = true; continue; }
                // A following section header ends the target section.
                if(inSec){ matchLine = i; break; }
            }
            if(!inSec) continue;
            if(t.startsWith("}")){ matchLine = i; break; }
            if(t.startsWith(cfgKey + "=")){
                int eq = t.indexOf('=');
                int c1 = t.indexOf(',');
                int semi = t.indexOf(';');
                if(c1 > 0 && semi > c1){
                    String sl = t.substring(eq+1, c1).trim();
                    if(sl.equals(slot)){
                        String ln = lines.get(i);
                        int ce = ln.indexOf(',', ln.indexOf('='));
                        int semiE = ln.indexOf(';', ce);
                        if(ce > 0 && semiE > ce){
                            lines.set(i, ln.substring(0, ce+1) + partSkinId + ln.substring(semiE));
                            return true;
                        }
                    }
                }
            }
        }

        if(!inSec) return false;
        int insertAt = matchLine < 0 ? lines.size() : matchLine;
        lines.add(insertAt, cfgKey + "=" + slot + "," + partSkinId + ";");
        return true;
    }

    private boolean hasSection(String section){
        String head = "[" + section + "]{";
        for(String ln : lines) if(ln.trim().startsWith(head)) return true;
        return false;
    }

    private boolean setKeyInSection(String section, String key, String value){
        String head = "[" + section + "]{";
        boolean inSec = false;
        int insertAt = -1;
        for(int i=0;i<lines.size();i++){
            String t = lines.get(i).trim();
            if(t.startsWith("[")){
                if(t.startsWith(head)){ inSec = true; continue; }
                // A following section header ends the target section.
                if(inSec){ insertAt = i; break; }
            }
            if(!inSec) continue;
            if(t.startsWith("}")) { insertAt = i; break; }
            if(t.startsWith(key + "=")){
                String ln = lines.get(i);
                int eq = ln.indexOf('=');
                String keyPart = ln.substring(0, eq + 1);
                String rest = ln.substring(eq + 1);
                int semi = rest.indexOf(';');
                String tail = (semi >= 0) ? rest.substring(semi) : ";";
                lines.set(i, keyPart + value + tail);
                return true;
            }
        }

        if(!inSec) return false;
        if(insertAt < 0) insertAt = lines.size();
        lines.add(insertAt, key + "=" + value + ";");
        return true;
    }

    public boolean save(String configDir){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < lines.size(); i++){
            sb.append(lines.get(i));
            if(i < lines.size() - 1) sb.append("\n");
        }
        boolean ok = writeViaSu(configDir + FILE_NAME, sb.toString());

        try {
            String face = get("衣服", "脸部");
            String hair = get("衣服", "头发");
            if(face != null) syncFaceToMainCfg(configDir, face, hair);
        } catch (Throwable ignored) {}
        return ok;
    }

    private void syncFaceToMainCfg(String configDir, String faceId, String hairId){
        try {
            String mainPath = configDir + "配置文件.cfg";
            String txt = readViaSu(mainPath);
            if(txt == null || txt.isEmpty()) return;
            String[] rs = txt.split("\n", -1);
            StringBuilder sb = new StringBuilder();
            boolean in = false;
            for(int i = 0; i < rs.length; i++){
                String t = rs[i].trim();
                if(t.startsWith("[衣服]")){
                    sb.append(rs[i]).append("\n"); in = true;
                } else if(in && t.startsWith("}")){
                    sb.append(rs[i]); if(i < rs.length - 1) sb.append("\n"); in = false;
                } else if(in && t.startsWith("脸部=")){
                    sb.append("脸部=").append(faceId).append(";");
                    if(i < rs.length - 1) sb.append("\n");
                } else if(in && hairId != null && t.startsWith("头发=")){
                    sb.append("头发=").append(hairId).append(";");
                    if(i < rs.length - 1) sb.append("\n");
                } else {
                    sb.append(rs[i]); if(i < rs.length - 1) sb.append("\n");
                }
            }
            writeViaSu(mainPath, sb.toString());
        } catch (Throwable ignored) {}
    }
}
