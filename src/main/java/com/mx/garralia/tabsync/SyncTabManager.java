/*
 * Uploads and downloads the user's tabs through a session-based HTTP exchange with the sync
 * server, reporting download progress as local broadcasts. getInstance rebuilds every endpoint URL
 * from the current account's user id and domain on each call, and the static upload and download
 * methods read those static URLs, so getInstance must run before them. Upload encrypts the JSON,
 * writes it to the cache file, compresses it, prefixes it and posts it as one block after a
 * pre-upload request returns a session id. Download asks for a session, splits the file into byte
 * ranges, fetches and decompresses each block, then passes the session id to getFromServer.
 */
package com.mx.garralia.tabsync;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mx.melberio.AccountManager;
import com.mx.garralia.bookmark.HashUtil;
import com.mx.braretro.MxBroadcastManager;
import com.mx.calnovan.AesTrimCipher;
import com.mx.calnovan.CodecUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncTabManager {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SyncTabManager instance = null;

	public static String syncTabFileName = "sync_tab.json";
	private static String syncTabZipName = "sync_tab.zip";
	public static String versionUrl;
	private static String preUploadUrl;
	private static String uploadBlockUrl;
	public static String endUploadUrl;
	private static String preDownloadUrl;
	private static String downloadBlockUrl;
	public static String endDownloadUrl;
	private static String userKey;

	public static SyncTabManager getInstance() {
		if (instance == null) {
			instance = new SyncTabManager();
		}
		// Refreshed on every call, not only on creation, so the URLs follow whichever account is
		// signed in at that moment.
		userKey = AccountManager.getInstance().getUserId();
		String path = "/v3/YOUR_APP_ID/" + userKey + "/QURET05fREFUQQ";
		String domain = AccountManager.getInstance().getDomain();

		versionUrl = "http://addons.sync.example/" + domain + path + "/ver";
		preUploadUrl = "http://addons.sync.example/" + domain + path + "/pre_up";
		uploadBlockUrl = "http://addons.sync.example/" + domain + path + "/up_blk/";
		endUploadUrl = "http://addons.sync.example/" + domain + path + "/end_up/";
		preDownloadUrl = "http://addons.sync.example/" + domain + path + "/pre_dl";
		downloadBlockUrl = "http://addons.sync.example/" + domain + path + "/dl_blk/";
		endDownloadUrl = "http://addons.sync.example/" + domain + path + "/end_dl/";
		return instance;
	}

	static void showToast(Context context, int resId) {
		Toast.makeText(context, context.getResources().getString(resId),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Each call creates and runs a fresh task bound to this manager and the given context.
	 */
	public synchronized void startDownload(Context context) {
		new DownloadTabTask(this, context).execute();
	}

	public synchronized void startUpload(Context context, String tabsMsg) {
		new UploadTabTask(this, context, tabsMsg).execute();
	}

	/**
	 * The status goes under "state" and the percentage under "process"; downloadTabs always sends
	 * status 6.
	 */
	static void sendProgress(int status, int progress) {
		Intent intent = new Intent();
		intent.setAction("com.mx.garralia.sync.tabsync");
		intent.putExtra("state", status);
		intent.putExtra("process", progress);
		MxBroadcastManager.getInstance().sendBroadcast(intent);
	}

	// Returns 3 when the server reports a version after the upload, otherwise 4
	static int uploadTabs(int login, String jsonTabData) {
		long dataSize;
		byte[] dataToUpload;
		String version;
		// dataSize is the JSON's byte length in the platform default charset and version is its
		// digest; both go into the pre-upload request.
		dataSize = jsonTabData.getBytes().length;
		version = HashUtil.digest(jsonTabData.getBytes());

		try {
			byte[] ecnryptTabData = AesTrimCipher.encrypt(jsonTabData,
					TabSyncUtils.encryptionKey);
			// The encrypted bytes are written to the cache file because compressFile works from
			// file names rather than from bytes.
			File tabFile = new File(TabSyncUtils.cacheDir, syncTabFileName);
			FileOutputStream out = new FileOutputStream(tabFile);
			out.write(ecnryptTabData);
			out.flush();
			out.close();

			// 压缩json
			File compressFile = TabSyncUtils.compressFile(syncTabFileName,
					syncTabZipName);

			FileInputStream fis = new FileInputStream(compressFile);
			byte[] tempData = new byte[(int) compressFile.length()];
			fis.read(tempData, 0, (int) compressFile.length());
			byte[] compressData = CodecUtil.convertBytes(tempData);
			// The converted compressed bytes become a string and are URL-encoded so they can
			// follow dataPrefix in the request body.
			String post = URLEncoder.encode(new String(compressData), "UTF-8");

			// The body is dataPrefix followed by the encoded payload, with postOffset marking
			// where the payload starts; a 5-byte prefix and a 100-byte payload give a 105-byte
			// array with the payload at index 5.
			int postOffset = TabSyncUtils.dataPrefix.getBytes().length;
			int totalLength = postOffset + post.getBytes().length;
			dataToUpload = new byte[totalLength];

			System.arraycopy(TabSyncUtils.dataPrefix.getBytes(), 0,
					dataToUpload, 0, postOffset);

			System.arraycopy(post.getBytes(), 0, dataToUpload, postOffset,
					post.getBytes().length);
			fis.close();
			// The zip is deleted once its bytes are held in memory.
			compressFile.delete();

			// 发送包含版本信息的json数据
			String versionRequest = SyncRequestBuilder.getInstance()
					.buildFileRequest(version, dataSize, login);
			// 获取上传标示session id
			String respJsonStr = TabSyncUtils.postData(new URL(preUploadUrl),
					versionRequest.getBytes(), 1);

			// A null or empty pre-upload reply sends no block and ends in 4.
			if (respJsonStr != null && respJsonStr.length() > 0) {
				JSONObject respJSON = new JSONObject(respJsonStr);
				String sessionId = respJSON.getString("session_id");
				// The whole body goes in one block whose range is computed from dataSize, the JSON
				// length, so 100 JSON bytes give end=99.
				String blockDataStr = TabSyncUtils.postData(new URL(
						uploadBlockUrl + sessionId + "?begin=0&end="
								+ (dataSize - 1)), dataToUpload,
						2);

				if (blockDataStr != null) {
					JSONObject jsonObject = new JSONObject(blockDataStr);

					// A non-null "result" field in the block reply counts as failure.
					if (!jsonObject.isNull("result")) {
						return 4;
					}

					// The session is checked through getFromSecondaryServer only after the block
					// post is accepted.
					String returnData = TabSyncUtils
							.getFromSecondaryServer(sessionId);
					if (returnData != null) {
						JSONObject temp = new JSONObject(returnData);
						if (!temp.isNull("version"))
							return 3;
						else
							return 4;
					}
				}
			}
			return 4;
		} catch (IOException e) {
			// Every caught exception is printed and reported as 4, the same code as a rejected
			// upload.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 4;
	}

	/**
	 * Returns 1 after all blocks are fetched and unpacked, and 2 when the pre-download reply is
	 * empty, the sizes are invalid, or the URL or JSON cannot be parsed.
	 */
	static int downloadTabs(int login) {

		String versionRequest = SyncRequestBuilder.getInstance()
				.buildVersionRequest(login);

		URL preDownloadUrlRequest;
		try {
			preDownloadUrlRequest = new URL(preDownloadUrl);

			String respJsonStr = TabSyncUtils.postData(preDownloadUrlRequest,
					versionRequest.getBytes(), 1);
			sendProgress(6, 60);
			if (respJsonStr != null && respJsonStr.length() > 0) {
				sendProgress(6, 70);
				JSONObject respJSON = new JSONObject(respJsonStr);
				String sessionId = respJSON.getString("session_id");
				long fileSize = respJSON.getInt("file_size");
				long maxBlockSize = respJSON.getInt("max_block_size");
				// A negative size or a non-positive block size ends in 2; the second check also
				// keeps the division below from dividing by zero.
				if (fileSize < 0 || maxBlockSize <= 0) {
					return 2;
				}
				List<String> downloadBlockUrlList = new ArrayList<String>();

				// perBlock counts full blocks and the loop runs perBlock + 1 times so the
				// remainder gets its own range; fileSize 250 with maxBlockSize 100 gives perBlock
				// 2 and ranges 0-99, 100-199 and 200-249.
				long perBlock = fileSize / maxBlockSize;
				for (int i = 0; i <= perBlock; i++) {
					// A file smaller than one block gets the single range 0 to fileSize - 1 and
					// the loop stops.
					if (fileSize < maxBlockSize) {
						downloadBlockUrlList.add(downloadBlockUrl + sessionId
								+ "?begin=0&end=" + String.valueOf(fileSize - 1));
						break;
					}
					// 不是最后一个数据块
					if (i < perBlock) {
						downloadBlockUrlList.add(downloadBlockUrl + sessionId
								+ "?begin=" + i * maxBlockSize + "&end="
								+ String.valueOf((i * maxBlockSize) + maxBlockSize - 1));
					} else if (i == perBlock) {
						// 最后一个数据块
						downloadBlockUrlList.add(downloadBlockUrl + sessionId
								+ "?begin=" + i * maxBlockSize + "&end="
								+ String.valueOf(fileSize - 1));
					}

				}
				sendProgress(6, 30);
				// Blocks are saved as sync_0.zip, sync_1.zip and so on, in range order.
				for (int i = 0; i < downloadBlockUrlList.size(); i++) {
					URL url = new URL(downloadBlockUrlList.get(i));
					TabSyncUtils.downloadToFile(url, "sync_" + i + ".zip");
				}

				sendProgress(6, 70);
				// Each block archive is decompressed into the same target name, syncTabFileName,
				// in block order.
				for (int i = 0; i < downloadBlockUrlList.size(); i++) {
					TabSyncUtils.decompressFile("sync_" + i + ".zip",
							syncTabFileName);
				}
				sendProgress(6, 80);
				// The session id goes to getFromServer before success is reported.
				TabSyncUtils.getFromServer(sessionId);
				sendProgress(6, 90);
				return 1;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 2;
	}
}
