/*
 * Works on course data held in Global. getBundles filters and orders the bundle table,
 * SortDataWith supplies a stable insertion sort, and BuildWithListenTimes joins the per-unit
 * listen counts that AddListenAction keeps under "Listen", keyed "b" plus the bundle id and then
 * "c" plus the unit id. The filter methods drop units whose ids appear in lists stored under
 * "Dictation" or "Spoken", and addToMyList and removeFromMyList maintain such id lists by name.
 * saveMyBundle and saveMyLearning record the current bundle and class in the app settings and keep
 * a bundle list ordered most recent first.
 */
package com.garnerel.btingAction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingPublic.Global;
import com.garnerel.iTools.iJson;

public class wxe {
    /**
     * 按分类和关键字筛选课程列表
     * @param bundles 课程数据，为null时使用Global中的Bundles
     * @param classId 课程分类。为0，则返回所有bundle；小于0时按10处理
     * @param search 关键字，为空时不过滤
     * @param order 排序方法。0时，按原顺序排列；1时，倒序排列；2时，按学习次数从多到少排列
     * @return 包含data和info的对象，出错时返回null
     */
    public static JSONObject getBundles(JSONObject bundles, int classId, String search, int order) {
        if(classId<0)classId = 10;
        try {
            if(bundles==null)bundles = Global.Get("Bundles");
            JSONArray data = bundles.getJSONArray("data");


            JSONObject newBundle = new JSONObject();
            JSONArray newData = new JSONArray();



            // Each row of "data" is an array: positions 0 and 1 are class ids, and positions 2, 3
            // and 5 are the strings searched.
            for (int i = 0; i < data.size(); i++) {
                JSONArray bundle = data.getJSONArray(i);
                int classId1 = bundle.getIntValue(0);
                int classId2 = bundle.getIntValue(1);
                // A row matches when classId is 0 or equals either of the row's class ids.
                if (classId==0||classId1 == classId||classId2 == classId) {
                    if (search != null && search.length() > 0) {
                        String name = bundle.getString(2);
                        String name2 = bundle.getString(3);
                        String name3 = bundle.getString(5);
                        // The search is a case-sensitive substring test, and a row is kept if any
                        // of its three strings contains it.
                        if (name.indexOf(search) < 0 && name2.indexOf(search) < 0 && name3.indexOf(search) < 0) {
                            continue;
                        }
                    }
                    JSONObject bdl = Global.getBundle(bundle);
                    if(bdl==null)continue;
                    // A row that matches on position 0 alone goes to "info" instead of the list,
                    // and a later such row replaces an earlier one. For classId 12, row [12, 30,
                    // ...] becomes info, while [4, 12, ...] joins data; with classId 0 every row
                    // joins data.
                    if (classId!=0 && classId2!=classId) {
                        newBundle.put("info", bdl);
                    }else {
                        newData.add(bdl);
                    }
                }
            }
            // Order 1 reverses, order 2 sorts by "times" largest first, and any other value keeps
            // table order; the final put decides what "data" holds.
            JSONArray sorted = null;
            if (order == 1) {
                sorted = new JSONArray();
                for(int i=newData.size()-1;i>=0;i--){
                    sorted.add(newData.get(i));
                }
                newBundle.put("data", sorted);
            } else if (order == 2) {
                sorted = SortDataWith(newData, "times", 1);
                newBundle.put("data", sorted);
            }
            newBundle.put("data", sorted==null?newData:sorted);
            return newBundle;
        }catch(Exception e){e.printStackTrace();return null;}
    }

    /**
     * Int value of field key in the i-th object, used as the sort comparison.
     */
    public static int get(JSONArray array, int i, String key) {
        return iJson.getIntValue(iJson.getJSONObject(array, i), key);
    }

