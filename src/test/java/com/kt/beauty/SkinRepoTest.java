/*
 * Checks what SkinRepo builds from Device's library: a tree from top category to sub category to
 * items, totals that leave hidden tops out, keyword search within a top and sub, sibling lookup by
 * shared name, and an empty but complete tree when the file is missing.
 */
package com.kt.beauty;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

public class SkinRepoTest {
    private SkinRepo repo;

    @Before public void setUp() throws Exception { Device.write(); repo = SkinRepo.get(); }

    private static List<String> names(List<SkinRepo.Item> items) {
        List<String> out = new ArrayList<>();
        for (SkinRepo.Item it : items) out.add(it.name + ";" + it.id);
        return out;
    }

    /**
     * Scar-L 雷霆 has an eight-digit id, yet lands in 步枪 with the nine-digit guns. Parts and the
     * pendant go to the hidden _part top.
     */
    @Test public void linesLandByIdFormOrNameAndBadLinesDrop() {
        assertEquals(List.of("M416-冰霜;101001001", "M416-烈焰;101001002", "AKM-烈焰;101002001", "Scar-L 雷霆;10100123"),
            names(repo.tree.get("枪械").get("步枪")));
        assertEquals(List.of("探险背包;501001"), names(repo.tree.get("装备").get("背包")));
        assertEquals(List.of("钢盔头盔;502003"), names(repo.tree.get("装备").get("头盔")));
        assertEquals(List.of("M416-冰霜(红点瞄准镜);201001001", "M416-冰霜(垂直握把);201001002",
            "AKM-烈焰(枪口补偿器);201002001", "枪械挂件——M416-冰霜;20500001"), names(repo.tree.get("_part").get("配件")));
        assertEquals(List.of("剑灵上衣;403500", "剑灵裤子;404500"), names(repo.tree.get("红装").get("神装")));
        SkinRepo.Item face = repo.tree.get("人物").get("其他").get(0);
        assertEquals("人物/其他/400123", face.parent + "/" + face.cat + "/" + face.id);
        int all = 0;
        for (String top : SkinRepo.ALL_TOP) all += repo.totalOf(top);
        // 22 equals every well-formed library line, so all five malformed lines are dropped.
        assertEquals(22, all);
    }

    @Test public void countsLeaveHiddenTopsOutOfTotal() {
        assertEquals(List.of("发型", "上衣", "下装", "鞋袜", "其他"), repo.subsOf("人物"));
        assertEquals(2, repo.count("人物", "上衣"));
        assertEquals(0, repo.count("人物", "头饰"));
        assertEquals(6, repo.totalOf("人物"));
        assertEquals(4, repo.totalOf("_part"));
        // _part alone holds 4 items, yet the total is 14, because hidden tops are left out of it.
        assertEquals(14, repo.total());
        assertTrue(repo.subsOf("载具").isEmpty());
    }

    @Test public void searchAndsKeywordsAnyCaseWithinTopAndSub() {
        // Keywords are split on runs of spaces, matched in any case, and all of them must match.
        assertEquals(List.of("M416-冰霜;101001001"), names(repo.search(" m416  冰霜 ", "枪械", null)));
        assertEquals(List.of("M416-冰霜;101001001"), names(repo.search("m416", "枪械", "步枪").subList(0, 1)));
        assertTrue(repo.search("m416", "枪械", "手枪").isEmpty());
        assertTrue(repo.search("风暴", "枪械", null).isEmpty());
    }

    @Test public void searchKeepsLargestIdPerNameAndPreviewsFirst() {
        // An empty sub lists the whole top, like null. 风暴上衣 shows its larger id 403009, and 风暴裤子
        // comes first because .img_index.txt lists it.
        assertEquals(List.of("风暴裤子;404001", "风暴头发;406001", "风暴上衣;403009", "风暴鞋子;405001"),
            names(repo.search("风暴", "人物", "")));
    }

    @Test public void siblingsShareTheCoreName() {
        assertEquals(List.of("风暴头发;406001", "风暴上衣;403001", "风暴上衣;403009", "风暴裤子;404001", "风暴鞋子;405001"),
            names(repo.siblingsOf("风暴上衣（紫）1级")));
        assertTrue(repo.siblingsOf("上衣").isEmpty());
    }

    @Test public void missingLibraryGivesEmptyTree() throws Exception {
        new java.io.File(SkinRepo.SRC).delete();
        SkinRepo.reload();
        assertEquals(0, SkinRepo.get().total());
        // Even with the file missing, the tree still has one entry per ALL_TOP.
        assertEquals(SkinRepo.ALL_TOP.length, SkinRepo.get().tree.size());
    }
}
