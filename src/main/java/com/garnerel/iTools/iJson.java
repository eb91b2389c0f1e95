/*
 * Null-tolerant read and write helpers over fastjson objects and arrays. Each getter checks for a
 * null container, an absent key or an out-of-range index and returns a default (null, "" or 0).
 * Any exception, such as a failed conversion, is printed and swallowed, giving the same default.
 * The nested overloads chain the one-level lookups, so a gap at any level yields null. The writers
 * create the missing inner list or object, store it back under the key and report success as a
 * boolean.
 */
package com.garnerel.iTools;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class iJson {

    public static Object get(JSONObject obj, Object key){

        try{
            if(obj!=null && obj.containsKey(key)){
                return obj.get(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static Object get(JSONObject obj, String key, String subkey){

        try{
            Object o = get(obj, key);
            // A null subkey returns the first level. Otherwise a value that is no object fails the
            // cast and ends as null: with {"a":{"b":1}}, ("a","b") gives 1, but {"a":5} gives null
            // after the trace is printed.
            return (subkey==null) ? o : get((JSONObject) o, subkey);
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns "" both for a missing key and for a stored empty string, so callers cannot tell them
     * apart.
     */
    public static String getString(JSONObject obj, String key){

        try{
            if(obj!=null && obj.containsKey(key)){
                return obj.getString(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 0 stands for a missing key, a stored zero and a value that failed conversion alike.
     */
    public static int getIntValue(JSONObject obj, String key) {

        try{
            if(obj!=null && obj.containsKey(key)){
                return obj.getIntValue(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }


    public static JSONObject getJSONObject(JSONObject obj, String key){
        try{
            if(obj!=null && obj.containsKey(key)){
                return obj.getJSONObject(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }


    public static JSONArray getJSONArray(JSONObject obj, String key){

        try{
            if(obj!=null && obj.containsKey(key)){
                return obj.getJSONArray(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }


    public static JSONObject getJSONObject(JSONArray obj, int idx){
        try{
            // The negative check comes first, so only indexes from 0 to size-1 reach the array.
            if(idx>=0 && obj!=null && obj.size()>idx ){
                return obj.getJSONObject(idx);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }


    public static JSONArray getJSONArray(JSONArray obj, int idx){
        try{
            if(idx>=0 && obj!=null && obj.size()>idx ){
                return obj.getJSONArray(idx);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * With {"list":[7,8]}, ("list",1) gives 8. A missing key gives a null array, which the index
     * overload turns into null.
     */
    public static Object get(JSONObject obj, String key, int idx){

        try{
            return get(getJSONArray(obj, key), idx);
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static Object get(JSONArray obj, int key){

        try{
            if(key>=0 && obj!=null && obj.size()>key){
                return obj.get(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static String getString(JSONArray obj, int key){

        try{
            if(key>=0 && obj!=null && obj.size()>key){
                return obj.getString(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    public static int getIntValue(JSONArray obj, int key) {

        try{
            if(key>=0 && obj!=null && obj.size()>key){
                return obj.getIntValue(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }



    /**
     * put overwrites an existing slot, while add always inserts and shifts later elements right.
     */
    public static boolean put(JSONObject obj, String key, int idx, Object subobj){
        return put(obj, key, idx, subobj, true);
    }

    public static boolean add(JSONObject obj, String key, int idx, Object subobj){
        return put(obj, key, idx, subobj, false);
    }


    private static boolean put(JSONObject obj, String key, int idx, Object subobj, boolean newflag){
        if(obj==null) return false;

        try{
            // Read directly, so a value that is no list throws and is kept, and false is returned.
            JSONArray jsonArray = obj.getJSONArray(key);
            jsonArray = jsonArray==null ? new JSONArray() : jsonArray;

            // a negative index appends to the end
            if(idx<0){
                jsonArray.add(subobj);
            }else if( newflag && idx < jsonArray.size()){
                jsonArray.set(idx, subobj);
            }else{
                jsonArray.add(idx, subobj);
            }

            // Storing under the key is what attaches a newly created list to obj.
            obj.put(key, jsonArray);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  false;
    }

    public static boolean put(JSONObject obj, String key, String subkey, Object subobj){
        if(obj==null) return false;

        try{
            // This uses the tolerant getter, so a value under key that is no object is replaced by
            // a new object, not rejected. For example, {"k":5} with ("k","s",1) becomes
            // {"k":{"s":1}}.
            JSONObject jsonObject = getJSONObject(obj, key);
            jsonObject = jsonObject==null ? new JSONObject() : jsonObject;
            jsonObject.put(subkey, subobj);
            obj.put(key, jsonObject);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  false;
    }

}
