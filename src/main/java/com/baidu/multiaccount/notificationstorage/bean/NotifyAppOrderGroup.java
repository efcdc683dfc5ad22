/*
 * One package's bucket of notification items, filled by AdapterCategoryData in source order.
 */
package com.baidu.multiaccount.notificationstorage.bean;

import java.util.ArrayList;
import java.util.List;

public class NotifyAppOrderGroup {
    public String pkg;
    public List<NotifyDataItem> notifyList;

    NotifyAppOrderGroup(String pkg) {
        this.pkg = pkg;
        this.notifyList = new ArrayList<NotifyDataItem>();
    }
}
