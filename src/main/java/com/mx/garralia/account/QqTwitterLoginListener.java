/*
 * Starts a social sign-in on click: if the app's locale language contains "zh" it opens the cn
 * request-token page with command QQWeiBoRequestTokenV2 and records UI tap (19, 2); otherwise it
 * opens the global page with TwitterRequestToken and records (19, 4).
 */
package com.mx.garralia.account;

import android.view.View;

import com.mx.garralia.AppConfig;
import com.mx.garralia.statistics.StatisticsManager;

final class QqTwitterLoginListener implements View.OnClickListener
{
    private AccountActivity activity;

    QqTwitterLoginListener(AccountActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        // This is a substring test, so any language string containing zh, such as zh_TW, takes the
        // first branch.
        boolean is_china = AppConfig.getInstance().getLocaleLanguage().contains("zh");
        if (is_china)
        {
            AccountActivity.openSnsLoginPage(activity, "http://sns.user.cn.example/v1/request_token?command=",
                    "QQWeiBoRequestTokenV2");
            StatisticsManager.getInstance().recordUiTap(19, 2);

        }
        else
        {
            AccountActivity.openSnsLoginPage(activity, "http://sns.user.global.example/v1/request_token?command=",
                    "TwitterRequestToken");
            StatisticsManager.getInstance().recordUiTap(19, 4);

        }
    }
}
