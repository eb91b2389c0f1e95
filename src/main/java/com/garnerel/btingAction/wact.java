/*
 * Keeps practice records per category in the Global "Actions" object, each category as a JSON
 * array under the key "z" plus the category number, beside a shared "NextId" counter. A caller
 * reads getActionId and passes that id to saveAction, which stamps the record, appends it or
 * replaces it by id, moves NextId past new ids and then saves the app settings. getActionList
 * turns one category into date groups, newest first, holding either whole records or the wrong
 * items pulled out of them. DeleteAction drops a record from the stored array and from a grouped
 * list the caller already holds.
 */
package com.garnerel.btingAction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingPublic.Global;
import com.garnerel.iTools.iJson;

public class wact {
    public static int ActionOfListen = 1;
    public static int ActionOfSpeak  = 2;
    public static int ActionOfDictation = 3;
    public static int ActionOfWordEx = 4;
    public static int ActionOfWordPlay = 5;
    public static int ActionOfWordRead = 6;
    /**
     * Types 2 to 6 get their own prefix, and any other value, ActionOfListen included, gets the
     * generic one; wrongOnly only switches the suffix.
     */
    public static String getActionName(int actid,boolean wrongOnly){
        String title = wrongOnly ? "错题集" : "记录";
        if(actid==ActionOfSpeak)return "练口语"+title;
        else if(actid==ActionOfDictation)return "做听写"+title;
        else if(actid==ActionOfWordEx)return "单词练习"+title;
        else if(actid==ActionOfWordPlay)return "单词连读"+title;
        else if(actid==ActionOfWordRead)return "读单词"+title;
        else return "学习"+title;
    }
    private static JSONArray getActionData(int atype){
        return (JSONArray) Global.Get("Actions","z"+atype);
    }
    /**
     * Reads the "NextId" counter that saveAction sets to id+1 whenever it appends a new record;
     * saveAction never picks ids itself, so callers fetch one here first.
     */
    public static int getActionId() {
        JSONObject action = Global.Get("Actions");
        return iJson.getIntValue(action, "NextId");
    }
    /**
     * 保存练习记录或错题
     * @param id 该条记录的id
     * @param atype 记录的类目(Listen,Speak,Dictation,Word)
     * @param data 该条记录的课程的数据
     */
    public static boolean saveAction(int id, int atype, JSONObject data) {
        int rightNum = iJson.getIntValue(data, "rightNum");
        int errNum = iJson.getIntValue(data, "errNum");
        // A record with no answered items at all is not stored, and the call reports false.
        if(rightNum+errNum==0)return false;
        data.put("id", id);
        // "end" holds only the date, since CurrentTime formats as yyyy-MM-dd.
        data.put("end", wutil.CurrentTime());
        JSONArray actions = getActionData(atype);
        if(actions==null)actions = new JSONArray();
        int ii = getActionIdx(id, atype, actions);
        // A new id is appended and NextId moves past it, so saving id 7 sets NextId to 8; an
        // existing id is replaced at the same index and keeps its place in the list.
        if(ii<0){
            actions.add(data);
            Global.Put("Actions", "NextId", id+1, false);
        }else{
            actions.remove(ii);
            actions.add(ii, data);
        }
        Global.Put("Actions", "z"+atype, actions, true);
        Global.saveAppset();
        return true;
    }
    /**
     * Linear scan on "id" that returns the first matching index, or -1; a null array is loaded
     * from storage for atype.
     */
    public static int getActionIdx(int id, int atype, JSONArray actions) {
        if(actions==null)actions = getActionData(atype);
        if(actions==null || actions.size()==0)return -1;
        for(int i=0;i<actions.size();i++){
            JSONObject bean = iJson.getJSONObject(actions, i);
             int bid = iJson.getIntValue(bean, "id");
             if(bid==id){
                 return i;
             }
        }
        return -1;
    }
    /**
     * Same scan as getActionIdx, but returns the stored object itself, or null when the category
     * is empty or lacks the id.
     */
    public static JSONObject getAction(int id, int atype){
        JSONArray data = getActionData(atype);
        if(data==null||data.size()==0)return null;
        for(int i=0;i<data.size();i++) {
            JSONObject bean = data.getJSONObject(i);
            int bid = bean.getIntValue("id");
            if(bid==id){
                return bean;
            }
        }
        return null;
    }

