/*
 * Holds a push-message permission name as a string constant.
 */
package com.belmelix.ynhsj;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zjsh.yltsj.permission.JPUSH_MESSAGE"
        ;
    }
}
