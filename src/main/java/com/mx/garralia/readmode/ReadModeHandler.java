/*
 * Runs read-mode actions on the handler's thread: what codes 100 to 104 each trigger one activity
 * action, and any other code is ignored.
 */
package com.mx.garralia.readmode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mx.garralia.free.mx200000008316.R;

final class ReadModeHandler extends Handler {

    private ReadModeActivity activity;

    ReadModeHandler(ReadModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: // 显示下一页
                activity.showNextOrExit();
                break;

            // A failed next-page load ends the refresh animation before the error toast is shown.
            case 101: // 加载下一页失败
                activity.mPullToRefreshWebView.onRefreshComplete();
                activity.showToastMessage(activity.getResources().getString(R.string.readmode_load_next_error));
                break;

            case 102: // 切换颜色模式
                activity.changeColorMode();
                break;

            // The font size arrives as a string under the readmode_font_size key of the message's
            // data bundle; the string is null if the key was never put.
            case 103: // 保存字体大小
                Bundle data = msg.getData();
                activity.putFontSizeIntoPrefs(data.getString("readmode_font_size"));
                break;
            case 104: // 向下翻页
                activity.mDisplayWebView.pageDown(false);
                break;
        }

    }
}