    /**
     * 根据传入的field的值，对data进行排序
     * @param data 需要排序的JSONArray
     * @param field 参与排序的字段名
     * @param descending 正为从大到小，否则为从小到大
     * @return 排序后的JSONArray
     */
    public static JSONArray SortDataWith(JSONArray data, String field, int descending) {
        // Builds a new array by inserting each element in turn, so the work grows quadratically;
        // arrays with fewer than two entries, or any exception, return the input array itself.
        try {
            if(data==null||data.size()<2)return data;
            JSONArray sorted = new JSONArray();
            int size = data.size();
            for(int i=0;i<size;i++) {
                int nextIdx = -1;
                int size2 = sorted.size();
                JSONObject obj = iJson.getJSONObject(data, i);
                int value = iJson.getIntValue(obj, field);
                if(descending>0) {
                    for (int ii = 0; ii < size2; ii++) {
                        // Insertion sort. A new value goes before the first entry it beats, so
                        // equal values stay in input order. descending>0 puts large values first.
                        // For example, times 3, 5, 3 give 5, 3(first), 3(second).
                        if (value <= get(sorted, ii, field)) continue;
                        nextIdx = ii;
                        break;
                    }
                } else {
                    // Ascending order works the same way: a value goes before the first larger
                    // entry, so 3, 1, 2 builds [3], then [1, 3], then [1, 2, 3].
                    for (int ii = 0; ii < size2; ii++) {
                        if (value >= get(sorted, ii, field)) continue;
                        nextIdx = ii;
                        break;
                    }
                }
                if(nextIdx>=0){
                    sorted.add(nextIdx, obj);
                }else sorted.add(obj);
            }
            return sorted;
        }catch(Exception e){e.printStackTrace();}
        return data;
    }

    /**
     * Sets "times" on each record to the count stored under "c" plus its cid, or 0 when that key
     * is absent. When the bundle has no counts at all, the records come back untouched, without a
     * "times" field.
     */
    public static JSONArray BuildWithListenTimes(int bundleId, JSONArray records) {
        if(records==null || records.size()==0)return records;
        JSONObject times = (JSONObject) Global.Get("Listen", "b"+bundleId);
        if(times==null)return records;
        JSONArray withTimes = new JSONArray();
        for(int i=0;i<records.size();i++){
            JSONObject record = iJson.getJSONObject(records, i);
            String ctxt = "c"+iJson.getIntValue(record, "cid");
            int tt = 0;
            if(times.containsKey(ctxt)){
                tt = times.getIntValue(ctxt);
            }
            record.put("times",tt);
            withTimes.add(record);
        }
        return withTimes;
    }

    /**
     * Ids of 0 or below never count as present.
     */
    private static boolean checkInList(int Id, JSONArray values){
        if(values==null || values.size()==0)return false;
        for(int i=0;i<values.size();i++){
            int id = iJson.getIntValue(values, i);
            if(id>0 && id==Id)return  true;
        }
        return false;
    }
    /**
     * 从内存中获取已经通过听写的单元
     * @param bundleId 课程
     * @param classId 目录
     * @return 返回已经通过听写的单元
     */
    public static JSONArray passedDication(int bundleId, int classId) {
        return (JSONArray) Global.Get("Dictation", bundleId, classId);
    }
    /**
     * 从内存中剔除已经听写通过了的单元
     * @param bundleId 课程
     * @param classId 目录
     * @param records 目录中包含的单元list
     * @return 返回从list中剔除了已经通过听写的后的list
     */
    public static JSONArray filterDictation(int bundleId, int classId, JSONArray records) {
        // Units are matched on their "id" field; a missing passed list removes nothing, but the
        // result is still a new array.
        if(records==null || records.size()==0)return  records;
        JSONArray passed = (JSONArray) Global.Get("Dictation", bundleId, classId);
        JSONArray undone=new JSONArray();
        for(int i=0;i<records.size();i++){
            JSONObject record=iJson.getJSONObject(records, i);
            if(checkInList(iJson.getIntValue(record,"id"), passed))continue;
            undone.add(record);
        }
        return undone;
    }
    /**
     * 从内存中获取已经通过口语的单元
     * @param bundleId 课程
     * @param classId 目录
     * @return 返回已经通过口语的单元
     */
    public static JSONArray GoodReading(int bundleId, int classId) {
        return (JSONArray) Global.Get("Spoken", bundleId, classId);
    }
    /**
     * 从内存中剔除已经口语通过了的单元
     * @param bundleId 课程
     * @param classId 目录
     * @param records 目录中包含的单元list
     * @return 返回从list中剔除了已经通过口语的后的list
     */
    public static JSONArray filterGoodReading(int bundleId, int classId, JSONArray records) {
        if(records==null || records.size()==0)return  records;
        JSONArray passed = (JSONArray) Global.Get("Spoken", bundleId, classId);
        JSONArray undone=new JSONArray();
        for(int i=0;i<records.size();i++){
            JSONObject record=iJson.getJSONObject(records, i);
            // Unlike filterDictation, units here are matched on their "cnt" field.
            if(checkInList(iJson.getIntValue(record,"cnt"), passed))continue;
            undone.add(record);
        }
        return undone;
    }

