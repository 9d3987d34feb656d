package com.galvafen.sdk.common.utils;

/**
 * 基础类型转换工具
 */
public class DataFormatUtils {

    /**
     * Converts obj to the type of def (String, Integer, Long, Float, Double, Boolean, Short),
     * from a Number or from its trimmed text. An object already of def's class is returned as it
     * is; null, an unknown type or a failed conversion gives def. Never throws.
     */
    @SuppressWarnings("unchecked")
    public static <T> T obj2Basis(Object obj, T def) {
        if (obj == null || def == null) {
            return def;
        }
        if (def.getClass().isInstance(obj)) {
            return (T) obj;
        }
        try {
            Object result = convert(obj, def);
            return result == null ? def : (T) result;
        } catch (Exception e) {
            return def;
        }
    }

    private static Object convert(Object obj, Object def) {
        if (def instanceof String) {
            return String.valueOf(obj);
        }
        if (def instanceof Boolean) {
            if (obj instanceof Boolean) {
                return obj;
            }
            String text = obj.toString().trim();
            if ("true".equalsIgnoreCase(text)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(text)) {
                return Boolean.FALSE;
            }
            return null;
        }
        if (obj instanceof Number) {
            Number number = (Number) obj;
            if (def instanceof Integer) {
                return number.intValue();
            } else if (def instanceof Long) {
                return number.longValue();
            } else if (def instanceof Float) {
                return number.floatValue();
            } else if (def instanceof Double) {
                return number.doubleValue();
            } else if (def instanceof Short) {
                return number.shortValue();
            }
            return null;
        }
        String text = obj.toString().trim();
        if (def instanceof Integer) {
            return Integer.valueOf(text);
        } else if (def instanceof Long) {
            return Long.valueOf(text);
        } else if (def instanceof Float) {
            return Float.valueOf(text);
        } else if (def instanceof Double) {
            return Double.valueOf(text);
        } else if (def instanceof Short) {
            return Short.valueOf(text);
        }
        return null;
    }
}
