/*
 * Wraps org.json lookups so that a JSONException is printed and swallowed instead of thrown,
 * returning a fallback: null for objects, arrays and strings, 0 for ints and false for booleans.
 * getResult chains parsing with a lookup of the result key, and parseIatResult joins words from a
 * nested speech-dictation reply. Because of the fallbacks, a caller cannot tell a missing key from
 * a real 0 or false.
 */
package com.dorvivex.utils.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 提供从JSON文本解析JSON对象的方法
 */
public class JsonUtils {

    public static JSONObject parseJsonObject(String text) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(text);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 通过JSON key获取子值
     * @param json JSON对象
     * @param key key值
     * @return 子JSON对象，获取失败时为null
     */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        JSONObject jsonObject = null;
        try {
            jsonObject = json.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject getResult(String text){
        JSONObject jsonObject = parseJsonObject(text);
        // Text that does not parse stops here with null; text that parses but lacks a result
        // object, such as GlobalConstants.ERROR_NET, also yields null.
        return jsonObject == null ? null : getJsonObject(jsonObject,"result");
    }

    public static JSONObject getJsonObjectAtIndex(JSONArray array, int index){
        JSONObject jsonObject = null;
        try {
            // An index outside the array or an element that is not an object raises JSONException,
            // so both give null.
            jsonObject = array.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        JSONArray jsonArray = null;
        try {
            jsonArray = json.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public static String getString(JSONObject json, String key) {
        String value = null;
        try {
            value = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getInt(JSONObject json, String key) {
        int data = 0;
        try {
            data = json.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static int getIntFromString(JSONObject json, String key) {
        int data = 0;
        try {
            // Reads the value as a string before parsing: "42" gives 42, while "4x" fails with
            // NumberFormatException and gives 0.
            data = Integer.parseInt(json.getString(key));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static boolean getBooleanFromString(JSONObject json, String key) {
        boolean flag = false;
        try {
            // Only JSONException is caught here; anything StringUtils.stringToBool throws reaches
            // the caller.
            String valueStr = json.getString(key);
            flag = StringUtils.stringToBool(valueStr);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 解析语音听写返回的JSON结果
     * @param json JSON字符串
     * @return 解析出来的字符串
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject word = new JSONObject(tokener);
            JSONArray items = word.getJSONArray("ws");
            for (int i = 0; i < items.length(); i++) {
                JSONArray subItems = items.getJSONObject(i).getJSONArray("cw");
                // Takes only the first candidate of each segment:
                // {"ws":[{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}]} gives "hello"; if a later
                // segment is malformed, the catch keeps the text already appended.
                ret.append(subItems.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

}
