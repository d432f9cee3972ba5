/*
 * Builds store Uris from a package name and holds the icon size that RecommendedAppList uses.
 */
package com.quametor;

/**
 * Store links built from a package name, and the icon size that each screen sets on create.
 */
public final class AppConfig {

    public static int iconSize = 96;

    /** The store's list of the apps of this package's developer, e.g. com.oomglive.zen gives pub:oomglive. */
    public static String getDeveloperUrl(String packageName) {
        // The regex-escaped dot splits the name and the second segment is taken, so a name without
        // a dot throws ArrayIndexOutOfBoundsException.
        return "market://search?q=pub:" + packageName.split("\\.")[1];
    }

    /** The app's store page as a web link, for sharing as text. */
    public static String getAppDetailUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /** The app's page in the store app, where it can be rated. */
    public static String getProductUrl(String packageName) {
        return "market://details?id=" + packageName;
    }
}
