/*
 * Plain holder for a notification's title and content text.
 */
package com.baidu.multiaccount.notificationstorage.bean;

/**
 * 通知栏展示类
 *
 */
public class NotifyTextItem {
    public String title;
    public String content;
}