    /**
     * 获取某个类目的数据列表，按日期分组，从新到旧排列
     * @param atype 类目
     * @param wrongOnly 是否只是错题记录
     * @return 按日期分组的列表，没有数据时返回null
     */
    public static JSONArray getActionList(int atype, boolean wrongOnly) {
        JSONArray actions = getActionData(atype);
        if(actions==null || actions.size()==0)return null;
        JSONArray grouped = new JSONArray();
        JSONArray subgroup = null;
        String currentDate = "";
        // Walks from the end so newer entries come first, and opens a new group whenever the date
        // differs from the previous entry's, so only adjacent equal dates merge; dates A, A, B
        // stored oldest first give the groups [B], [A, A].
        for(int i=actions.size()-1;i>=0;i--){
            JSONObject bean = actions.getJSONObject(i);
            String date = iJson.getString(bean, "date");
            if(!date.equals(currentDate)){
                // Empty groups are dropped, so in wrongOnly mode a date whose records had no wrong
                // items does not appear.
                if(subgroup!=null && subgroup.size()>0){
                    JSONObject sgb = new JSONObject();
                    sgb.put("date", currentDate);
                    sgb.put("data", subgroup);
                    grouped.add(sgb);
                }
                subgroup = new JSONArray();
                currentDate = date;
            }
            if(wrongOnly){
                JSONArray dbeans = iJson.getJSONArray(bean, "data");
                if(dbeans==null || dbeans.size()==0)continue;
                for(int ii=0;ii<dbeans.size();ii++){
                    JSONObject bitem = dbeans.getJSONObject(ii);
                    if(bitem.getBooleanValue("right"))continue;
                    // Each wrong item is tagged with its parent record's bundle, sub and title so
                    // the flat list can still show its source.
                    bitem.put("bundle", bean.getIntValue("bundle"));
                    bitem.put("sub", bean.getIntValue("sub"));
                    bitem.put("title", bean.getString("title"));
                    subgroup.add(bitem);
                }
            }else {
                String start = iJson.getString(bean, "start");
                if (start == null) bean.put("time", "");
                else bean.put("time", start);
                subgroup.add(bean);
            }
        }
        // Flushes the last open group, which the loop only emits on a date change.
        if(subgroup!=null && subgroup.size()>0){
            JSONObject sgb = new JSONObject();
            sgb.put("date", currentDate);
            sgb.put("data", subgroup);
            grouped.add(sgb);
        }
        return grouped;
    }

    /**
     * 从错题list中删除一个错题
     */
    private static JSONArray DeleteActionFrom(JSONArray groupedActions, int id) {
        for(int i=0;i<groupedActions.size();i++){
            JSONObject gbean = groupedActions.getJSONObject(i);
            JSONArray dbeans = iJson.getJSONArray(gbean, "data");
            for(int ii=0;ii<dbeans.size();ii++){
                JSONObject bean = dbeans.getJSONObject(ii);
                int bid = bean.getIntValue("id");
                if(bid==id){
                    dbeans.remove(ii);
                    if(dbeans.size()==0)groupedActions.remove(i);
                    return groupedActions;
                }
            }
        }
        return groupedActions;
    }
    /**
     * 从内存和数据库中同时删除记录
     */
    public static JSONArray DeleteAction(JSONArray groupedActions, int id, int atype) {
        // Only the first stored record with this id is removed before the grouped list is updated.
        JSONArray data = getActionData(atype);
        for(int i=0;i<data.size();i++){
            JSONObject bean = data.getJSONObject(i);
            int bid = bean.getIntValue("id");
            if(bid==id){
                data.remove(i);
                break;
            }
        }
        return DeleteActionFrom(groupedActions, id);
    }

    /**
     * 将一个类目的所有记录都删除
     * @param atype 类目
     */
    public static void ClearAction(int atype) {
        // Removes the whole category key and writes the Actions object back; nothing happens if
        // the category was never stored.
        JSONObject actionData = Global.Get("Actions");
        if(actionData!=null && actionData.containsKey("z"+atype)){
            actionData.remove("z"+atype);
            Global.Put("Actions", actionData, true);
        }
    }
}
