/*
 * Holds one captured notification and converts it between a database Cursor row, ContentValues for
 * writing, a Parcel, and an incoming Bundle. The Cursor constructor and toContentValues are a
 * matched pair over the DataContants columns, with the cloud columns included only when their
 * boolean argument is true; the Parcel constructor and writeToParcel must keep one field order.
 * Identity for equals and hashCode comes only from pkgName, id and tag, so items differing in text
 * or time still match. The intent is stored as a URI string plus a status code that tells the
 * reader whether to parse it.
 */
package com.baidu.multiaccount.notificationstorage.bean;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.multiaccount.notificationstorage.utils.SDKUtils;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification数据类，以pkgName、id和tag判断是否相同
 *
 */
public class NotifyDataItem extends DataContants implements Parcelable {

    private static final String TAG = "NotifyDataItem";
    private static final boolean DEBUG = false;

    /**
     * Keys read by fromBundle: "sbn", "no" and "noe" each hold a JSON string whose fields use the
     * keys grouped under them, and "cpi" holds a PendingIntent.
     */
    private static final String EXTRA_SBN = "sbn";
    private static final String EXTRA_SBN_PKG = "pkg";
    private static final String EXTRA_SBN_ID = "id";
    private static final String EXTRA_SBN_TAG = "tag";
    private static final String EXTRA_SBN_KEY = "key";
    private static final String EXTRA_SBN_POST_TIME = "postTime";
    private static final String EXTRA_SBN_IS_CLEAR = "is_clear";

    private static final String EXTRA_NO = "no";
    private static final String EXTRA_NO_CATEGORY = "category";
    private static final String EXTRA_NO_PRIORITY = "priority";
    private static final String EXTRA_NO_WHEN = "when";
    private static final String EXTRA_NO_TICKER_TEXT = "tickerText";

    private static final String EXTRA_NOE = "noe";
    private static final String EXTRA_NOE_TITLE = "title";
    private static final String EXTRA_NOE_TEXT = "text";
    private static final String EXTRA_NOE_IS_CUSTOM = "is_custom";

    private static final String EXTRA_CPI = "cpi";


    /**
     * Values of COLUMN_INTENT_STATUS: NULL means no intent was stored, FINE that toUri succeeded,
     * BROKEN that the compact fallback URI was stored.
     */
    public static final int INTENT_STATUS_NULL = 1;
    public static final int INTENT_STATUS_FINE = 2;
    public static final int INTENT_STATUS_BROKEN = 4;

    public String pkgName;
    public String tag;
    public long postTime;
    public boolean isClear;
    public int id;
    public String key;

    public String category;
    public int priority;
    public long when;
    public String tickerText;

    public String title;
    public String content;
    public boolean isCustom;
    public boolean isFilter;
    public boolean isActivity;
    public Intent intent;
    public int intentStatus;

    /**
     * Stays -1 unless the offline Cursor path or a Parcel sets it.
     */
    public int priCategory = -1;
    public int subCategory;
    public boolean isCloudResult;
    public boolean isReported;
    public String cloudSign;
    /**
     * Stays -1 for items from fromBundle or the no-argument constructor; Cursor and Parcel reads
     * overwrite it.
     */
    public int act = -1;
    public long actTime;
    /**
     * Items start as new; a Cursor read without the offline flag keeps this true.
     */
    public boolean isNew = true;

    /**
     * Left out of the Parcel and the ContentValues, so it is lost on every conversion.
     */
    public transient boolean isLocalToCloud;

