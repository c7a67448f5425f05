// Stand-in for React Native's Arguments (the engine; no JavaScript runs here): makes maps backed
// by a LinkedHashMap. A map's toString is JSON of the form {"NativeMap":{...}}, as the engine's
// native maps print.
package com.facebook.react.bridge;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaMap();
    }

    private static class JavaMap implements WritableMap {

        private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

        public boolean hasKey(String name) {
            return values.containsKey(name);
        }

        public boolean isNull(String name) {
            return values.get(name) == null;
        }

        /**
         * A missing key unboxes null and throws NullPointerException here, where the library's
         * maps throw NoSuchKeyException.
         */
        public boolean getBoolean(String name) {
            return (Boolean) values.get(name);
        }

        public double getDouble(String name) {
            return ((Number) values.get(name)).doubleValue();
        }

        public int getInt(String name) {
            return ((Number) values.get(name)).intValue();
        }

        public String getString(String name) {
            return (String) values.get(name);
        }

        public ReadableMap getMap(String name) {
            return (ReadableMap) values.get(name);
        }

        /**
         * Every value that is not null, a Boolean, a Number or a String reports Map here; the
         * library's maps can also report Array.
         */
        public ReadableType getType(String name) {
            Object value = values.get(name);
            if (value == null) {
                return ReadableType.Null;
            } else if (value instanceof Boolean) {
                return ReadableType.Boolean;
            } else if (value instanceof Number) {
                return ReadableType.Number;
            } else if (value instanceof String) {
                return ReadableType.String;
            }
            return ReadableType.Map;
        }

        public ReadableMapKeySetIterator keySetIterator() {
            final Iterator<String> keys = values.keySet().iterator();
            return new ReadableMapKeySetIterator() {
                public boolean hasNextKey() {
                    return keys.hasNext();
                }

                public String nextKey() {
                    return keys.next();
                }
            };
        }

        public void putNull(String key) {
            values.put(key, null);
        }

        public void putBoolean(String key, boolean value) {
            values.put(key, value);
        }

        public void putDouble(String key, double value) {
            values.put(key, value);
        }

        public void putInt(String key, int value) {
            values.put(key, value);
        }

        public void putString(String key, String value) {
            values.put(key, value);
        }

        public void putMap(String key, ReadableMap value) {
            values.put(key, value);
        }

        private String toJson() {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append(JSONObject.quote(entry.getKey())).append(':');
                Object value = entry.getValue();
                if (value instanceof JavaMap) {
                    json.append(((JavaMap) value).toJson());
                } else if (value instanceof String) {
                    json.append(JSONObject.quote((String) value));
                } else {
                    json.append(value);
                }
            }
            return json.append('}').toString();
        }

        @Override
        public String toString() {
            return "{\"NativeMap\":" + toJson() + "}";
        }
    }
}
