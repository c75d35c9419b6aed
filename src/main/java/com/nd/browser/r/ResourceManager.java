/*
 * Resolves resource names to ids at runtime through Resources.getIdentifier, using the package of
 * the context it was built with. It writes the results into the static int fields of holder
 * classes by reflection. initResource returns the same manager, so holder classes can be chained
 * one after another. When a theme is set, a theme-prefixed name is tried first and the plain field
 * name is the fallback.
 */
package com.nd.browser.r;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceManager {

    private Resources resources;
    private String packageName;
    private String theme;

    public ResourceManager(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    public ResourceManager(Context context, String theme) {
        resources = context.getResources();
        packageName = context.getPackageName();
        this.theme = theme;
    }

    /**
     * Takes the type before the name, the reverse of Resources.getIdentifier's order, and yields 0
     * when no resource matches.
     */
    int getIdentifier(String type, String name) {
        return resources.getIdentifier(name, type, packageName);
    }

    ResourceManager initResource(Class cls) {
        Field[] fields = cls.getDeclaredFields();
        if (fields.length > 0) {
            // For a nested class such as Res.id, getSimpleName already gives id; the cut after a
            // dollar sign only acts on a name that still holds one, turning Res$id into id.
            String type = cls.getSimpleName();
            int index = type.indexOf("$");
            if (index >= 0 && type.length() - index >= 1) {
                type = type.substring(index + 1);
            }
            String resourcePrefix = "";
            if (!TextUtils.isEmpty(theme)) {
                resourcePrefix = theme + "_";
            }
            for (Field field : fields) {
                try {
                    // Passing null as the receiver works because the holder fields are static.
                    int value = field.getInt(null);
                    // Only fields still at zero are resolved, so ids already filled in stay
                    // untouched if the same class is processed again.
                    if (0 == value) {
                        String resName = resourcePrefix + field.getName();
                        int resId = getIdentifier(type, resName);
                        if (resId == 0) {
                            // With theme dark, field nd_bw_dialog_main is tried first as
                            // dark_nd_bw_dialog_main; if that gives 0, the unprefixed name is
                            // tried, and if both miss, 0 is written back.
                            if (!TextUtils.isEmpty(resourcePrefix)) {
                                resId = getIdentifier(type, field.getName());
                            }
                        }
                        field.set(null, resId);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return this;
    }
}
