/*
 * Builds the home screen of a web-view activity by filling the shared Data map and then rendering
 * the intro page template. reloadData loads a language-specific intro asset at once and then
 * chains two EnglishSVR callbacks. The daily-item fetch succeeds first, and only then does the
 * bundle fetch start. Its success shapes the new, hot and random lists in getDataWith before
 * LoadHtmlWith runs, so the template is drawn once with whatever those steps managed to store.
 * Taps and searches from the page come back through AndroidJs.
 */
package com.garnerel.btingCoreApp.index;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wuser;
import com.garnerel.btingAction.wxe;
import com.garnerel.btingActivity.BaseWebActivity;
import com.garnerel.btingPublic.EnglishSVR;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.btingCallback;
import com.garnerel.btingPublic.btingReceive;
import com.garnerel.btingPublic.iDialog;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iFile;
import com.garnerel.iTools.iJson;

// 简介页面
public class introActivity extends BaseWebActivity {

	// 1. ****************************************************************** 重写方法
	@Override
	public int getLayoutId() {
		return R.layout.activity_noborder;
	}

	@Override
	public Object getAndroidJs() {
		return new AndroidJs();
	}

	@Override
	public void initTips() {
		JSONObject Tips;
		// Global.myLang picks the label set: 1 gives simplified Chinese, 2 traditional Chinese,
		// and any other value English, all under the same keys.
		if (Global.myLang == 1) {
			Tips = JSONObject.parseObject("{\n" +
					"\"hot\": \"热门教材\",\n" +
					"\"new\": \"最新教材\",\n" +
					"\"daily\": \"每日更新\",\n" +
					"\"drama\": \"每日美剧\",\n" +
					"\"all\": \"全部教材\",\n" +
					"\"more\": \"更多\",\n" +
					"\"free\": \"免费\",\n" +
					"\"partfree\": \"部分免费\",\n" +
					"\"min\": \"分钟\",\n" +
					"\"unit\": \"单元\"\n" +
			"}");
		} else if (Global.myLang == 2){
			Tips = JSONObject.parseObject("{\n" +
					"\"hot\": \"熱門教材\",\n" +
					"\"new\": \"最新教材\",\n" +
					"\"daily\": \"每日更新\",\n" +
					"\"drama\": \"每日美劇\",\n" +
					"\"all\": \"全部教材\",\n" +
					"\"more\": \"更多\",\n" +
					"\"free\": \"免費\",\n" +
					"\"partfree\": \"部分免費\",\n" +
					"\"min\": \"分鐘\",\n" +
					"\"unit\": \"單元\"\n" +
			"}");
		} else {
			Tips = JSONObject.parseObject("{\n" +
					"\"hot\": \"The popular\",\n" +
					"\"new\": \"The latest\",\n" +
					"\"daily\": \"The updates\",\n" +
					"\"drama\": \"Daily drama\",\n" +
					"\"all\": \"All books\",\n" +
					"\"more\": \"More\",\n" +
					"\"free\": \"Free\",\n" +
					"\"partfree\": \"Partly free\",\n" +
					"\"min\": \"mins\",\n" +
					"\"unit\": \"units\"\n" +
			"}");
		}
		Data.put("Tips", Tips);
	}

	@Override
	public void reloadData(final boolean forceReload) {
		startWait();
		Data.put("txt", "");        // 默认无搜索内容
		Data.put("maxLines", 3);    // 最多显示
		// getIntros runs synchronously, so Intros is already in Data before either network
		// callback renders the page.
		getIntros();
		// 每天一句
		EnglishSVR.getDailyOne(this, forceReload, new btingCallback(){
			@Override
			public void success(Object msg){
				JSONObject mydata = (JSONObject)msg;
				// A null payload leaves any MyDrama and News values from an earlier load in place.
				if(mydata!=null) {
					Data.put("MyDrama", mydata.get("drama"));
					Data.put("News", mydata.get("news"));
				}
				// 获取课程
				EnglishSVR.GetBundles(that, forceReload, new btingCallback() {
					@Override
					public void success(Object msg) {
						// 对数据进行加工
						JSONObject mydata = iJson.getJSONObject((JSONObject)msg, "data");
						getDataWith(mydata);
						// 重新加载
						LoadHtmlWith("pages/index/intro", "js/intro.js");
					}
				});
			}
		});
	}

