/*
 * Background task that reports the device as online to a statistics endpoint chosen by country.
 * The constructor copies device and app details from AppConfig. doInBackground runs only for task
 * id 8388611 and only with the network up. It sends a signed GET up to three times until it gets
 * HTTP 200, and on success stores today's date in preferences and sets the static sent flag.
 * shouldSendToday reads that stored date to decide whether a report is due.
 */
package com.mx.garralia.task;

import android.content.Context;
import android.os.Handler;

import com.mx.garralia.AppConfig;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.HttpClient2;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxAsyncTask;
import com.mx.calnovan.Md5;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public final class StatisticsReporter extends MxAsyncTask
{
    /**
     * Static, so it is shared by all instances and stays true for the rest of the process after
     * one success.
     */
    private static boolean sent = false;
    private final String onlineUrlCn = "http://stats.cn-host.example/phone-1/online?";
    private final String onlineUrlCom = "http://stats.intl-host.example/phone-1/online?";
    private final String uploadUrlCn = "http://data.cn-host.example/upload.html";
    private final String uploadUrlCom = "http://data.intl-host.example/upload.html";
    private final String clientVersion = "1.2";
    private final String signKey = "YOUR_STATS_SIGN_KEY";
    private final int httpOk = 200;
    private final int defaultPriority = 1;
    private final String fileName = "mxstatistics.txt";
    private final String zipName = "mxstatistics.zip";
    private Context context;
    private final String imei;
    private final String appVersion;
    private final String language;
    private final String location;
    private final String packageName;
    private final String systemName;
    private final String statsDir;
    private final String protocolVersion;
    private final String zipPath;
    private final String txtPath;

    public StatisticsReporter(Context context, Handler handler, int priority) {
        super(handler, priority);
        AppConfig.getInstance();
        this.statsDir = AppConfig.statisticDir;
        AppConfig.getInstance();
        this.zipPath = (AppConfig.dataDir + "mxstatistics.zip");
        this.txtPath = (this.statsDir + "mxstatistics.txt");

        this.context = context;

        this.imei = AppConfig.deviceId;
        this.appVersion = AppConfig.appVersionName;
        this.language = AppConfig.language;
        this.location = AppConfig.country;
        this.packageName = AppConfig.channelId;
        this.systemName = AppConfig.osRelease;
        this.protocolVersion = "1.2";
    }

    @Override
    protected final void doInBackground() {
        // Any other id turns the task into a no-op; 8388611 is the id TaskFactory uses to create
        // it.
        if (getTaskId() != 8388611) {
            return;
        }
        if (BackgroundPainter.isNetworkAvailable(this.context)) {
            int httpCode = 0;
            // At most three attempts; the loop stops early once a response is 200. A missing
            // response counts as code -1 and is retried.
            int taskCount = 3;
            do {
                String sendUrl = "";
                if (AppConfig.getInstance().getCountry().equalsIgnoreCase("cn")) {
                    sendUrl = sendUrl + "http://stats.cn-host.example/phone-1/online?";
                } else {
                    sendUrl = sendUrl + "http://stats.intl-host.example/phone-1/online?";
                }
                // The order of the query fields is fixed because the hash below is taken over this
                // exact string; reordering changes the signature.
                sendUrl = sendUrl + "imie=" + this.imei + "&" + "ver=" + this.appVersion + "&" + "lan=" + this.language + "&" + "loc=" + this.location + "&" + "pn=" + this.packageName + "&" + "sys=" + this.systemName;
                sendUrl = sendUrl + "&" + "devid=1" + "&" + "vv=" + this.protocolVersion;
                // the verification hash covers the query plus the signing key
                String md5 = Md5.md5Hex(sendUrl + "YOUR_STATS_SIGN_KEY");
                sendUrl = sendUrl + "&vrf=" + md5;
                HttpResponse response = executeGet(sendUrl.trim());
                if (response != null) {
                    httpCode = response.getStatusLine().getStatusCode();
                } else {
                    httpCode = -1;
                }
                taskCount--;
            } while ((taskCount > 0) && (200 != httpCode));
            // Only a final 200 counts as success; after three failed attempts the stored date and
            // the sent flag stay as they were.
            if (httpCode == 200) {
                String str = "";
                sent = true;
                str = BackgroundPainter.formatDate("yyyyMMdd");
                BrowserPreferences.getInstance().putString("send_statistics_online_date", str);
            }
        }
    }

    /**
     * True only when a date was stored earlier and it differs from today. The same date means
     * today's report is already recorded. An empty value, on first use, stores today's date and
     * returns false, so no report is due on that first day.
     */
    public static boolean shouldSendToday() {
        boolean result = false;
        String date = BackgroundPainter.formatDate("yyyyMMdd");
        String online = BrowserPreferences.getInstance().getString("send_statistics_online_date", "");
        if (online.equals(date)) {
            result = false;
        } else if (!online.equals("")) {
            result = true;
        } else {
            BrowserPreferences.getInstance().putString("send_statistics_online_date", date);
        }
        return result;
    }

    /**
     * Any exception is logged and yields null, which the caller counts as code -1.
     */
    private static HttpResponse executeGet(String url) {
        HttpResponse response = null;
        try {
            new HttpClient2();
            HttpClient httpClient = HttpClient2.getHttpClient();
            HttpGet request = new HttpGet(url.trim());
            response = httpClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static boolean isSent() {
        return sent;
    }
}
