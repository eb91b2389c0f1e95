/*
 * Plain web view screen with its own menu, whose only handled item shows the app version; callers
 * in this code pass the page URL in the "options" extra.
 */
package com.garnerel.btingEnglish.lite;

import android.view.MenuItem;

import com.garnerel.btingActivity.QWebActivity;
import com.garnerel.btingEnglish.R;
import com.garnerel.btingPublic.iDialog;

public class SimpleWebActivity extends QWebActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_about) {
            String info = "App Version: " + getAppVersion();
            iDialog.showMsg(this, getString(R.string.LiteApp_name), info);
            return true;
        }
        return false;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_simple;
    }
}
