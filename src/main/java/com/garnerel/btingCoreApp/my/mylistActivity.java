/*
 * Shows the user's VIP purchase history. The server reply holds a fields array of column names and
 * a data array of rows, each row an array of values. BuildDataWith turns each row into an object
 * keyed by those names, and the result is put under myInfo before the pages/my/mylist template
 * loads.
 */
package com.garnerel.btingCoreApp.my;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingActivity.BaseWebActivity;
import com.garnerel.btingPublic.EnglishSVR;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.btingReceive;
import com.garnerel.iTools.iJson;

public class mylistActivity extends BaseWebActivity {
    @Override
    public void reloadData(boolean isFirstTime) {
        startWait();
        EnglishSVR.GetMyVIPList(this, new btingReceive() {
            @Override
            public void success(Object response) {
                JSONArray fields, data;
                fields = iJson.getJSONArray((JSONObject) response, "fields");
                data = iJson.getJSONArray((JSONObject) response, "data");
                data = BuildDataWith(fields, data);
                // With no rows, myInfo is not set, and the template is still loaded.
                if (data != null) Data.put("myInfo", data);
                LoadHtmlWith("pages/my/mylist");
            }

            @Override
            public void fail(int code, String msg) {
                // A failed request ends the wait state and shows the message; no page is loaded.
                closeWait();
                showHint(msg);
            }
        });
    }
    @Override
    public void initTips()
    {
        JSONObject tips;
        if (Global.myLang == 1)
        {
            tips = JSONObject.parseObject("{\n" +
                    "\"nodata\": \"暂无数据。\",\n" +
                    "\"free\": \"免费\",\n" +
                    "\"RMB\": \"￥\",\n" +
                    "\"yuan\": \"元\",\n" +
                    "\"date\": \"购买日期：\",\n" +
                    "\"peroid\": \"VIP周期：\",\n" +
                    "\"to\": \"到\"\n" +
                    "}");
        }
        else if (Global.myLang == 2)
        {
            tips = JSONObject.parseObject("{\n" +
                    "\"nodata\": \"暫無數據。\",\n" +
                    "\"free\": \"免費\",\n" +
                    "\"RMB\": \"￥\",\n" +
                    "\"yuan\": \"元\",\n" +
                    "\"date\": \"購買日期：\",\n" +
                    "\"peroid\": \"VIP周期：\",\n" +
                    "\"to\": \"到\"\n" +
                    "}");
        }
        else
        {
            tips = JSONObject.parseObject("{\n" +
                    "\"nodata\": \"No data.\",\n" +
                    "\"free\": \"Free\",\n" +
                    "\"RMB\": \"RMB\",\n" +
                    "\"yuan\": \"yuan\",\n" +
                    "\"date\": \"date：\",\n" +
                    "\"peroid\": \"VIP period：\",\n" +
                    "\"to\": \"to\"\n" +
                    "}");
        }
        Data.put("Tips", tips);
    }

    private JSONArray BuildDataWith(JSONArray fields, JSONArray rows)
    {
        // Null or empty rows yield null rather than an empty array.
        if (rows == null || rows.size() == 0) return null;
        JSONArray res = new JSONArray();
        JSONArray tmp; JSONObject item; int idx = 0;
        for (int i = 0; i < rows.size(); i++)
        {
            tmp = rows.getJSONArray(i);
            item = new JSONObject();
            // Pairs stop at the shorter of fields and row. With fields a, b and row x, y, z the
            // item is {a: x, b: y}, and a row shorter than fields leaves the trailing keys unset.
            for (int j = 0; j < fields.size() && j < tmp.size(); j++)
            {
                item.put(fields.getString(j), iJson.get(tmp, j));
            }
            // row numbers the items from 1 in reply order, so it always equals i + 1.
            item.put("row", ++idx);
            res.add(item);
        }
        return res;
    }
}
