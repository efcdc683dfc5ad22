package com.baidu.multiaccount;

/**
 * Wrapper class for AndroidManifest.xml definitions.
 */
public final class Manifest {
    
    /**
     * Permission name strings. Each must equal a permission declared in AndroidManifest.xml, or
     * checks made with it fail.
     */
    public static final class permission {
        /**
         * 百度推送定义Permission
         */
        public static final String multiaccount = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.baidu.multiaccount";
        
        public static final String INTERNAL_COMMON = "com.baidu.multiaccount.permission.INTERNAL_COMMON";
        
        public static final String UPDATE = "com.baidu.multiaccount.permission.UPDATE";
        
        public static final String MIPUSH_RECEIVE = "com.baidu.multiaccount.permission.MIPUSH_RECEIVE";
    }
    
}
