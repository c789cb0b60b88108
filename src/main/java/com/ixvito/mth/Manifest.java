/*
 * Constants naming two custom permissions, grouped under a nested permission class.
 */
package com.ixvito.mth;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    public static final String SENDMAIL="oem.permission.SENDMAIL";
}
}
