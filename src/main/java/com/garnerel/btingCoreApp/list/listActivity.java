/*
 * Shows a paged list of bundles in a web view, chosen by the options id, sort, my and s.
 * reloadData fetches bundles, and getMyBundleWith filters them through wxe.getBundles.
 * reloadDataIfCheckUser then refreshes user info, and LoadIt builds MyData from the source picked
 * by MyBook before LoadPage(0) renders. Paging state lives in thisPage and maxPages: getListData
 * recomputes the page count from MyData, and the JavaScript bridge steps through pages with
 * LoadPage. getTitleId and reloadData read fields that initOptions sets from Options.
 */
package com.garnerel.btingCoreApp.list;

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
import com.garnerel.iTools.iJson;

// 课本列表
public class listActivity extends BaseWebActivity {

	/**
	 * funcId serves both as the filter passed to wxe.getBundles and as the bundle id handed to
	 * Global.getVIPInfo.
	 */
	private int funcId = 0;   // 内容
	private int SortType = 0;   // 排序类型
	/**
	 * LoadIt reads this: 1 takes Global.MyBundles, 2 builds the list from the user's tag entries,
	 * and any other value uses the filtered fetch result.
	 */
	private int MyBook = 0;   // 我的教材，0=全部教材，1=已选教材，2=已购教材
	private String MyTxt = "";

	// 内容主体
	private JSONArray MyData = null;   // 内容主体
	/**
	 * maxLines is the page size. maxPages starts at 1 so that LoadPage(0) passes its range check
	 * before any data has been counted.
	 */
	private int maxLines = 20;          // 最多显示20
	private int thisPage = 0;           // 第几页，从0开始
	private int maxPages = 1;           // 页数

	// 1. ****************************************************************** 重写方法
	@Override
	public int getLayoutId() {
		return R.layout.activity_noborder;
	}

	@Override
	public Object getAndroidJs() {
		return new AndroidJs();
	}

	// 界面恢复时检查一次
	@Override
	protected void onRestart() {
		super.onRestart();
		boolean isAllList = (funcId==10) || (funcId==0);    // 我的推荐或最新推荐，或所有教材
		boolean isRightList = isAllList && (MyBook==0);     // 限定为右侧全择列表
		// Only lists that can change while another screen is open reload, fetching fresh data. The
		// plain full list (func 0 or 10, MyBook 0) keeps its state, including the current page.
		if(!isRightList) reloadData(true);
	}

	@Override
	public void initOptions() {
		// 解析Options
		funcId = Options.getIntValue("id");
		SortType = Options.getIntValue("sort");
		MyBook = Options.getIntValue("my");
		MyTxt = Options.getString("s");
		// Normalising to an empty string keeps getTitleId's length check and the search filter
		// from seeing null.
		if(MyTxt==null){ MyTxt=""; }
		// This is the same test onRestart uses to decide whether to keep its state.
		boolean ShowHead = (funcId==10) || (funcId==0);     // 我的推荐或最新推荐，或所有教材
		ShowHead = ShowHead && (MyBook==0);     // 限定为右侧全择列表
		Data.put("ShowHead", ShowHead);          // 是否显示Head界面
		Data.put("txt", MyTxt);                  // 默认无搜索内容
		Data.put("MyBook", MyBook);              // 我的教材类型
	}

