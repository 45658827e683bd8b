/*
 * Looks up resource ids at runtime by name and type in the app's package through getIdentifier;
 * for example, getLayoutId("x") searches type "layout". A name that does not exist yields 0.
 */
package com.q1.sdk.internal;

public final class ResourceIds {
    public static int getId(String name) {
        return getResourceId(name, "id");
    }

    private static int getResourceId(String name, String resourceType) {
        return SdkManager.getInstance().getContext().getResources().getIdentifier(
                name, resourceType, SdkManager.getInstance().getContext().getPackageName());
    }

    public static int getStyleId(String name) {
        return getResourceId(name, "style");
    }

    public static int getStringId(String name) {
        return getResourceId(name, "string");
    }

    public static int getLayoutId(String name) {
        return getResourceId(name, "layout");
    }

    public static int getDrawableId(String name) {
        return getResourceId(name, "drawable");
    }
}
