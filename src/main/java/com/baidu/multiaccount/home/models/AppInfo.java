package com.baidu.multiaccount.home.models;

import com.baidu.multiaccount.utils.HanziToPinyin;
import com.baidu.multiaccount.widgets.CompositeObjectAdapter;

public class AppInfo implements CompositeObjectAdapter.IdIndex {
    public String packageName;
    public CharSequence name;
    /**
     * Stays -1 until assigned; getId returns it as the adapter id.
     */
    public long index = -1;
    public String description;
    public boolean isHeader;

    @Override
    public long getId() {
        return index;
    }

    public static AppInfo createHeaderInfo(String title) {
        AppInfo info = new AppInfo();
        info.isHeader = true;
        info.name = title;
        return info;
    }

    /**
     * Section tag for an index list, taken from the upper-cased first character of name, so name
     * must be non-empty. A LATIN token uses the whole target, a PINYIN one only its first character, and
     * every other type gives "#".
     */
    public String getTag() {
        char ch = Character.toUpperCase(name.charAt(0));
        HanziToPinyin.Token token = HanziToPinyin.getInstance().getToken(ch);
        String tag;
        if (token.type == HanziToPinyin.Token.LATIN) {
            tag = token.target;
        } else if (token.type == HanziToPinyin.Token.UNKNOWN) {
            tag = "#";
        } else if (token.type == HanziToPinyin.Token.PINYIN) {
            tag = Character.toString(token.target.charAt(0));
        } else {
            tag = "#";
        }
        return tag;
    }
}
