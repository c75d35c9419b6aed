package com.nd.overseas.r;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * Fills the static int fields of Res and ThemeRes with the app's resource ids, looked up by
 * field name in the resource type named by the nested class (Res.string -> "string"). With a
 * theme, "theme_name" is tried before the plain name. Fields already set are kept; a name without
 * a resource stays 0.
 */
class LoginListener {
    private final Resources resources;
    private final String packageName;
    private final String theme;

    LoginListener(Context context) {
        this(context, null);
    }

    LoginListener(Context context, String theme) {
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        this.theme = theme;
    }

    LoginListener load(Class<?> cls) {
        String type = cls.getSimpleName();
        for (Field field : cls.getDeclaredFields()) {
            if (field.getType() != int.class) {
                continue;
            }
            try {
                if (field.getInt(null) != 0) {
                    continue;
                }
                int id = 0;
                if (!TextUtils.isEmpty(theme)) {
                    id = resources.getIdentifier(theme + "_" + field.getName(), type, packageName);
                }
                if (id == 0) {
                    id = resources.getIdentifier(field.getName(), type, packageName);
                }
                field.setInt(null, id);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return this;
    }
}
