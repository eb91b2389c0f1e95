/*
 * Receives callbacks from the WeChat Open SDK. On creation and on each new intent, the SDK parses
 * the intent and calls back onReq for requests coming from WeChat, or onResp for the result of an
 * earlier call. A request is shown as a toast and, for some types, a dialog. A response is turned
 * into a toast naming its error code, after which the activity finishes.
 */
package com.garnerel.btingEnglish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garnerel.btingEnglish.R;
import com.garnerel.btingPublic.iDialog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty);

		// The API object must be created and registered before handleIntent, which dispatches into
		// onReq or onResp with this activity as the handler.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the one that just arrived rather
		// than the launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this,"openid = " + req.openId,Toast.LENGTH_SHORT).show();
		switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				iDialog.showMsg(this, req.toString());
				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				iDialog.showMsg(this, req.toString());

				break;
			case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
				Toast.makeText(this,"Launch from Weixin",Toast.LENGTH_SHORT).show(); 
				break;
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		if (resp.getType()== ConstantsAPI.COMMAND_SENDAUTH ) {
			Toast.makeText(this,
					((SendAuth.Resp)resp).toString(),
					Toast.LENGTH_LONG).show();
		}

		// Only the three listed codes get their own message; every other code falls to the unknown
		// string.
		switch (resp.errCode) {

			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_deny;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_success;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
		}

		// Passing an int selects Toast's string-resource overload, so result must hold one of the
		// resource ids set above.
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		finish();
	}
}
