/*
 * Resets the files that the SkinRepo, ConfigEditor and activity tests read, then makes SkinRepo
 * reload them. write must run before each test, because saves change both configs.
 */
package com.kt.beauty;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes the device files that the tests read under /sdcard/千矢/, and reloads the library. */
final class Device {
    static final String DIR = "/sdcard/千矢/";
    /**
     * 22 well-formed lines are followed by five malformed ones: no semicolon, a non-numeric id, a
     * negative id, a zero id, and an empty line. SkinRepoTest expects exactly 22 items.
     */
    static final String LIBRARY = String.join("\n",
        "M416-冰霜;101001001", "M416-烈焰;101001002", "AKM-烈焰;101002001", "Scar-L 雷霆;10100123",
        "M416-冰霜(红点瞄准镜);201001001", "M416-冰霜(垂直握把);201001002", "AKM-烈焰(枪口补偿器);201002001",
        "枪械挂件——M416-冰霜;20500001", "冰霜-播报;9021001",
        "探险背包;501001", "钢盔头盔;502003",
        "风暴上衣;403001", "风暴上衣;403009", "风暴裤子;404001", "风暴鞋子;405001", "风暴头发;406001", "标准脸;400123",
        "剑灵上衣;403500", "剑灵裤子;404500", "冲刺特效-剑灵;6604001", "治疗特效-剑灵;6609001", "跳跃特效-剑灵;6610001",
        "无分号", "坏;abc", "负;-1", "零;0", "");
    static final String CLOTHES = "[衣服]{\n脸部=400000;\n头发=406000;\n}\n";

    static void write() throws Exception {
        new File("/data/data/com.kt.beauty/cache").mkdirs();
        new File(DIR).mkdirs();
        put("皮肤数据.txt", LIBRARY);
        // Lists 风暴裤子, which SkinRepoTest expects to sort first in search results.
        put(".img_index.txt", "风暴裤子\n");
        // The software config carries an extra 101001 block with one 倍镜 line, which the gun-part
        // test expects to see replaced.
        put("软件配置文件.cfg", CLOTHES + "[101001]{\n倍镜=红点瞄准镜,111;\n}\n");
        put("配置文件.cfg", CLOTHES);
        SkinRepo.reload();
    }

    static void put(String name, String text) throws Exception { Files.writeString(Path.of(DIR + name), text); }

    static String read(String name) throws Exception { return Files.readString(Path.of(DIR + name)); }
}
