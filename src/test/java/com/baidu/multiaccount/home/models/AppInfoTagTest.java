/*
 * Checks the index letter that AppInfo.getTag derives from a name alone: Chinese names give their
 * pinyin initial, Latin names give their first letter in upper case, and names that start with a
 * digit or a symbol give "#".
 */
package com.baidu.multiaccount.home.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTagTest {

    private static String tagOf(String name) {
        AppInfo info = new AppInfo();
        info.name = name;
        return info.getTag();
    }

    @Test
    public void chineseNamesSortUnderPinyinInitialLatinUnderLetterOthersUnderHash() {
        assertEquals("W", tagOf("微信"));
        assertEquals("Z", tagOf("支付宝"));
        assertEquals("Q", tagOf("qq"));
        // A leading digit sends the name to "#" even though Chinese characters follow it.
        assertEquals("#", tagOf("360安全"));
        assertEquals("#", tagOf("@home"));
    }
}
