/*
 * Holds two class lists and a lookup table built once in a static initializer, plus putJson. The
 * table maps each primitive number or boolean class and its boxed class to one shared, empty
 * marker instance. putJson adds a key to a JSON object and creates the object when given null.
 */
package com.huawei.hianalytics.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.huawei.hianalytics.core.log.Logger;

@SuppressWarnings({"unused", "MemberName"})
public class JsonUtils {
    // Same as WRAPPER_TYPES plus Character.class, which is the only difference between the two
    // arrays.
    public static final Class[] PRIMITIVE_TYPES = new Class[] {String.class, Object.class, Integer.class, Short.class, Long.class, Byte.class,
        Float.class, Double.class, Character.class, Boolean.class};

    // Nine classes; Character is left out, unlike PRIMITIVE_TYPES.
    public static final Class[] WRAPPER_TYPES = new Class[] {String.class, Object.class, Integer.class, Short.class, Long.class, Byte.class, Float.class,
        Double.class, Boolean.class};

    // Filled only by the static block below with 14 entries, a primitive class and its boxed class
    // for each of seven handlers; char and Character get no entry.
    public static final Map<Class, Object> TYPE_HANDLERS = new HashMap<>();

    // Empty marker classes; one instance of each serves as a value in TYPE_HANDLERS.
    public static class IntegerHandler {}

    public static class LongHandler {}

    public static class FloatHandler {}

    public static class DoubleHandler {}

    public static class ShortHandler {}

    public static class ByteHandler {}

    public static class BooleanHandler {}

    static {
        // Each handler is created once and stored under both keys, so TYPE_HANDLERS.get(int.class)
        // and TYPE_HANDLERS.get(Integer.class) return the same object.
        IntegerHandler integerHandler = new IntegerHandler();
        TYPE_HANDLERS.put(int.class, integerHandler);
        TYPE_HANDLERS.put(Integer.class, integerHandler);

        LongHandler longHandler = new LongHandler();
        TYPE_HANDLERS.put(long.class, longHandler);
        TYPE_HANDLERS.put(Long.class, longHandler);

        FloatHandler floatHandler = new FloatHandler();
        TYPE_HANDLERS.put(float.class, floatHandler);
        TYPE_HANDLERS.put(Float.class, floatHandler);

        DoubleHandler doubleHandler = new DoubleHandler();
        TYPE_HANDLERS.put(double.class, doubleHandler);
        TYPE_HANDLERS.put(Double.class, doubleHandler);

        ShortHandler shortHandler = new ShortHandler();
        TYPE_HANDLERS.put(short.class, shortHandler);
        TYPE_HANDLERS.put(Short.class, shortHandler);

        ByteHandler byteHandler = new ByteHandler();
        TYPE_HANDLERS.put(byte.class, byteHandler);
        TYPE_HANDLERS.put(Byte.class, byteHandler);

        BooleanHandler booleanHandler = new BooleanHandler();
        TYPE_HANDLERS.put(boolean.class, booleanHandler);
        TYPE_HANDLERS.put(Boolean.class, booleanHandler);

    }

    // Returns the given object, or a new one when it is null, after trying to store value under
    // key. Per org.json, a null value removes the key, and a NaN or infinite double throws
    // JSONException, which is logged and swallowed, so the object comes back without that entry.
    // Example: putJson(null, "a", 1) yields {"a":1}.
    public static JSONObject putJson(JSONObject jsonObject, String key, Object value) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            Logger.error("JsonUtils", "putJson exception");
        }
        return jsonObject;
    }
}