	@Override
	public void initTips() {
		JSONObject Tips;
		if (Global.myLang == 1) {
			Tips = JSONObject.parseObject("{\n" +
					"\"find\": \"输入关键字搜索\",\n" +
					"\"nodata\": \"暂无数据。\",\n" +
					"\"free\": \"免费\",\n" +
					"\"more\": \"更多\",\n" +
					"\"alluser\": \"全部用户可用\",\n" +
					"\"total\": \"打包价\",\n" +
					"\"RMB\": \"￥\",\n" +
					"\"yuan\": \"元\",\n" +
					"\"min\": \"分钟\",\n" +
					"\"unit\": \"单元\",\n" +
					"\"you\": \"您\",\n" +
					"\"already\": \"已\",\n" +
					"\"paid\": \"购买。\",\n" +
					"\"vip\": \"VIP用户\",\n" +
					"\"freeused\": \"免费使用\",\n" +
					"\"buy\": \"现在购买？\",\n" +
					"\"lastlearning\": \"上次学习：\",\n" +
					"\"paidall\": \"购买合辑。\",\n" +
					"\"partfree\": \"免费试听\",\n" +
					"\"last\": \"上一页\",\n" +
					"\"next\": \"下一页\"\n" +
			"}");
		} else if (Global.myLang == 2){
			Tips = JSONObject.parseObject("{\n" +
					"\"find\": \"輸入關鍵字搜索\",\n" +
					"\"nodata\": \"暫無數據。\",\n" +
					"\"free\": \"免費\",\n" +
					"\"more\": \"更多\",\n" +
					"\"alluser\": \"全部用戶可用\",\n" +
					"\"total\": \"打包價\",\n" +
					"\"RMB\": \"￥\",\n" +
					"\"yuan\": \"元\",\n" +
					"\"min\": \"分鐘\",\n" +
					"\"unit\": \"單元\",\n" +
					"\"you\": \"您\",\n" +
					"\"already\": \"已\",\n" +
					"\"paid\": \"購買。\",\n" +
					"\"vip\": \"VIP用戶\",\n" +
					"\"freeused\": \"免費使用\",\n" +
					"\"buy\": \"現在購買？\",\n" +
					"\"lastlearning\": \"上次學習：\",\n" +
					"\"paidall\": \"購買合輯。\",\n" +
					"\"partfree\": \"免費試聽\",\n" +
					"\"last\": \"上壹頁\",\n" +
					"\"next\": \"下壹頁\"\n" +
			"}");
		} else {
			Tips = JSONObject.parseObject("{\n" +
					"\"find\": \"Enter keyword\",\n" +
					"\"nodata\": \"No data.\",\n" +
					"\"free\": \"Free\",\n" +
					"\"more\": \"More\",\n" +
					"\"alluser\": \"All available\",\n" +
					"\"total\": \"Total\",\n" +
					"\"RMB\": \"￥\",\n" +
					"\"yuan\": \"yuan\",\n" +
					"\"min\": \"mins\",\n" +
					"\"unit\": \"units\",\n" +
					"\"you\": \"You\",\n" +
					"\"already\": \"already\",\n" +
					"\"paid\": \"purchased\",\n" +
					"\"vip\": \"VIP user\",\n" +
					"\"freeused\": \"free\",\n" +
					"\"buy\": \"Now to buy?\",\n" +
					"\"lastlearning\": \"Last learning:\",\n" +
					"\"paidall\": \"Buy All\",\n" +
					"\"partfree\": \"Free trial\",\n" +
					"\"last\": \"Last\",\n" +
					"\"next\": \"Next\"\n" +
			"}");
		}
		Data.put("Tips", Tips);
	}

	// 标题定义
	@Override
	public int getTitleId(){
		// The checks run in order, so sort wins over MyBook: sort=1 with my=2 gives name2. name6
		// applies only to funcId 0 with no search text.
		if(SortType==1) return R.string.listActivity_name2;
		if(SortType==2) return R.string.listActivity_name3;
		if(MyBook==1) return R.string.listActivity_name4;   // 已选教材
		if(MyBook==2) return R.string.listActivity_name5;   // 已购教材
		if(funcId==0 && MyTxt.length() ==0 ) return R.string.listActivity_name6;
		return R.string.listActivity_name;
	}

	public void findTxt(String str){
		MyTxt = str; Data.put("txt", MyTxt);
		// A new search does not force a fresh fetch, so it may read from cache.
		reloadData(false);
	}

	// 正式加载主题，此处获取到所有基础内容
	@Override
	public void reloadData(final boolean forceReload){
		startWait();
		// 获取课程
		EnglishSVR.GetBundles(that, forceReload, new btingCallback() {
			@Override
			public void success(Object msg) {
				// 对数据进行加工
				JSONObject mydata = iJson.getJSONObject((JSONObject)msg, "data");
				// forceReload is carried down so the user-info fetch follows the same cache choice
				// as the bundle fetch.
				getMyBundleWith(forceReload, mydata);
			}
		});
	}

