/*
 * Holds fixed build settings as compile-time constants: debug is off, the build type is release,
 * and the package name, flavor and version string are set here.
 */
package com.netease.htprotect;

public final class HtProtectConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.netease.htprotect";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "hostCn";
    public static final String VERSION = "5.2.9.5";
}