    /**
     * Reads the row at the cursor's current position, so the cursor must already be on a row.
     * Indexes are looked up by name, so projection order does not matter, but each column read
     * here must be present.
     */
    public NotifyDataItem(Cursor cursor, boolean isOffline) {
        int idxNotifyId = cursor.getColumnIndex(NotifyDataItem.COLUMN_NOTIFY_ID);
        int idxTag = cursor.getColumnIndex(NotifyDataItem.COLUMN_TAG);
        int idxPkg = cursor.getColumnIndex(NotifyDataItem.COLUMN_PKGNAME);
        int idxPostTime = cursor.getColumnIndex(NotifyDataItem.COLUMN_POST_TIME);
        int idxIsClear = cursor.getColumnIndex(NotifyDataItem.COLUMN_IS_CLEAR);

        int idxNoCategory =
                cursor.getColumnIndex(NotifyDataItem.COLUMN_NOTIFY_CATEGORY);
        int idxNoPriority = cursor.getColumnIndex(NotifyDataItem.COLUMN_PRIORITY);
        int idxNoWhen = cursor.getColumnIndex(NotifyDataItem.COLUMN_WHEN);
        int idxNoTickerText = cursor.getColumnIndex(NotifyDataItem.COLUMN_TICKER_TEXT);

        int idxNoeTitle = cursor.getColumnIndex(NotifyDataItem.COLUMN_NOTIFY_TITLE);
        int idxNoeText = cursor.getColumnIndex(NotifyDataItem.COLUMN_NOTIFY_CONTENT);
        int idxNoeIsCustom = cursor.getColumnIndex(NotifyDataItem.COLUMN_IS_CUSTOM);
        int idxIsFilter = cursor.getColumnIndex(NotifyDataItem.COLUMN_IS_FILTER);
        int idxIsActivity = cursor.getColumnIndex(NotifyDataItem.COLUMN_IS_ACTIVITY);

        int idxIntentStatus = cursor.getColumnIndex(NotifyDataItem.COLUMN_INTENT_STATUS);
        int idxIntent = cursor.getColumnIndex(NotifyDataItem.COLUMN_INTENT);

        int idxAct = cursor.getColumnIndex(NotifyDataItem.COLUMN_ACT);

        id = cursor.getInt(idxNotifyId);
        tag = cursor.getString(idxTag);
        pkgName = cursor.getString(idxPkg);
        postTime = cursor.getLong(idxPostTime);
        // Any non-zero stored value reads as true, matching how ContentValues booleans are stored
        // as 1 or 0.
        isClear = cursor.getInt(idxIsClear) != 0;

        category = cursor.getString(idxNoCategory);
        priority = cursor.getInt(idxNoPriority);
        when = cursor.getLong(idxNoWhen);
        tickerText = cursor.getString(idxNoTickerText);

        title = cursor.getString(idxNoeTitle);
        content = cursor.getString(idxNoeText);
        isCustom = cursor.getInt(idxNoeIsCustom) != 0;
        isFilter = cursor.getInt(idxIsFilter) != 0;
        isActivity = cursor.getInt(idxIsActivity) != 0;

        intentStatus = cursor.getInt(idxIntentStatus);
        act = cursor.getInt(idxAct);
        // For NULL status the intent stays null, matching toContentValues, which writes no intent
        // column then; a malformed stored URI yields an empty Intent rather than failing the row.
        if (INTENT_STATUS_NULL != intentStatus) {
            try {
                intent = Intent.parseUri(cursor.getString(idxIntent), 0);
            } catch (URISyntaxException e) {
                intent = new Intent();
            }
        }

        // Without isOffline the cloud fields keep their defaults: priCategory -1, isNew true, the
        // rest zero, false or null.
        if (isOffline) {
            int idxPriCategory = cursor.getColumnIndex(NotifyDataItem.COLUMN_PRIMARY_CATEGORY);
            int idxSubCategory = cursor.getColumnIndex(NotifyDataItem.COLUMN_SUB_CATEGORY);
            int idxIsHitCloud = cursor.getColumnIndex(NotifyDataItem.COLUMN_IS_CLOUD_RESULT);
            int idxIsReported = cursor.getColumnIndex(NotifyDataItem.COLUMN_IS_REPORTED);
            int idxSign = cursor.getColumnIndex(NotifyDataItem.COLUMN_CLOND_SIGN);
            int idxActTime = cursor.getColumnIndex(NotifyDataItem.COLUMN_ACT_TIME);
            int idxIsNew = cursor.getColumnIndex(NotifyDataItem.COLUMN_IS_NEW);

            priCategory = cursor.getInt(idxPriCategory);
            subCategory = cursor.getInt(idxSubCategory);
            isCloudResult = cursor.getInt(idxIsHitCloud) != 0;
            isReported = cursor.getInt(idxIsReported) != 0;
            cloudSign = cursor.getString(idxSign);
            actTime = cursor.getLong(idxActTime);
            isNew = cursor.getInt(idxIsNew) != 0;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field needs
     * the same change in both.
     */
    private NotifyDataItem(Parcel in) {
        id = in.readInt();

        pkgName = in.readString();
        tag = in.readString();
        key = in.readString();
        postTime = in.readLong();
        isClear = in.readInt() == 1;

        category = in.readString();
        priority = in.readInt();
        when = in.readLong();
        tickerText = in.readString();

        title = in.readString();
        content = in.readString();
        isCustom = in.readInt() == 1;
        isFilter = in.readInt() == 1;
        isActivity = in.readInt() == 1;
        intent = in.readParcelable(Intent.class.getClassLoader());
        intentStatus = in.readInt();
        priCategory = in.readInt();
        subCategory = in.readInt();
        isCloudResult = in.readInt() == 1;
        isReported = in.readInt() == 1;
        cloudSign = in.readString();
        act = in.readInt();
        actTime = in.readLong();
        isNew = in.readInt() == 1;
    }

    public NotifyDataItem() {
    }

    /**
     * Calls a no-argument declared method of PendingIntent by name via reflection with access
     * checks turned off, returning its result cast to the caller's type. Any failure returns null;
     * the unchecked cast means a wrong type shows up as a ClassCastException where the caller
     * assigns it.
     */
    private static <T> T fetchPendingIntentMethod(PendingIntent pi, String methodName) {
        Object result = null;
        try {
            Method method = PendingIntent.class.getDeclaredMethod(methodName);
            method.setAccessible(true);
            result = method.invoke(pi);
        } catch (Exception e) {
        }
        return (T) result;
    }

    /**
     * Required keys use get*, so a missing one throws JSONException and the method returns null,
     * while opt* keys default to empty strings. cloudSign gets a fresh random UUID, so two items
     * from the same Bundle differ there yet still compare equal.
     */
    public static NotifyDataItem fromBundle(Bundle info) {
        NotifyDataItem item = null;
        try {
            item = new NotifyDataItem();

            JSONObject toObject = new JSONObject(info.getString(EXTRA_SBN));
            item.id = toObject.getInt(EXTRA_SBN_ID);
            item.pkgName = toObject.getString(EXTRA_SBN_PKG);
            String str = toObject.optString(EXTRA_SBN_TAG);
            // optString gives "" for a missing tag; turning it into null lets such an item equal a
            // stored item whose tag is null.
            item.tag = TextUtils.isEmpty(str) ? null : str;
            // Unlike tag, a missing key stays an empty string.
            item.key = toObject.optString(EXTRA_SBN_KEY);
            item.postTime = toObject.getLong(EXTRA_SBN_POST_TIME);
            item.isClear = toObject.getBoolean(EXTRA_SBN_IS_CLEAR);

            toObject = new JSONObject(info.getString(EXTRA_NO));
            item.category = toObject.optString(EXTRA_NO_CATEGORY);
            item.priority = toObject.getInt(EXTRA_NO_PRIORITY);
            item.when = toObject.getLong(EXTRA_NO_WHEN);
            item.tickerText = toObject.optString(EXTRA_NO_TICKER_TEXT);

            toObject = new JSONObject(info.getString(EXTRA_NOE));
            item.title = toObject.optString(EXTRA_NOE_TITLE);
            item.content = toObject.optString(EXTRA_NOE_TEXT);
            item.isCustom = toObject.getBoolean(EXTRA_NOE_IS_CUSTOM);

            // Without a PendingIntent, isActivity stays false and intent stays null, which
            // toContentValues records as INTENT_STATUS_NULL.
            PendingIntent pi = info.getParcelable(EXTRA_CPI);
            if (pi != null) {
                Object result = fetchPendingIntentMethod(pi, "isActivity");
                // A null result from a failed reflective call counts as false.
                item.isActivity = result != null && (boolean) result;
                item.intent = fetchPendingIntentMethod(pi, "getIntent");
            }
            item.cloudSign = UUID.randomUUID().toString();
        } catch (JSONException e) {
            item = null;
        }
        return item;
    }

    public static final Creator<NotifyDataItem> CREATOR =
            new Creator<NotifyDataItem>() {
                @Override
                public NotifyDataItem createFromParcel(Parcel in) {
                    return new NotifyDataItem(in);
                }

                @Override
                public NotifyDataItem[] newArray(int size) {
                    return new NotifyDataItem[size];
                }
            };

    /**
     * 0 means no file descriptors are among the marshaled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);

        dest.writeString(pkgName);
        dest.writeString(tag);
        dest.writeString(key);
        dest.writeLong(postTime);
        dest.writeInt(isClear ? 1 : 0);

        dest.writeString(category);
        dest.writeInt(priority);
        dest.writeLong(when);
        dest.writeString(tickerText);

        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(isCustom ? 1 : 0);
        dest.writeInt(isFilter ? 1 : 0);
        dest.writeInt(isActivity ? 1 : 0);
        // The intent is written as a nested parcelable with the caller's flags; a null intent is
        // written too and read back as null.
        dest.writeParcelable(intent, flags);
        dest.writeInt(intentStatus);
        dest.writeInt(priCategory);
        dest.writeInt(subCategory);
        dest.writeInt(isCloudResult ? 1 : 0);
        dest.writeInt(isReported ? 1 : 0);
        dest.writeString(cloudSign);
        dest.writeInt(act);
        dest.writeLong(actTime);
        dest.writeInt(isNew ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NotifyDataItem) {
            NotifyDataItem n = (NotifyDataItem) o;
            // E.g. two items with the same package, id 3 and null tags match even if their titles
            // and post times differ.
            return equals(pkgName, n.pkgName) &&
                    id == n.id &&
                    equals(tag, n.tag);
        }
        return false;
    }

    /**
     * Null-safe: two nulls are equal, null and non-null are not.
     */
    private static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // From the same fields as equals, so equal items hash alike.
        return ((pkgName == null ? 0 : pkgName.hashCode()) * 31 + id) * 31
                + (tag == null ? 0 : tag.hashCode());
    }

    @Override
    public String toString() {
        return "pkgName: " + pkgName + ", act: " + act + ", actTime: " + actTime + ", tag: " + tag + ", id: " + id + ", title: " + title + ", content: " + content + ", priCategory: " + priCategory + ", postTime: " + postTime + ", isNew: " + isNew + ", isCloudResult: " + isCloudResult + ", isReported: " + isReported;
    }

    /**
     * Copies only action, type, data, component, categories and extras, with the extras passed
     * through SDKUtils.transformSafeIntentBundle for this item's package, then serializes the
     * copy; flags and other parts of the original are dropped.
     */
    private String toUriCompact(Intent intent) {
        Intent i = new Intent();
        i.setAction(intent.getAction());
        i.setType(intent.getType());
        i.setData(intent.getData());
        i.setComponent(intent.getComponent());
        Set<String> cs = intent.getCategories();
        if (cs != null) {
            for (String c : cs) i.addCategory(c);
        }
        Bundle data = intent.getExtras();
        if (data != null) {
            data = SDKUtils.transformSafeIntentBundle(pkgName, data);
            i.putExtras(data);
        }
        return i.toUri(0);
    }

    /**
     * COLUMN_ID, key and isLocalToCloud are never put; act is written on every call, the other
     * cloud fields only with needOffLine.
     */
    public ContentValues toContentValues(boolean needOffLine) {
        ContentValues values = new ContentValues();
        values.put(NotifyDataItem.COLUMN_TAG, tag);
        values.put(NotifyDataItem.COLUMN_POST_TIME, postTime);
        values.put(NotifyDataItem.COLUMN_PKGNAME, pkgName);
        values.put(NotifyDataItem.COLUMN_IS_CLEAR, isClear);
        values.put(NotifyDataItem.COLUMN_NOTIFY_CATEGORY, category);
        values.put(NotifyDataItem.COLUMN_PRIORITY, priority);
        values.put(NotifyDataItem.COLUMN_WHEN, when);
        values.put(NotifyDataItem.COLUMN_TICKER_TEXT, tickerText);
        values.put(NotifyDataItem.COLUMN_NOTIFY_ID, id);
        values.put(NotifyDataItem.COLUMN_NOTIFY_TITLE, title);
        values.put(NotifyDataItem.COLUMN_NOTIFY_CONTENT, content);
        values.put(NotifyDataItem.COLUMN_IS_CUSTOM, isCustom);
        values.put(NotifyDataItem.COLUMN_IS_FILTER, isFilter);
        values.put(NotifyDataItem.COLUMN_IS_ACTIVITY, isActivity);
        values.put(NotifyDataItem.COLUMN_ACT, act);
        if (intent == null) {
            values.put(NotifyDataItem.COLUMN_INTENT_STATUS,
                    NotifyDataItem.INTENT_STATUS_NULL);
        } else {
            // Any Throwable from toUri switches to the compact URI marked BROKEN, so the row is
            // still written with an intent.
            try {
                String uri = intent.toUri(0);
                values.put(NotifyDataItem.COLUMN_INTENT_STATUS, INTENT_STATUS_FINE);
                values.put(NotifyDataItem.COLUMN_INTENT, uri);
            } catch (Throwable e) {
                values.put(NotifyDataItem.COLUMN_INTENT_STATUS, NotifyDataItem.INTENT_STATUS_BROKEN);
                values.put(NotifyDataItem.COLUMN_INTENT, toUriCompact(intent));
            }
        }
        // Without the flag the cloud columns are absent, so an update through these values leaves
        // their stored values as they were.
        if (needOffLine) {
            values.put(NotifyDataItem.COLUMN_PRIMARY_CATEGORY, priCategory);
            values.put(NotifyDataItem.COLUMN_SUB_CATEGORY, subCategory);
            values.put(NotifyDataItem.COLUMN_IS_CLOUD_RESULT, isCloudResult);
            values.put(NotifyDataItem.COLUMN_IS_REPORTED, isReported);
            values.put(NotifyDataItem.COLUMN_CLOND_SIGN, cloudSign);
            values.put(NotifyDataItem.COLUMN_ACT_TIME, actTime);
            values.put(NotifyDataItem.COLUMN_IS_NEW, isNew);
        }
        return values;
    }
}
