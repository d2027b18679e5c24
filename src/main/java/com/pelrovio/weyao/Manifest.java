/*
 * Defines the custom permission name string that the app uses for receiving push messages.
 */
package com.pelrovio.weyao;

public final class Manifest {
    public static final class permission {
        /**
         * PushSDK权限，自定义权限名称
         */
        public static final String MIPUSH_RECEIVE = "com.pelrovio.weyao.permission.MIPUSH_RECEIVE";
    }
}