	// 读取INTRO
	private void getIntros(){
		try {
			String fn = "intro.json";
			// Language 2 reads intro1.json, 3 reads intro2.json, and any other value reads
			// intro.json. A read or parse exception is printed and leaves Intros unset.
			if(Global.myLang==2) fn = "intro1.json";
			else if(Global.myLang==3) fn = "intro2.json";
			String str = iFile.getFromAssets("pages/index/" + fn);
			JSONArray mydata = JSONArray.parseArray(str);
			Data.put("Intros", mydata);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	// 在这里生成所有数据
	private void getDataWith(JSONObject msg){
		if( msg==null ) return;
		JSONArray mydata,subdata,newData,hotData;
		JSONArray HotBooks,NewBooks,SomeBooks;
		try {
			mydata = msg.getJSONArray("data");
			if( mydata==null || mydata.size()==0 ) return;
			// 获取新教材
			subdata = wxe.getBundles(msg,0, null, 1).getJSONArray("data");
			int mCount = subdata.size();
			int sub = 0;
			NewBooks = new JSONArray();
			// NewBooks is two rows of two, taken from the first four entries in order: entries 0
			// and 1, then 2 and 3.
			for(int n=0; n<2; n++){
				newData = new JSONArray();
				for(int i=0; i<2; i++) { newData.add( subdata.get(sub++) ); }
				NewBooks.add(newData);
			}
			// 获取热门教材
			HotBooks = new JSONArray();
			// 满4个一组，最多显示2组
			newData = new JSONArray();
			// n counts finished groups and m counts items in the open group. A group is stored
			// only once it reaches four, so 6 qualifying items give one group and drop two, and 10
			// give two groups before maxn stops the loop.
			int n = 0, m = 0, maxn=2;
			hotData = wxe.getBundles(msg,0, null, 2).getJSONArray("data");
			for(int i=0,iMax=hotData.size(); i<iMax; i++){
				JSONObject item = hotData.getJSONObject(i);
				if(item.getIntValue("flag")==1) continue;    // 暂时不显示
				if(item.getIntValue("id")<500) continue;     // 暂时不显示
				newData.add( item );
				m++;
				if(m==4){
					m=0; n++;
					HotBooks.add(newData);
					if(n==maxn) break;
					newData = new JSONArray();
				}
			}
			// 从新教材中随机挑选，最多显示12个
			SomeBooks = new JSONArray();
			int ncount = 12;
			// Makes at most min(12, mCount) random draws with replacement, and rejected draws are
			// not retried, so SomeBooks can end up with fewer than 12 items.
			for(int i=0; i<ncount && i<mCount; i++){
				// 随机取一本不重复且非`VIP`的教材
				int rnd = (int) Math.floor( mCount * Math.random() );
				JSONObject item = subdata.getJSONObject(rnd);
				// 如果是`VIP`或Book已经存在了，那么直接跳过
				boolean needCheck = item.getIntValue("flag")!=1 && item.getIntValue("id")>=500;
				// This loop only runs once SomeBooks has items, so the first pick is judged by the
				// initial needCheck alone. Later picks are also dropped if their id equals one
				// already chosen.
				for(int j=0,jMax=SomeBooks.size(); j<jMax; j++){
					if(item.getIntValue("flag")==1){
						needCheck = false; break;
					}
					int id1 = item.getIntValue("id");
					int id2 = wxe.get(SomeBooks, j, "id");
					if(id1<500 || id1==id2){    // 这里暂时屏蔽新开发的课程
						needCheck = false; break;
					}
				}
				if(needCheck){
					SomeBooks.add(item);
				}
			}
			// 最后更新数据
			Data.put("MyNewBook", subdata.get(0)); // 新教材固定显示一本
			Data.put("NewBooks", NewBooks);
			Data.put("HotBooks", HotBooks);
			Data.put("SomeBooks", SomeBooks);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	// 详情页面跳转
	public void changeToUrl(String tags){
		// 判断VIP情况，并确认是否可以可以访问
		JSONObject jo = getTags(tags);
		int id = jo.getIntValue("bundle");
		int flag = jo.getIntValue("flag");
		// A flag below 5 opens the list directly. Otherwise wuser.checkToDo decides, and only its
		// success opens showx, while fail does nothing.
		if(flag<5){
			LoadActivity("list/list", "id="+id);
		}else{
			wuser.checkToDo(this, id, -1, new btingReceive(){
				@Override
				public void success(Object e) {
					LoadActivity("list/showx", "id="+id);
				}
				@Override
				public void fail(int err, String msg) {}
			});
		}
	}


	// 2. ****************************************************************** 独有的方法

	public class AndroidJs {
		@JavascriptInterface
		public void changeTo(String tags) {
			changeToUrl(tags);
		}
		@JavascriptInterface
		public void searchIt(String txt) {
			// Empty text shows the NoInput message and stays put. Other text is URI-encoded into
			// the s option, which listActivity reads as its search string.
			if(txt.length()==0){
				iDialog.showMsg(that, R.string.NoInput); return;
			}
			LoadActivity("list/list", "s="+Uri.encode(txt));
		}
	}

}
