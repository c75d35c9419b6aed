package com.nd.tqlib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the package-name lists from the list GetData is given: a JSON object whose arrays are
 * named like the report's keys, "Multiply" (multi-instance apps) and "ModifierTool".
 */
public class FeatureHelper {

    private static List<String> getList(String data, String key) {
        try {
            JSONArray array = new JSONObject(data).optJSONArray(key);
            if (array == null) {
                return null;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String item = array.optString(i);
                if (!item.isEmpty()) {
                    list.add(item);
                }
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Multi-instance app names, or null when data has none.
     */
    public static List<String> getMulity(String data) {
        return getList(data, "Multiply");
    }

    /**
     * Modifier tool names; empty when data has none.
     */
    public static List<String> getModifyTool(String data) {
        List<String> list = getList(data, "ModifierTool");
        return list == null ? new ArrayList<>() : list;
    }
}
