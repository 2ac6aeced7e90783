/*
 * Checks ConfigEditor against files that Device rewrites before every test. setUp loads that
 * directory, and each test applies items by category and id, or whole sets, then reads values back
 * with get by section and key. Save tests also compare raw file text read through Device, and one
 * test calls setFaceBoth and reloads to see what reached disk.
 */
package com.kt.beauty;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ConfigEditorTest {
    private final ConfigEditor ed = new ConfigEditor();

    @Before public void setUp() throws Exception {
        // Resets all files and reloads SkinRepo, so a save made by one test cannot leak into the
        // next.
        Device.write();
        assertTrue(ed.load(Device.DIR));
    }

    @Test public void missingConfigDoesNotLoadNorApply() {
        ConfigEditor none = new ConfigEditor();
        assertFalse(none.load(Device.DIR + "none/"));
        // After a failed load, apply returns false and get returns null.
        assertFalse(none.apply("上衣", "403001"));
        assertNull(none.get("衣服", "脸部"));
    }

    @Test public void gunSkinRebuildsItsBlockFromTheLibrary() {
        // One gun skin id fills its whole 101001 block from the library: the pendant, the
        // broadcast and both M416 parts. The face from the file stays 400000.
        assertTrue(ed.apply("枪械皮肤", "101001001"));
        assertEquals("101001,101001001", ed.get("101001", "枪械"));
        assertEquals("20500001", ed.get("101001", "挂件"));
        assertEquals("201001001", ed.get("101001", "自动配件"));
        assertEquals("9021001", ed.get("101001", "播报"));
        assertEquals("红点瞄准镜,201001001", ed.get("101001", "倍镜"));
        assertEquals("垂直握把,201001002", ed.get("101001", "握把"));
        assertEquals("400000", ed.get("衣服", "脸部"));
    }

    @Test public void gunPartReplacesOrAddsItsSlotLine() throws Exception {
        assertTrue(ed.apply("配件", "201001001"));
        assertEquals("红点瞄准镜,201001001", ed.get("101001", "倍镜"));
        assertTrue(ed.apply("枪械配件", "201001002"));
        assertEquals("垂直握把,201001002", ed.get("101001", "握把"));
        // The AKM part is refused here, while both M416 parts land in block 101001.
        assertFalse(ed.apply("配件", "201002001"));
        assertTrue(ed.save(Device.DIR));
        // The file's existing 倍镜 line is replaced in place, and the new 握把 line is added after it,
        // inside the same block.
        assertTrue(Device.read("软件配置文件.cfg").endsWith("[101001]{\n倍镜=红点瞄准镜,201001001;\n握把=垂直握把,201001002;\n}"));
    }

    @Test public void clothesSetTheirSlotAndTheFace() {
        assertTrue(ed.apply("上衣", "403001"));
        assertEquals("403001", ed.get("衣服", "衣服"));
        // Applying a top also sets the face: 400015 for 403001, and 400985 for the 神装 403500.
        assertEquals("400015", ed.get("衣服", "脸部"));
        assertTrue(ed.apply("发型", "406001"));
        assertTrue(ed.apply("下装", "404001"));
        assertTrue(ed.apply("鞋袜", "405001"));
        assertEquals("406001/404001/405001", ed.get("衣服", "头发") + "/" + ed.get("衣服", "裤子") + "/" + ed.get("衣服", "鞋子"));
        assertTrue(ed.apply("神装", "403500"));
        assertEquals("400985", ed.get("衣服", "脸部"));
        // Refused: a seven-digit 上衣 id, and a gun id given under 载具.
        assertFalse(ed.apply("上衣", "4030011"));
        assertFalse(ed.apply("载具", "101001001"));
    }

    @Test public void helmetsAndBagsGoByTier() {
        assertTrue(ed.apply("头盔", "502003"));
        assertTrue(ed.apply("背包", "501001"));
        assertEquals("502003", ed.get("衣服", "三级头盔"));
        assertEquals("501001", ed.get("衣服", "一级背包"));
        // Each item lands under its tier's key, and no key is made for tiers that were not
        // applied.
        assertNull(ed.get("衣服", "一级头盔"));
    }

    @Test public void redSetSetsFaceEffectsAndSkinList() {
        assertTrue(ed.applySet(SkinRepo.get().siblingsOf("剑灵上衣")));
        assertEquals("400985", ed.get("衣服", "脸部"));
        assertEquals("6604001/6609001/6610001", ed.get("衣服", "冲刺") + "/" + ed.get("衣服", "治疗") + "/" + ed.get("衣服", "跳跃"));
        assertEquals("403500,404500", ed.get("双生切换", "皮肤列表"));
    }

    @Test public void plainSetGetsTheDefaultFace() {
        assertTrue(ed.applySet(SkinRepo.get().siblingsOf("风暴上衣")));
        assertEquals("400015", ed.get("衣服", "脸部"));
        assertEquals("406001/404001/405001", ed.get("衣服", "头发") + "/" + ed.get("衣服", "裤子") + "/" + ed.get("衣服", "鞋子"));
        assertNull(ed.get("衣服", "冲刺"));
        // The seven-digit hair id 4060011 is accepted inside a set, unlike the seven-digit top
        // refused by apply.
        assertTrue(ed.applySet(java.util.List.of(new SkinRepo.Item("风暴上衣", "403001", "人物", "上衣"),
            new SkinRepo.Item("风暴长头发", "4060011", "人物", "发型"))));
        assertEquals("4060011", ed.get("衣服", "头发"));
    }

    @Test public void saveWritesThroughSuAndCarriesFaceAndHair() throws Exception {
        assertTrue(ed.apply("上衣", "403001"));
        assertTrue(ed.apply("发型", "406001"));
        assertTrue(ed.save(Device.DIR));
        assertTrue(Device.read("软件配置文件.cfg").startsWith("[衣服]{\n脸部=400015;\n头发=406001;\n衣服=403001;\n}"));
        // The second config gets only the face and hair lines. The clothing line goes only to the
        // software config.
        assertEquals("[衣服]{\n脸部=400015;\n头发=406001;\n}\n", Device.read("配置文件.cfg"));
    }

    @Test public void setFaceBothWritesBothConfigs() throws Exception {
        // Passes with a null Context. Loading again shows that the face reached the software
        // config, and the second config keeps its hair 406000.
        assertTrue(ConfigEditor.setFaceBoth(null, "400123"));
        assertTrue(ed.load(Device.DIR));
        assertEquals("400123", ed.get("衣服", "脸部"));
        assertEquals("[衣服]{\n脸部=400123;\n头发=406000;\n}\n", Device.read("配置文件.cfg"));
    }
}
