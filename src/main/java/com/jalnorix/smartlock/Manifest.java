package com.jalnorix.smartlock;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Custom permission named after the package; the JPush components use it to guard their
     * message broadcasts.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.jalnorix.smartlock.permission.JPUSH_MESSAGE";
    }
}