	// 按条件筛选课本
	private void getMyBundleWith(boolean forceReload, JSONObject msg){
		try{
			// A null payload skips filtering and the user check but still renders page 0 from
			// whatever MyData already holds.
			if( msg==null ) { LoadPage(0); return; }
			JSONObject msg2 = wxe.getBundles(msg, funcId, MyTxt, SortType);
			JSONObject info = iJson.getJSONObject(msg2, "info");
			// MyBundle is only overwritten when info is present, so an older value survives a
			// result without info.
			if(info!=null)Data.put("MyBundle", info);
			JSONArray res = iJson.getJSONArray(msg2, "data");
			reloadDataIfCheckUser(forceReload, funcId, res);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	// 获取VIP情况
	private void reloadDataIfCheckUser(boolean forceReload, final int bundleId, final JSONArray res){
		EnglishSVR.getUserInfo(this, forceReload, new btingReceive() {
			@Override
			public void success(Object e) {
				// Both outcomes render the list, but a failed user fetch only logs and leaves
				// vipinfo as it was.
				Data.put("vipinfo", Global.getVIPInfo(bundleId, -1));
				LoadIt(res);
			}
			@Override
			public void fail(int err, String msg) {
				writeLog(msg); LoadIt(res);
			}
		});
	}

	// 接下来就是加工，暂时只有`MyBook`这一个参数。
	private void LoadIt(final JSONArray res) {
		// 加工数据，该显示已购了
		if(MyBook==1){
			// 过虑出已选课程
			MyData = Global.MyBundles();
		}else if(MyBook==2){
			// 过虑出已购课程
			MyData = new JSONArray();
			JSONObject userInfo = Global.userInfo;
			if( userInfo!=null ){
				JSONArray bundles = iJson.getJSONArray(userInfo, "tag");
				if(bundles!=null){
					JSONObject item; int bundle;
					// Builds the bought list from the user's tag entries in stored order. Each
					// one is looked up through Global.getBundle.
					for(int i=0; i<bundles.size(); i++){
						item = bundles.getJSONObject(i);
						bundle = item.getIntValue("bundle");
						MyData.add(Global.getBundle(bundle));
					}
				}
			}
		}else{
			// 正常动作
			MyData = new JSONArray(); JSONObject item;
			if( res!=null) {
				for(int i=0; i<res.size(); i++){
					item = res.getJSONObject(i);
					int id = item.getIntValue("id");
					// Each result item is changed in place to carry a paid flag from
					// Global.checkBookIsPaid before it joins MyData.
					item.put("paid", Global.checkBookIsPaid(id));
					MyData.add(item);
				}
			}
		}
		// 第一次进入时直接显示首页
		LoadPage(0);
	}

	// 获取当前页的数据
	private void getListData(int page){
		// Before any load, MyData is null, so nothing in Data changes and maxPages keeps its last
		// value.
		if(MyData==null) return;
		// 其他补件
		JSONArray subArr = new JSONArray();
		int iMax = MyData.size();
		// This is a ceiling division: 45 items at 20 per page gives 44/20+1 = 3 pages. An empty
		// list gives -1/20+1 = 1, because Java division truncates toward zero.
		maxPages = (iMax-1)/maxLines + 1;
		int start = page*maxLines;    // 当前页第一条的位置
		// For example, page 2 of 45 items copies indices 40 to 44.
		for(int i=start; i<maxLines+start && i<iMax; i++){ subArr.add(MyData.get(i)); }
		// 填数据
		if( subArr.size()>0 ) {
			Data.put("MyList", subArr);
			// The bottom bar shows only when items exceed one page, and the page number is sent
			// 1-based.
			Data.put("showBottom", maxLines<iMax);
			Data.put("thisPage", thisPage+1);
			Data.put("maxPages", maxPages);
		}else{
			// Removing MyList keeps an earlier page from being shown again for an empty result.
			Data.remove("MyList");
			Data.put("showBottom", false);
		}
	}

	// 加载指定页
	public void LoadPage(int page){
		// The bound uses maxPages from the last getListData call, so stepping back from the first
		// page or past the last page only shows the none message and keeps the current page.
		if(page<0 || page>=maxPages) {
			iDialog.showMsg(this, R.string.none); return;
		}
		// thisPage must be set first, because getListData writes thisPage+1 into Data.
		thisPage = page; getListData(page);
		LoadHtmlWith("pages/list/list", "js/list.js");
	}

	// 详情页面跳转
	public void changeToUrl(String tags){
		// 判断VIP情况，并确认是否可以可以访问
		JSONObject jo = getTags(tags);
		final int id = jo.getIntValue("bundle");
		int flag = jo.getIntValue("flag");
		// This follows the same rule as the intro screen: below 5 opens the list, and otherwise
		// only a successful checkToDo opens showx.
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
		public void searchIt(String txt){ findTxt(txt); }
		@JavascriptInterface
		public void BuyBook(String bundle){
			BuyVIPContent(bundle);
		}
		@JavascriptInterface
		public void gotoLearn(String params){
			JSONObject item = getTags(params);
			int id = item.getIntValue("id");
			int sub = item.getIntValue("sub");
			int flag = item.getIntValue("flag");
			String url;
			// flag picks the target screen: 18 or 19 give media/audio, 17 gives list/showx, 20
			// gives media/rawv, 30 gives media/video, and anything else gives media/learn. All of
			// them get id and sub.
			if(flag==18 || flag==19){
				url = "media/audio";
			}else if(flag==17){
				url = "list/showx";
			}else if(flag==20){
				url = "media/rawv";
			}else if(flag==30){
				url = "media/video";
			}else{
				url = "media/learn";
			}
			String options = "id=" + id + "&sub="+sub;
			LoadActivity(url, options);
		}
		@JavascriptInterface
		public void getLastPage(String params){ LoadPage(thisPage-1); }
		@JavascriptInterface
		public void getNextPage(String params){ LoadPage(thisPage+1); }
	}

}
