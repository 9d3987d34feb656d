/*
 * Turns an object's fields into a name-to-value map by reflection and rewrites a map's underscore
 * keys; both build a fresh HashMap, empty for null input.
 */
package com.galvafen.sdk.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapUtils {

    /**
     * Every non-static field declared by the object's class and its superclasses, by name; a
     * subclass field hides a superclass field of the same name.
     */
    public static Map<String, Object> obj2map(Object obj) {
        Map<String, Object> map = new HashMap<>();
        if (obj == null) {
            return map;
        }
        Class<?> clazz = obj.getClass();
        while (clazz != null && clazz != Object.class) {
            for (Field field : clazz.getDeclaredFields()) {
                // Static and synthetic fields are skipped; a name already present came from a
                // subclass, visited first, so its value is kept.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    // setAccessible opens private fields; a field that still cannot be read is
                    // logged and left out.
                    field.setAccessible(true);
                    map.put(field.getName(), field.get(obj));
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
            clazz = clazz.getSuperclass();
        }
        return map;
    }

    /**
     * A new map whose underscore-linked keys become camelCase ("event_code" -> "eventCode");
     * values are kept.
     */
    public static Map<String, Object> transformLinkChar(Map map) {
        Map<String, Object> result = new HashMap<>();
        if (map == null) {
            return result;
        }
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys become text through String.valueOf; keys that end up equal, such as
            // "event_code" and "eventCode", keep whichever value is put last.
            result.put(toCamel(String.valueOf(entry.getKey())), entry.getValue());
        }
        return result;
    }

    private static String toCamel(String key) {
        StringBuilder sb = new StringBuilder(key.length());
        boolean upper = false;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '_') {
                // An underscore uppercases the next character only after something was written:
                // "_id" gives "id", "a__b" gives "aB", and a trailing underscore is dropped.
                upper = sb.length() > 0;
                continue;
            }
            sb.append(upper ? Character.toUpperCase(c) : c);
            upper = false;
        }
        return sb.toString();
    }
}
