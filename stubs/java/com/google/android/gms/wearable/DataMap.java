// Stand-in for Google Play Services' Wearable DataMap: a serializable key/value map.
package com.google.android.gms.wearable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DataMap implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only three value types can be put, unlike the real DataMap.
     */
    private final HashMap<String, Object> map = new HashMap<>();

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public Asset getAsset(String key) {
        // A value of another type throws ClassCastException here; the real DataMap logs it and
        // returns null.
        return (Asset) map.get(key);
    }

    public String[] getStringArray(String key) {
        return (String[]) map.get(key);
    }

    public void putAsset(String key, Asset value) {
        map.put(key, value);
    }

    public void putLong(String key, long value) {
        map.put(key, value);
    }

    public void putStringArray(String key, String[] value) {
        map.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            Object value = entry.getValue();
            sb.append(entry.getKey()).append('=');
            if (value instanceof Object[]) {
                sb.append(Arrays.toString((Object[]) value));
            } else if (value instanceof Asset) {
                byte[] data = ((Asset) value).data;
                sb.append("Asset[").append(data == null ? "null" : data.length + " bytes").append(']');
            } else {
                sb.append(value);
            }
        }
        return sb.append('}').toString();
    }
}