    /**
     * Adds one to the listen count of unit sid in bundle bid, creating the bundle's map when
     * absent, under the same keys BuildWithListenTimes reads.
     */
    public static void AddListenAction(int bid, int sid) {
        JSONObject bundleTimes = (JSONObject) Global.Get("Listen", "b"+bid);
        String key = "c"+sid;
        int times = iJson.getIntValue(bundleTimes, key) + 1;
        if(bundleTimes==null)bundleTimes = new JSONObject();
        bundleTimes.put(key, times);
        Global.Put("Listen", "b"+bid, bundleTimes, true);
    }

    /**
     * 将id加入到指定名称的列表中，已存在时返回false
     */
    public static boolean addToMyList(String name, int bid, int sid, int cid) {
        // The list lives under name, bid and sid, and cid is appended at the end only when
        // checkInList does not already find it.
        JSONArray myrecords = (JSONArray) Global.Get(name, bid, sid);
        if(checkInList(cid, myrecords))return false;
        if(myrecords==null)myrecords = new JSONArray();
        myrecords.add(cid);
        Global.Put(name, bid, sid, myrecords, false);
        return true;
    }
    /**
     * 将id从指定名称的列表中剔除
     */
    public static void removeFromMyList(String name, int bid, int sid, int cid) {
        JSONArray myrecords = (JSONArray) Global.Get(name, bid, sid);
        if(myrecords==null)return;
        // Removes only the first matching entry, and writes the list back only when something was
        // removed.
        for(int i=0;i<myrecords.size();i++){
            int id = iJson.getIntValue(myrecords, i);
            if(cid==id){
                myrecords.remove(i);
                Global.Put(name, bid, sid, myrecords, false);
                return;
            }
        }
    }
    /**
     * Overwrites classId and className on the stored MyBundle object, and does nothing when there
     * is none.
     */
    public static void saveMyLearning(int classId, String className) {
        JSONObject jMyBundle = Global.MyBundle();
        if(jMyBundle==null)return;
        jMyBundle.put("classId", classId);
        jMyBundle.put("className", className);
        Global.Put("appset", "MyBundle", jMyBundle, false);
    }

    /**
     * Builds a summary item whose sub and subname come from the record's classId and className. It
     * removes any earlier item with the same id and puts the new one first, so [5, 8, 2] becomes
     * [8, 5, 2] when id 8 is saved. The full record is stored as MyBundle.
     */
    public static void saveMyBundle(JSONObject record, boolean existNewclass) {
        int id=iJson.getIntValue(record,"id");
        JSONObject item = new JSONObject();
        item.put("id", id);
        item.put("name", iJson.get(record, "name"));
        item.put("image", iJson.get(record, "image"));
        item.put("sub", iJson.get(record, "classId"));
        item.put("subname", iJson.get(record, "className"));
        item.put("flag", iJson.get(record, "flag"));

        JSONArray myBundles = Global.MyBundles();
        if(myBundles==null)myBundles = new JSONArray();
        for(int i=0;i<myBundles.size();i++){
            JSONObject bundle = iJson.getJSONObject(myBundles, i);
            int bid = iJson.getIntValue(bundle, "id");
            if(bid==id){
                myBundles.remove(i);
                break;
            }
        }
        myBundles.add(0, item);
        Global.Put("appset", "MyBundle", record, false);
        Global.Put("appset", "MyBundles", myBundles, true);
    }
}
