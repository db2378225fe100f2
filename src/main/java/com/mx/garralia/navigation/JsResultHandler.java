/*
 * Answers calls made from page JavaScript through the MXJSObject bridge. The constructor registers
 * this object as the bridge's result listener. showResult picks a reply by the request's "sel"
 * field: device info, app info, adding a quick-access entry, or listing quick-access URLs. It
 * returns the reply by loading a javascript: URL that calls MXScriptObject.nativeCallback with the
 * escaped callbackId and the JSON reply. Requests without a callbackId get no reply.
 */
package com.mx.garralia.navigation;

import android.database.Cursor;
import android.os.Build;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.cyvonor.AppcenterLocalImpl;
import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsResultHandler implements ResultListener{
    private MxAppCenterActivity4JS activity;
    public JsResultHandler(MxAppCenterActivity4JS context){
        this.activity = context;
        ((AppcenterLocalImpl)JsInterface.getInstance().getJsObject("MXJSObject")).setResultListener(this);
    }
    @Override
    public void showResult(JSONObject jsonObject) throws JSONException {
        if( jsonObject.has("callbackId") ){
            // An unrecognised sel leaves this empty, and it is spliced unquoted into the callback
            // script below.
            String result = "";
            // A missing sel makes getString throw JSONException, which propagates out of
            // showResult.
            String sel = jsonObject.getString("sel");
            if( sel.equals("getDeviceInfo") ){
                JSONObject root = new JSONObject();
                JSONObject userInfo = new JSONObject();
                userInfo.put("os", "Android");
                userInfo.put("osVer", Build.VERSION.SDK_INT);
                AppConfig.getInstance();
                userInfo.put("deviceId",AppConfig.deviceId);
                AppConfig.getInstance();
                userInfo.put("deviceMode",AppConfig.deviceModel);
                userInfo.put("screenScale","");
                userInfo.put("deviceType",1);
                root.put("status",1);
                root.put("userInfo",userInfo);

                result = root.toString();

            } else if (sel.equals("getAppInfo")){

                JSONObject root = new JSONObject();
                JSONObject userInfo = new JSONObject();
                AppConfig.getInstance();
                userInfo.put("channelId",AppConfig.channelId);
                AppConfig.getInstance();
                userInfo.put("versionCode",AppConfig.versionCode);
                AppConfig.getInstance();
                userInfo.put("country", AppConfig.country);
                AppConfig.getInstance();
                userInfo.put("lang", AppConfig.language);
                root.put("status",1);
                root.put("userInfo",userInfo);

                result = root.toString();

            } else if (sel.equals("addQuickAccess")){//添加快速访问

                JSONObject root = new JSONObject();
                JSONArray array = jsonObject.getJSONArray("args");
                // Only the first element of args is read, and a missing appUrl, appIcon or appName
                // throws JSONException.
                JSONObject temp = array.getJSONObject(0);
                String appUrl = temp.getString("appUrl");
                String appIcon = temp.getString("appIcon");
                String appName = temp.getString("appName");

                int curMaxPosition = QuickDialDbWrapper.getMaxPosition();
                boolean hasQuickDialUrl = QuickDialDbWrapper.hasQuickDialUrl(appUrl);
                // A URL that is already a quick dial gets status -1 and nothing is inserted.
                if (hasQuickDialUrl) {//add fail
                    root.put("status",-1);
                } else {//add success
                    // The new entry goes after the current last one; for example, a max position
                    // of 7 places it at 8.
                    int quickDialPosition = curMaxPosition + 1;
                    QuickDialDbWrapper.insertQuickDial(appName, appUrl, appIcon,
                            null, 3,quickDialPosition);
                    // The icon is fetched on a separate thread and stored against appUrl. It runs
                    // after the insert so that the row it updates already exists.
                    new Thread(new QuickDialIconDownloader(this,appIcon,appUrl)).start();

                    root.put("status",1);

                    Toast.makeText(
                            activity,
                            activity.getText(R.string.quick_dial_add_success),
                            Toast.LENGTH_SHORT).show();
                }

                result = root.toString();


            } else if(sel.equals("getQuickAccessList")){//获取快速访问列表。

                result = buildQuickAccessList();
            }
            String result1 = "result =" + result;

            StringBuilder builder = new StringBuilder();
            // The callbackId is placed inside single quotes, which is why it is escaped, while
            // result is appended as a raw JSON literal.
            builder.append("javascript:( function () { MXScriptObject.nativeCallback('");
            try {
                builder.append(escapeJsString(jsonObject.getString("callbackId")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            builder.append("',").append(result).append("); })();");

            activity.webView.loadUrl(
                    builder.toString());
        }
    }


    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Java chars are 16-bit, so the hex string has at most four digits and only ever
                // needs left zero-padding.
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Builds a reply with status 1 and an array of the url column from every quick-dial row. With
     * no rows, the reply is status -1 with no userInfo.
     */
    private static String buildQuickAccessList() throws JSONException{

        JSONObject root = new JSONObject();
        JSONArray userInfo = new JSONArray();

        Cursor cursor = QuickDialDbWrapper.getRawQuickDials();

        if( cursor.getCount() > 0 ){

            while (cursor.moveToNext()) {
                userInfo.put(cursor.getString(cursor
                        .getColumnIndex("url")));
            }

            root.put("status", 1);
            root.put("userInfo", userInfo);
        }else{
            root.put("status",-1);
        }
        // Sits after both branches, so the cursor is closed whether or not any rows were found.
        cursor.close();

        return root.toString();
    }
}
