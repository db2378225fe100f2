/*
 * Gathers the file and network helpers of tab sync and the two entry points that start it from the
 * browser. The compress and decompress helpers work on files in AppConfig.dataDir and delete the
 * source afterwards. postData and httpGet each send one request with a 20-second connect timeout
 * and return the whole body, or null on a non-200 code or an error. openTabSyncPage and uploadTabs
 * send anonymous users to the account screen first; otherwise uploadTabs packs the open tabs into
 * a columns/values JSON and passes it to SyncTabManager.startUpload.
 */
package com.mx.garralia.tabsync;

import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserTab;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.HttpClient2;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.calnovan.CodecUtil;
import com.mx.calnovan.TextUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TabSyncUtils {	
    public static String dataPrefix = "data=";
    public static final String cacheDir = AppConfig.dataDir;
	public static String encryptionKey = "REPLACE_WITH_KEY";
	
	/**
	 * 对一个在data目录下的文件进行压缩，压缩完成后将原文件删除
	 * @param sourceFileName原文件名称
	 * @param targetFileName输出文件名称
	 * @return输出文件
	 */
	public static File compressFile(String sourceFileName,String targetFileName) {
		// The output is raw zlib data from DeflaterOutputStream. On any failure null is returned
		// and the source file is kept, since the delete comes only after both streams close.
		File targetFile = new File(AppConfig.dataDir,targetFileName);
		try {
			DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(new FileOutputStream(targetFile));
			File sourceFile = new File(AppConfig.dataDir,sourceFileName);
			FileInputStream fis = new FileInputStream(sourceFile);
			byte[] buffByte = new byte[1024];
			int len = 0;
			while ((len = fis.read(buffByte)) != -1) {
				deflaterOutputStream.write(buffByte, 0, len);
			}
			deflaterOutputStream.flush();
			deflaterOutputStream.close();
            fis.close();
            //压缩完成后删除原始文件
            sourceFile.delete();
            return targetFile;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * Reverses compressFile. The target is opened in append mode, so if it already exists the
	 * inflated bytes go after its old contents. On failure null is returned and the source is
	 * kept.
	 */
	public static File decompressFile(String sourceFileName,String targetFileName) {
		try {
			File sourceFile = new File(AppConfig.dataDir,sourceFileName);
			InflaterInputStream in = new InflaterInputStream(new FileInputStream(sourceFile));
			File targetFile = new File(AppConfig.dataDir,targetFileName);
			targetFile.createNewFile();
			FileOutputStream out = new FileOutputStream(targetFile,true);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			//解压缩完成后删除原始文件
			sourceFile.delete();
			out.close();
			in.close();
			return targetFile;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * dataType 1 sends Content-Type application/json and 2 sends
	 * application/x-www-form-urlencoded; any other value sends no Content-Type. The body is read
	 * before the status is checked, so a status that makes getInputStream throw ends in the
	 * IOException branch and returns null.
	 */
	public static String postData(URL url, byte[] postParam,int dataType) {
		HttpURLConnection urlConn;
		try {
			new HttpClient2();
	        urlConn = HttpClient2.openConnection(url);
        	urlConn.setConnectTimeout(20000);
        	urlConn.setDoInput(true);
        	urlConn.setDoOutput(true);
        	urlConn.setUseCaches(false);
        	urlConn.setRequestMethod("POST");
        	if(1==dataType)
	            urlConn.setRequestProperty("Content-Type", "application/json");
        	else if(2==dataType)
				urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        urlConn.setRequestProperty("Charset", "UTF-8");
	        DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
			out.write(postParam);
			out.flush();
			out.close();
			String resultString = "";
			InputStream in = urlConn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				// Lines are joined with no separator, so a body of the two lines "{" and "}" comes
				// back as "{}".
				resultString += line;
			}
			in.close();
			if (urlConn.getResponseCode() == 200) {
				return resultString;
			} else {
				return null;
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Appends apiUrl to SyncTabManager.endDownloadUrl; getFromSecondaryServer does the same with
	 * endUploadUrl. A malformed result returns null.
	 */
	public static String getFromServer(String apiUrl) {
		try {
			URL url = new URL(SyncTabManager.endDownloadUrl + apiUrl);
			return httpGet(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	/**
	 * Same read-then-check flow as postData, without a request body.
	 */
	private static String httpGet(URL url){
		HttpURLConnection urlConn;
		try {
			new HttpClient2();
			urlConn = HttpClient2.openConnection(url);
        	urlConn.setConnectTimeout(20000);
        	urlConn.setDoInput(true);
        	urlConn.setDoOutput(false);
        	urlConn.setUseCaches(false);
        	urlConn.setRequestMethod("GET");
	        
			
			String resultString = "";
			InputStream in = urlConn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				resultString += line;
			}
			in.close();
			if (urlConn.getResponseCode() == 200) {
				return resultString;
			} else {
				return null;
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return null;	
	}
	
	public static String getFromSecondaryServer(String apiUrl) {
		try {
			URL url = new URL(SyncTabManager.endUploadUrl + apiUrl);
			return httpGet(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} 
		return null;		
	}
	
	/**
	 * Streams the response into fileDestName under AppConfig.dataDir in 1 KB chunks, through a
	 * fixed HTTP proxy when BackgroundPainter.usesProxy() is true. The response code is not
	 * checked, and an IOException is printed, not passed on.
	 */
	public static void downloadToFile(URL fileUrl,String fileDestName) {
		InputStream is = null;
		FileOutputStream os = null;
		try {
			HttpURLConnection hp;
			File file;

			if (BackgroundPainter.usesProxy())
				hp = (HttpURLConnection) fileUrl
						.openConnection(new Proxy(Proxy.Type.HTTP,
								new InetSocketAddress("10.0.0.172", 80)));
			else
				hp = (HttpURLConnection) fileUrl.openConnection();

			hp.connect();
			String fileName = hp.getHeaderFields().toString();
			is = hp.getInputStream();
			file = new File(AppConfig.dataDir, fileDestName);
			os = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1)
				os.write(buffer, 0, len);
			is.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();			
		}
	}	
	
	public static void openTabSyncPage(MxBrowserActivity activity) {
		if (!AccountManager.getInstance().isAnonymousUser()) {
			//登录状态下发送链接到本地浏览器打开
			Intent intent = new Intent("com.mx.garralia.OPEN_IN_NEW");
			intent.setData(Uri.parse("mx://tab"));
			intent.putExtra("appid", "com.mx.garralia.local");
			intent.setClassName(activity, MxBrowserActivity.class.getName());				
			activity.startActivity(intent);
		} else {
			Intent loginIntent = new Intent(activity, AccountActivity.class);
			loginIntent.putExtra("callback","mx://tab");			
			activity.startActivityForResult(loginIntent, 19);
		}		
	}

	public static void uploadTabs(MxBrowserActivity activity) {
		if (!AccountManager.getInstance().isAnonymousUser()) {
			JSONObject jsonTabs = new JSONObject();
			try {
				jsonTabs.put("ver", 1);
				jsonTabs.put("app", "mxtab");
				JSONArray columnArray = new JSONArray();
				// Each of the two column entries carries both column_name and column_type.
				columnArray.put(0, new JSONObject().put("column_name", "url")
						.put("column_type", "binary"));
				columnArray.put(1, new JSONObject().put("column_name", "title")
						.put("column_type", "binary"));

				jsonTabs.put("columns", columnArray);
				JSONArray valueArray = new JSONArray();
				// One row per tab group, taken from that group's current tab, and only when its
				// url matches TextUtil.URL_PATTERN.
				int tabCount = activity.getViewManager().getGroupCount();
				for (int i = 0; i < tabCount; i++) {
					String url = ((BrowserTab) (activity.getViewManager().getGroup(i)
							.getCurrentTab())).getUrl();
					if (TextUtil.URL_PATTERN.matcher(url).matches()) {
						byte[] bytesTitle = ((BrowserTab) activity.getViewManager().getGroup(i)
								.getCurrentTab()).getTitle().getBytes();
						byte[] bytesUrl = url.getBytes();
						// Title and url pass through CodecUtil.convertBytes; loadTabsFromFile
						// applies CodecUtil.convertString with utf-8 when it reads rows.
						bytesTitle = CodecUtil.convertBytes(bytesTitle);
						String title = new String(bytesTitle);
						bytesUrl = CodecUtil.convertBytes(bytesUrl);
						String urlValue = new String(bytesUrl);
						JSONArray tempItemArray = new JSONArray();
						// Each value row is written as [url, title], the order of the columns.
						tempItemArray.put(urlValue);
						tempItemArray.put(title);
						valueArray.put(tempItemArray);
					}
				}
				//现在用本地时间代替
				long recentTimes = System.currentTimeMillis();
				jsonTabs.put("values", valueArray);
				// time uses the device clock in the format yyyy-MM-dd kk:mm:ss, where kk is the
				// hour from 1 to 24.
				jsonTabs.put("time", DateFormat.format("yyyy-MM-dd kk:mm:ss", recentTimes).toString());

				// When no tab matched, nothing is uploaded and a toast says there is no tab to
				// send.
				if (valueArray.length() > 0)
					SyncTabManager.getInstance().startUpload(activity,
							jsonTabs.toString());
				else
					activity.showToastMessage(activity.getResources().getString(R.string.no_tab_send_to_pc));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Intent loginIntent = new Intent(activity, AccountActivity.class);
			loginIntent.putExtra("callback", "mx://uploadtab");
			activity.startActivityForResult(loginIntent, 18);
		}
	}
}
