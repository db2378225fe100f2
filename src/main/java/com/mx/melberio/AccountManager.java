/*
 * Handles user accounts for the app through one shared manager whose user, session and URL state
 * is mostly static. init2 must run first: it stores the context, moves any legacy data files into
 * SharedPreferences, loads the remembered users and chooses the server host suffix. login and
 * loginBySns check their input and start a LoginTask. The package-level static hooks
 * (performLogin, performSnsLogin, queryUserInfo, handleLoginResult, applyLoginResult,
 * saveLoginState) fill pendingUser from server replies and then make it currentUser. Separate
 * helpers upload and download the avatar, report online time, and store user records in a
 * versioned, encoded string format.
 */
package com.mx.melberio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.mx.selvarel.AesCrypto;
import com.mx.selvarel.Codec;
import com.mx.selvarel.HttpHelper;
import com.mx.selvarel.Logger;
import com.mx.selvarel.NetUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static, so the instance from getInstance and every static helper read and write
 * the same user, session and URL fields.
 */
public final class AccountManager
{
    /**
     * Codes sent to the listeners; 1 is also the success value the servers return in the "result"
     * field.
     */
    public static final int RESULT_SUCCEED = 1;
    /**
     * saveAvatar returns this value and WARNING_UPLOAD_AVATAR_FAILED.
     */
    public static final int WARNING_UPLOAD_AVATAR_SUCCEED = 22;
    public static final int WARNING_UPLOAD_AVATAR_FAILED = 23;
    public static final int ERROR_REQUEST_FAILED = 0;
    /**
     * Sent as a status when NetUtils reports no network, before any task starts.
     */
    public static final int ERROR_LOST_CONNECTION = 15;
    /**
     * Both loginBySns and snsLoginRequest return this when fewer than three SNS values are given
     * or one of the first three is empty.
     */
    public static final int ERROR_SNS_PARAM_INVALID = 50;
    /**
     * Prefix for per-user database names; init2 replaces it when given a non-null prefix.
     */
    private static String dbPrefix = "mxbrowser_";
    /**
     * Database used by the anonymous user; a non-null app database name from init2 replaces it.
     */
    private static String dbName = "mxbrowser_default.db";
    private Context context;
    /**
     * Set in init2 to the app's private files directory; the legacy users.dat and auto.dat files
     * are looked up under it.
     */
    private static String baseDir;
    private static String avatarDir;
    /**
     * login() clears this flag, and applyLoginResult persists only while it is false.
     */
    static boolean loggingIn = false;
    /**
     * handleLoginResult sets this on a successful login and logout clears it.
     */
    static boolean loggedIn = false;
    /**
     * Starts as the anonymous user on the default database, so isAnonymous holds until a login
     * succeeds.
     */
    static UserInfo currentUser = new UserInfo("", "anonymous", "", dbName, "",
	    "", "", "", "", "", "", "", "", "", "", "", "");
    /**
     * Request URLs stay null until updateDomains runs (first in init2), and later logins rebuild
     * them for the user's region.
     */
    private static String loginUrl;
    private static String profileUrl;
    private static String avatarUploadUrl;
    private static String modifyUrl;
    private static String onlineUrl;
    private static String bookmarkUrl;
    /**
     * snsLoginRequest rebuilds this from the device language alone; updateDomains does not touch
     * it.
     */
    private static String snsLoginUrl;
    /**
     * True only when init2 received an app database name; autoLogin then keeps the in-memory
     * currentUser and does not reload it from preferences.
     */
    private boolean hasListener = false;
    /**
     * Remembered accounts: loadUsers fills it, queryUserInfo appends to it, and saveLoginState
     * writes it back.
     */
    private ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
    private ProgressListener statusListener;
    /**
     * setListener stores one object in both fields; statusListener gets status codes, listener
     * gets progress and failure results.
     */
    DetailedProgressListener listener;
    /**
     * The request methods fill this with the server reply in fields whose names do not match their
     * use: userId holds the result code text, email the hash key, password the numeric user id,
     * and ticket the region domain.
     */
    static AccountInfo session = null;
    private static AccountManager instance = null;
    /**
     * Login requests build this, queryUserInfo adds profile fields, and handleLoginResult or
     * applyLoginResult make it currentUser on success.
     */
    static UserInfo pendingUser = null;
    /**
     * Holds the most recent task only, so cancelLogin cannot reach an earlier task that was
     * replaced.
     */
    private AsyncTask loginTask;

    // 监听网络连接变化
    private Timer timer;
    /**
     * Created or re-registered by queryUserInfo; logout unregisters it and resets OnlineTimeTask.
     */
    private ConnectivityListener heartbeatTask;
    private OnlineTimeTask onlineTask;

    /**
     * getInstance calls this only once, so the static session is replaced only when the singleton
     * is created.
     */
    private AccountManager()
    {
	session = new AccountInfo(this);
    }

    /**
     * Must run before login, loginBySns, autoLogin and anything else that reads preferences,
     * because those need the context and baseDir set here. A null appDbName leaves the default
     * database name in place and sets hasListener to false.
     */
    public void init2(Context context, String appDbName, String appDbPrefix, String app_id)
    {
	this.context = context;
	if (appDbPrefix != null)
	    dbPrefix = appDbPrefix;
	if (appDbName != null)
	{
	    dbName = appDbName;
	    hasListener = true;
	}
	else
	    hasListener = false;
	// The sync manager has to exist before CookieManager is used here and in logout and
	// applyLoginResult.
	CookieSyncManager.createInstance(context);
	CookieManager.getInstance().removeExpiredCookie();
	// DeviceInfo is set up before updateDomains at the end, which reads its language.
	DeviceInfo.getInstance().init(context, app_id);
	BroadcastDispatcher.getInstance().setContext(this.context);
	// 注册网络变化的监听
	RegisterManager.getInstance().init(context);

	// Legacy files are checked by this absolute path but read with openFileInput, so the path must
	// point at the same private files directory.
	baseDir = "/data/data/" + context.getPackageName() + "/files/";
	avatarDir = baseDir + "avatar/";

	// Loading users before the first login matters because getRegionDomain searches the list to
	// choose the host suffix.
	loadUsers();
	updateDomains(null);
    }

    public void setListener(DetailedProgressListener l)
    {
	listener = l;
	statusListener = l;
    }

    public static AccountManager getInstance()
    {
	if (instance == null)
	{
	    instance = new AccountManager();
	}
	return instance;
    }

    /**
     * A null domain falls back to the device language: a language containing "zh" gives "cn",
     * anything else gives "com". The chosen suffix is placed into every service host name, so all
     * URLs after this call point at the same region.
     */
    private static void updateDomains(String domain)
    {
	if (domain == null)
	{
	    if (DeviceInfo.getInstance().getLanguage().contains("zh"))
	    {
		domain = "cn";
	    }
	    else
	    {
		domain = "com";
	    }
	}

	loginUrl = "http://login.user.browser-" + domain + ".example/login2";
	profileUrl = "http://profile.user.browser-" + domain + ".example/mx3/query";
	avatarUploadUrl = "http://profile-api.user.browser-" + domain + ".example/uploadavatar";
	modifyUrl = "http://profile-api.user.browser-" + domain + ".example/modify";
	onlineUrl = "http://online.user.browser-" + domain + ".example/set";
	bookmarkUrl = "http://bookmark.sync.browser-" + domain + ".example";
    }

    public static UserInfo getCurrentUser()
    {
	return currentUser;
    }

    public static String getAvatarDir()
    {
	return avatarDir;
    }

    public static String getBookmarkUrl()
    {
	return bookmarkUrl;
    }

    /**
     * Static relays let package code such as the login task reach a manager's private listener
     * fields.
     */
    static void dispatchStatus(AccountManager manager, int status)
    {
	manager.notifyStatus(status);
    }

    private void notifyStatus(int status)
    {
	if (statusListener != null)
	    statusListener.onStatus(status);
    }

    static void dispatchProgress(AccountManager manager, int progress)
    {
	if (manager.listener != null)
	    manager.listener.onProgress(progress);
    }

    /**
     * Sends every result to onFailure whatever its value.
     */
    static void dispatchResult(AccountManager manager, int result)
    {
	if (manager.listener != null)
	    manager.listener.onFailure(result);
    }

    private AsyncTask createLoginTask()
    {
	return new LoginTask(this);
    }

    /**
     * Expects the SNS id, type and key, then an optional account and an optional nickname. The
     * region lookup by account runs only when at least five values are given. Otherwise the URLs
     * keep whatever domain the last updateDomains call set.
     */
    public void loginBySns(String... params)
    {
	if (null == this.context)
	    throw new IllegalStateException(
		    "you must call init() method first, before you call this method!");

	if (!NetUtils.isNetworkAvailable(this.context))
	{
	    notifyStatus(ERROR_LOST_CONNECTION);
	    return;
	}
	if (3 > params.length || TextUtils.isEmpty(params[0])
		|| TextUtils.isEmpty(params[1]) || TextUtils.isEmpty(params[2]))
	{
	    notifyStatus(ERROR_SNS_PARAM_INVALID);
	    return;
	}
	if (5 <= params.length && !TextUtils.isEmpty(params[3]))
	{
	    String regionDomain = getRegionDomain(params[3]);
	    if (null != regionDomain)
	    {
		Logger.info("MxAccount", "该用户所在域为:" + regionDomain);
		updateDomains(regionDomain);
	    }
	    else
	    {
		Logger.info("MxAccount", "没有找到该用户所在域");
		updateDomains(null);
	    }
	}
	loginTask = createLoginTask();
	if (null != loginTask)
	{
	    loginTask.execute(params);
	}
    }

    /**
     * Validates the credentials, checks the network, chooses the account's remembered region and
     * starts the login task. Each early exit reports a status code and starts no task.
     */
    public void login(String userName, String password)
    {
	if (null == this.context)
	    throw new IllegalStateException(
		    "you must call init() method first, before you call this method!");

	// Clearing this lets applyLoginResult persist the result of this attempt.
	loggingIn = false;
	int cerdentialCheckResult = 0;
	// 14 means the credentials passed validation
	if (14 != (cerdentialCheckResult = NetUtils.checkCredentials(
		userName, password)))
	{
	    notifyStatus(cerdentialCheckResult);
	    return;
	}
	if (!NetUtils.isNetworkAvailable(this.context))
	{
	    notifyStatus(ERROR_LOST_CONNECTION);
	    return;
	}
	String regionDomain = getRegionDomain(userName);
	if (null != regionDomain)
	{
	    Logger.info("MxAccount", "该用户所在域为:" + regionDomain);
	    updateDomains(regionDomain);
	}
	else
	{
	    Logger.info("MxAccount", "没有找到该用户所在域");
	    updateDomains(null);
	}
	loginTask = createLoginTask();
	if (null != loginTask)
	{
	    loginTask.execute(new String[] { userName, password });
	}
    }

    /**
     * Logs in again as the stored user through the matching path: password login when there is no
     * SNS id, otherwise SNS login with the stored account as the fourth value. An anonymous user
     * triggers nothing.
     */
    public void autoLogin()
    {
	if (!hasListener)
	    currentUser = loadAutoLoginUser();
	UserInfo user = currentUser;
	Logger.debug("MxAccount", "autoLogin sOnlineUser = "
		+ currentUser.account + " user = " + user.account);
	if (!isAnonymous(user))
	{
	    // A stored name without the current prefix is rebuilt from the user id; with prefix "p_"
	    // and id "42" it becomes "p_USER42.db".
	    if (!TextUtils.isEmpty(currentUser.dbName)
		    && !currentUser.dbName.startsWith(dbPrefix))
	    {
		// 修正用户数据库名称
		currentUser.dbName = dbPrefix + "USER" + currentUser.userId
			+ ".db";
	    }
	    Logger.debug("MxAccount", "autoLogin sOnlineUser = "
		    + currentUser.account);
	    if (TextUtils.isEmpty(user.snsId))
	    {
		login(user.account, user.password);
	    }
	    else
	    {
		loginBySns(user.snsId, user.snsType, user.snsKey, user.account);
	    }
	}
    }

    /**
     * Always reloads the auto-login user from preferences and replaces currentUser with it, fixing
     * the database name the same way autoLogin does.
     */
    public String getUserDbName()
    {
	UserInfo user = loadAutoLoginUser();
	currentUser = user;
	if (!user.dbName.startsWith(dbPrefix))
	{
	    // 修正用户数据库名称
	    currentUser.dbName = dbPrefix + "USER" + currentUser.userId + ".db";
	}
	return user.dbName;
    }

    /**
     * The broadcast runs before currentUser is reset, so its "userid" extra still carries the
     * departing user while the database name is the anonymous one. The cookies are cleared by
     * setting empty values with a negative max-age, and then expired cookies are removed. Saving
     * the anonymous user keeps the next autoLogin from logging back in.
     */
    public void logout()
    {
	broadcastDbChange(anonymousUser().dbName);
	currentUser = anonymousUser();
	session.clear();
	loggedIn = false;
	CookieManager.getInstance().setCookie("http://browser-cn.example",
		"MAXAUTH=; domain=.browser-cn.example;max-age=-31104000");
	CookieManager.getInstance().setCookie("http://browser-com.example",
		"MAXAUTH=; domain=.browser-com.example;max-age=-31104000");
	CookieManager.getInstance().removeExpiredCookie();
	saveAutoLogin(anonymousUser());
	// 重置联网时间
	if (null != heartbeatTask)
	{
	    OnlineTimeTask.reset();
	    BroadcastDispatcher.getInstance().unregisterListener(heartbeatTask);
	}
	if (null != onlineTask)
	    onlineTask.cancel();
    }

    /**
     * Moves a legacy users.dat into preferences once and deletes the file, then parses the stored
     * string into userList. Returns false when nothing is stored or parsing fails; users parsed
     * before the failure stay in the list.
     */
    private boolean loadUsers()
    {
	File f = new File(baseDir + "users.dat");
	if (f.exists())
	{
	    try
	    {
		FileInputStream fis = context.openFileInput("users.dat");
		InputStreamReader isr = new InputStreamReader(fis);
		if (fis.available() != 0)
		{
		    char[] inputBuffer = new char[fis.available()];
		    isr.read(inputBuffer);
		    isr.close();
		    writePrefs("user_prefs", "user_data", new String(
			    inputBuffer));
		    f.delete();
		}
	    }
	    catch (FileNotFoundException e)
	    {
		e.printStackTrace();
	    }
	    catch (IOException e1)
	    {
		e1.printStackTrace();
	    }
	}
	String content;
	JSONObject obj;
	try
	{
	    content = readPrefs("user_prefs", "user_data");
	    if (content == null)
	    {
		return false;
	    }

	    // The first character is the format version that saveLoginState writes ("1"). A non-digit
	    // such as "{" fails to parse, gives version 0, and the whole string is read as plain JSON.
	    String versionStr = content.substring(0, 1);
	    if (versionStr == null)
		return false;

	    int version = 0;
	    try
	    {
		version = Integer.valueOf(versionStr);
	    }
	    catch (NumberFormatException e)
	    {
		version = 0;
	    }

	    // data without a version digit is parsed as it is
	    if (version != 0)
	    {
		if (version > 0)
		{
		    String element = content.substring(1, content.length());
		    try
		    {
			// Positive versions are stored encoded by encodeData, and unscrambleData reverses that
			// encoding.
			String scrambleString = unscrambleData(element);
			content = scrambleString;
		    }
		    catch (Throwable t)
		    {
			f.delete();
			return false;
		    }
		}
		else
		{
		    content = null;
		}
	    }

	    obj = new JSONObject(content);
	    JSONArray list = obj.getJSONArray("users");
	    int size = list.length();
	    for (int i = 0; i < size; ++i)
	    {
		// Each user is wrapped in a one-element array, matching the layout buildUsersJson writes.
		JSONObject object = list.getJSONArray(i).getJSONObject(0);
		userList.add(parseUser(object, version));
	    }
	}
	catch (JSONException e)
	{
	    e.printStackTrace();
	    return false;
	}
	return true;
    }

    private String readPrefs(String prefsName, String key)
    {
	SharedPreferences prefs = context.getSharedPreferences(prefsName,
		android.app.Activity.MODE_PRIVATE);
	return prefs.getString(key, null);
    }

    /**
     * getString throws JSONException when a key is missing, so every field but DeviceId must be
     * present or the record is rejected. DeviceId defaults to an empty string. Maxauth is read
     * only for version 2 or higher; both writers here store version 1, so it is not restored from
     * those records. The "Domian" spelling must stay the same as in userToJson.
     */
    private static UserInfo parseUser(JSONObject obj, int version)
	    throws JSONException
    {
	UserInfo user = new UserInfo();
	String s = obj.getString("UserID");
	if (s != null)
	{
	    user.userId = s;
	}
	s = obj.getString("Account");
	if (s != null)
	{
	    user.account = s;
	}
	s = obj.getString("Password");
	if (s != null)
	{
	    user.password = s;
	}
	s = obj.getString("AvatarURL");
	if (s != null)
	{
	    user.avatarUrl = s;
	}
	s = obj.getString("dbname");
	if (s != null)
	{
	    user.dbName = s;
	}
	if (version > 1)
	{
	    s = obj.getString("Maxauth");
	    if (s != null)
	    {
		user.maxauth = s;
	    }
	}
	s = obj.getString("Nickname");
	if (s != null)
	{
	    user.nickname = s;
	}
	s = obj.getString("UpdateTime");
	if (s != null)
	{
	    user.updateTime = s;
	}
	s = obj.getString("Point");
	if (s != null)
	{
	    user.point = s;
	}
	s = obj.getString("Grade");
	if (s != null)
	{
	    user.grade = s;
	}

	s = obj.getString("OnlineTime");
	if (s != null)
	{
	    user.onlineTime = s;
	}
	String deviceId = "";
	try
	{
	    deviceId = obj.getString("DeviceId");
	}
	catch (JSONException e)
	{
	    e.printStackTrace();
	}
	if (deviceId != null)
	{
	    user.deviceId = deviceId;
	}

	s = obj.getString("HashKey");
	if (s != null)
	{
	    user.hashKey = s;
	}
	s = obj.getString("Domian");
	if (s != null)
	{
	    user.domain = s;
	}
	s = obj.getString("sns_id");
	if (s != null)
	{
	    user.snsId = s;
	}
	s = obj.getString("sns_type");
	if (s != null)
	{
	    user.snsType = s;
	}
	s = obj.getString("sns_key");
	if (s != null)
	{
	    user.snsKey = s;
	}

	return user;

    }

    static int performSnsLogin(String deviceId, String[] params)
    {
	return snsLoginRequest(deviceId, params);
    }

    /**
     * Sends an SNS login and returns the server's result code. It returns ERROR_SNS_PARAM_INVALID
     * for bad input and -1 for an unreadable reply, an exception, or a success reply with an empty
     * maxauth. The host is chosen by device language, not by updateDomains.
     */
    private static int snsLoginRequest(String deviceId, String... params)
    {
	int errcode = ERROR_REQUEST_FAILED;
	HttpURLConnection conn = null;
	DataOutputStream os = null;
	InputStream is = null;
	try
	{
	    if (3 > params.length || TextUtils.isEmpty(params[0])
		    || TextUtils.isEmpty(params[1])
		    || TextUtils.isEmpty(params[2]))
	    {
		return ERROR_SNS_PARAM_INVALID;
	    }
	    String domain = "com";
	    if (DeviceInfo.getInstance().getLanguage().contains("zh"))
	    {
		domain = "cn";
	    }
	    snsLoginUrl = "http://sns.user.browser-" + domain + ".example/v1/sns/login";
	    URL url = new URL(snsLoginUrl);
	    new HttpHelper();
	    conn = HttpHelper.openConnection(url);
	    conn.setConnectTimeout(20 * 1000);
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);
	    conn.setRequestMethod("POST");

	    conn.setRequestProperty("Connection", "Keep-Alive");
	    conn.setRequestProperty("Content-Type",
		    "application/x-www-form-urlencoded");
	    conn.setRequestProperty("Accept-Language", Locale
		    .getDefault().getLanguage()
		    + "-" + Locale.getDefault().getCountry());
	    conn.setRequestProperty("Charset", "UTF-8");

	    os = new DataOutputStream(conn.getOutputStream());
	    JSONObject json = new JSONObject();
	    json.put("sns_id", params[0]);
	    // The type must be numeric text; otherwise Integer.valueOf throws and the catch below
	    // returns -1.
	    json.put("sns_type", Integer.valueOf(params[1]));
	    json.put("sns_key", params[2]);
	    json.put("app", DeviceInfo.appName);
	    json.put("ver", String.valueOf(DeviceInfo.versionCode));
	    json.put("device", deviceId);
	    json.put("product_type",
		    DeviceInfo.getInstance().getLanguage().contains("zh") ? "zh-cn"
			    : "intl");
	    // The "ENC:0" header plus a blank line marks the body as unencrypted, the same framing
	    // parseResponse reads. The framed text is then Codec-encoded and sent URL-encoded as the
	    // form field "data".
	    String s = "ENC:0\r\n\r\n" + json.toString();
	    byte[] result = Codec.encode(s.getBytes());

	    os.write(("data=" + URLEncoder.encode(new String(result))).getBytes());
	    os.flush();
	    is = conn.getInputStream();

	    StringBuffer sb = new StringBuffer();
	    int ch;
	    // Each byte is stored as a char in the range 0 to 255 and cast back below, so
	    // parseResponse receives the raw response bytes.
	    while ((ch = is.read()) != -1)
	    {
		sb.append((char) ch);
	    }

	    byte[] res = new byte[sb.length()];
	    for (int i = 0; i < sb.length(); ++i)
	    {
		res[i] = (byte) sb.charAt(i);
	    }

	    String jsonString;
	    if ((jsonString = parseResponse(res)) == null)
	    {
		return -1;
	    }

	    json = new JSONObject(jsonString);
	    session.userId = json.getString("result");
	    if (session.userId == null)
		return -1;

	    // A "result" that is not an integer throws here and becomes -1 in the catch.
	    errcode = Integer.valueOf(session.userId);
	    if (RESULT_SUCCEED == errcode)
	    {
		session.email = json.getString("key");
		session.password = json.getString("user_id");
		session.ticket = json.getString("region_domain");
		updateDomains(session.ticket);
		// Either branch produces a new object, so no field of an earlier attempt carries over.
		// When no account is passed the account keeps that object's default, which is "anonymous"
		// whenever an earlier pendingUser existed.
		if (pendingUser == null)
		    pendingUser = new UserInfo();
		else
		    pendingUser = anonymousUser();

		if (params.length > 3 && !TextUtils.isEmpty(params[3]))
		{
		    pendingUser.account = params[3];
		}

		pendingUser.snsId = params[0];
		pendingUser.snsType = params[1];
		pendingUser.snsKey = params[2];

		// The nickname is taken only when exactly five values are given.
		if (5 == params.length && !TextUtils.isEmpty(params[4]))
		{
		    pendingUser.nickname = params[4];
		}

		pendingUser.userId = session.password;
		pendingUser.dbName = dbPrefix + "USER" + pendingUser.userId
			+ ".db";
		pendingUser.maxauth = json.getString("maxauth");
		pendingUser.domain = json.getString("region_domain");
		pendingUser.hashKey = json.getString("key");
		pendingUser.deviceId = deviceId;
		os.close();
		// A success code without a maxauth token is still treated as a failure.
		if (pendingUser.maxauth.equals(""))
		    return -1;
	    }
	    else
	    {
		return errcode;
	    }
	}
	catch (FileNotFoundException e)
	{
	    Logger.error("MxAccount", "url=" + snsLoginUrl);
	    e.printStackTrace();
	    errcode = -1;
	}
	catch (Exception e)
	{
	    Logger.error("MxAccount", "url=" + snsLoginUrl);
	    e.printStackTrace();
	    errcode = -1;
	}

	return errcode;
    }

    static int performLogin(String userName, String passwd, String deviceId)
    {
	return loginRequest(userName, passwd, deviceId);
    }

    // 账号密码登录请求
    private static int loginRequest(String userName, String passwd,
	    String deviceId)
    {
	int errcode = ERROR_REQUEST_FAILED;
	HttpURLConnection conn = null;
	DataOutputStream os = null;
	InputStream is = null;
	try
	{
	    URL url = new URL(loginUrl);
	    new HttpHelper();
	    conn = HttpHelper.openConnection(url);
	    conn.setConnectTimeout(20 * 1000);
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);
	    conn.setRequestMethod("POST");

	    conn.setRequestProperty("Connection", "Keep-Alive");
	    conn.setRequestProperty("Content-Type", "application/octet-stream");
	    conn.setRequestProperty("Accept-Language", Locale
		    .getDefault().getLanguage()
		    + "-" + Locale.getDefault().getCountry());
	    conn.setRequestProperty("Charset", "UTF-8");

	    os = new DataOutputStream(conn.getOutputStream());

	    JSONObject json = new JSONObject();
	    // For SHA-256 this gives 64 lowercase hex characters; if the algorithm were unavailable
	    // the value would be null.
	    String hashed = hexDigest(passwd.getBytes(), "SHA-256");
	    json.put("account", userName);
	    json.put("password", hashed);
	    json.put("app", DeviceInfo.appName);
	    json.put("ver", String.valueOf(DeviceInfo.versionCode));
	    json.put("device", deviceId);
	    json.put("product_type",
		    DeviceInfo.getInstance().getLanguage().contains("zh") ? "zh-cn"
			    : "intl");

	    os.write(encrypt(json.toString()));
	    os.flush();
	    is = conn.getInputStream();

	    StringBuffer sb = new StringBuffer();
	    int ch;
	    while ((ch = is.read()) != -1)
	    {
		sb.append((char) ch);
	    }

	    byte[] res = new byte[sb.length()];
	    for (int i = 0; i < sb.length(); ++i)
	    {
		res[i] = (byte) sb.charAt(i);
	    }

	    String jsonString;
	    if ((jsonString = parseResponse(res)) == null)
	    {
		return -1;
	    }

	    json = new JSONObject(jsonString);
	    session.userId = json.getString("result");
	    if (session.userId == null)
		return -1;

	    errcode = Integer.valueOf(session.userId);
	    if (RESULT_SUCCEED == errcode)
	    {
		session.email = json.getString("key");
		session.password = json.getString("user_id");
		session.ticket = json.getString("region_domain");
		updateDomains(session.ticket);
		if (pendingUser == null)
		    pendingUser = new UserInfo();
		else
		    pendingUser = anonymousUser();

		pendingUser.password = passwd;
		pendingUser.account = userName;
		pendingUser.userId = session.password;
		pendingUser.dbName = dbPrefix + "USER" + pendingUser.userId
			+ ".db";
		pendingUser.maxauth = json.getString("maxauth");
		pendingUser.domain = json.getString("region_domain");
		pendingUser.hashKey = json.getString("key");
		pendingUser.deviceId = deviceId;
		os.close();
		if (pendingUser.maxauth.equals(""))
		    return -1;
	    }
	    else
	    {
		return errcode;
	    }
	}
	catch (FileNotFoundException e)
	{
	    Logger.error("MxAccount", "url=" + loginUrl);
	    e.printStackTrace();
	    errcode = -1;
	}
	catch (Exception e)
	{
	    Logger.error("MxAccount", "url=" + loginUrl);
	    e.printStackTrace();
	    errcode = -1;
	}

	return errcode;
    }

    /**
     * Same migration and version rules as loadUsers, but for a single user stored under
     * auto_login. Every failure returns a fresh anonymous user rather than null, including a
     * stored record without a user id or account.
     */
    private UserInfo loadAutoLoginUser()
    {
	File f = new File(baseDir + "auto.dat");
	if (f.exists())
	{
	    try
	    {
		FileInputStream fis = context.openFileInput("auto.dat");
		InputStreamReader isr = new InputStreamReader(fis);
		if (fis.available() != 0)
		{
		    char[] inputBuffer = new char[fis.available()];
		    isr.read(inputBuffer);
		    isr.close();
		    writePrefs("user_prefs", "auto_login", new String(
			    inputBuffer));
		    f.delete();
		}
	    }
	    catch (FileNotFoundException e)
	    {
		e.printStackTrace();
	    }
	    catch (IOException e1)
	    {
		e1.printStackTrace();
	    }
	}

	UserInfo result;
	JSONObject obj;
	try
	{
	    String content = readPrefs("user_prefs", "auto_login");
	    if (content == null)
	    {
		return anonymousUser();
	    }

	    String versionStr = content.substring(0, 1);
	    int version = 0;
	    try
	    {
		version = Integer.valueOf(versionStr);
	    }
	    catch (NumberFormatException e)
	    {
		version = 0;
	    }

	    // data without a version digit is parsed as it is
	    if (version != 0)
	    {
		if (version > 0)
		{
		    String element = content.substring(1, content.length());
		    try
		    {
			String scrambleString = unscrambleData(element);
			content = scrambleString;
		    }
		    catch (Throwable t)
		    {
			return anonymousUser();
		    }
		}
		else
		{
		    content = null;
		}
	    }

	    Logger.debug("MxAccount", "getAutoLoginUser version = " + version
		    + " auto.dat = " + content);
	    if (content != null && content.length() > 0)
	    {
		obj = new JSONObject(content);
	    }
	    else
	    {
		return anonymousUser();
	    }
	    result = parseUser(obj, version);
	    if ((result == null) || result.userId == null
		    || TextUtils.isEmpty(result.userId) || result.account == null
		    || TextUtils.isEmpty(result.account))
	    {
		return anonymousUser();
	    }
	}
	catch (JSONException e)
	{
	    e.printStackTrace();
	    result = anonymousUser();
	}
	return result;
    }

    /**
     * Builds a new object on each call, so callers can change the result without touching other
     * users.
     */
    private static UserInfo anonymousUser()
    {
	UserInfo anonUser = new UserInfo();
	anonUser.account = "anonymous";
	anonUser.dbName = dbName;
	return anonUser;
    }

    /**
     * Only the account name decides; the user id and other fields are not checked.
     */
    private static boolean isAnonymous(UserInfo user)
    {
	return user.account.equals("anonymous");
    }

    // POST avatar图片服务器，并得到返回的avatar网上链接
    public static String uploadAvatar(String path)
    {
	String userId = session.password;
	String app = DeviceInfo.appName;
	String version = String.valueOf(DeviceInfo.versionCode);
	String deviceId = DeviceInfo.getInstance().getDeviceGuid();
	return postAvatar(path, userId, app, deviceId);
    }

    /**
     * Sends the file content behind a PNG base64 data-URL prefix. If signing fails the key field
     * is left out and the request is still sent. Returns avatar_link from the reply, or the raw
     * reply when it is not JSON with that field.
     */
    private static String postAvatar(String path, String userId, String app,
	    String deviceId)
    {
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("app", app));
	String avatar_file = IoHttpUtils.readFile(path);
	avatar_file = "data:image/png;base64," + avatar_file;
	params.add(new BasicNameValuePair("avatar_file", avatar_file));
	params.add(new BasicNameValuePair("device", deviceId));
	params.add(new BasicNameValuePair("uid", userId));
	try
	{
	    String key = createSignedKey();
	    params.add(new BasicNameValuePair("key", key));
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
	String result = IoHttpUtils.postForm(avatarUploadUrl, params);
	try
	{
	    JSONObject obj = new JSONObject(result);
	    String avator_link = obj.getString("avatar_link");
	    return avator_link;
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    return result;
	}
    }

    /**
     * Signs a JSON made of the numeric user id, the session hash key, the app and the device GUID
     * by AES-encrypting it and then Codec-encoding it. Integer.valueOf throws when
     * session.password is null or not numeric; both callers catch that and send no key.
     */
    private static String createSignedKey() throws InvalidKeyException,
	    NoSuchAlgorithmException, BadPaddingException,
	    IllegalBlockSizeException, NoSuchPaddingException, JSONException
    {
	JSONObject json = new JSONObject();
	json.put("user_id", Integer.valueOf(session.password));
	json.put("hashkey", session.email);
	json.put("app", DeviceInfo.appName);
	json.put("device", DeviceInfo.getInstance().getDeviceGuid());
	byte[] result = AesCrypto.encrypt(json.toString(), "AES_KEY_PLACEHLD");
	byte[] res = Codec.encode(result);
	String key = new String(res);
	return key;
    }

    public static String modifyAvatar(String url)
    {
	String userId = session.password;
	String app = DeviceInfo.appName;
	String version = String.valueOf(DeviceInfo.versionCode);
	String deviceId = DeviceInfo.getInstance().getDeviceGuid();
	return modifyAvatarRequest(url, userId, app, deviceId);
    }

    /**
     * Builds the same signed form as postAvatar plus the new link. Returns the reply's "code"
     * field, or the raw reply when that cannot be read.
     */
    private static String modifyAvatarRequest(String url, String userId,
	    String app, String deviceId)
    {
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("app", app));
	params.add(new BasicNameValuePair("device", deviceId));
	params.add(new BasicNameValuePair("uid", userId));
	try
	{
	    String key = createSignedKey();
	    params.add(new BasicNameValuePair("key", key));
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
	params.add(new BasicNameValuePair("avatar_link", url));
	String result = IoHttpUtils.postForm(modifyUrl, params);

	Logger.error("MxAccount", "modifyAvator=" + result + ",id=" + userId);
	try
	{
	    JSONObject obj = new JSONObject(result);
	    String code = obj.getString("code");
	    return code;
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    return result;
	}
    }

    public static boolean isAnonymousUser()
    {
	if (isAnonymous(currentUser))
	    return true;
	else
	    return false;
    }

    /**
     * Downloads the image, decodes it, and writes it to currentUser's avatar path. An empty URL, a
     * network error or an undecodable image returns WARNING_UPLOAD_AVATAR_FAILED; once the bitmap
     * is decoded, the result is WARNING_UPLOAD_AVATAR_SUCCEED.
     */
    static int saveAvatar(String dstUrl)
    {
	if (null != dstUrl && dstUrl.length() > 0)
	{
	    try
	    {
		URL url = new URL(dstUrl);
		URLConnection conn = url.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();

		Bitmap bmp = null;
		try
		{
		    bmp = BitmapFactory.decodeStream(is);
		    is.close();

		    if (null == bmp)
			return WARNING_UPLOAD_AVATAR_FAILED;
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		    return WARNING_UPLOAD_AVATAR_FAILED;
		}

		try
		{
		    File file = new File(avatarDir);

		    if (!file.exists())
			file.mkdirs();

		    // write into the folder
		    String imgUrlSuffix = ".png";
		    try
		    {
			// The format comes from currentUser.avatarUrl, not dstUrl: "a/b.jpg" gives ".jpg" and
			// JPEG. A URL with no dot makes lastIndexOf return -1, the substring throw, and PNG be
			// used.
			imgUrlSuffix = currentUser.avatarUrl.substring(
				currentUser.avatarUrl.lastIndexOf("."),
				currentUser.avatarUrl.length());
		    }
		    catch (Exception ex)
		    {
			ex.printStackTrace();
			imgUrlSuffix = ".png";
		    }
		    String path = currentUser.getAvatarPath();
		    Logger.info("avatarPaht", path);
		    File avatar = new File(path);
		    if (avatar.exists())
			avatar.delete();

		    avatar.createNewFile();

		    FileOutputStream output = null;
		    try
		    {
			output = new FileOutputStream(avatar);
		    }
		    catch (FileNotFoundException e)
		    {
			e.printStackTrace();
		    }

		    // The comparison is case-sensitive, so ".JPG" is saved as PNG.
		    if (imgUrlSuffix.equals(".jpg")
			    || imgUrlSuffix.equals(".jpeg"))
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		    else
			bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

		    try
		    {
			output.flush();
		    }
		    catch (IOException e)
		    {
			e.printStackTrace();
		    }
		    try
		    {
			output.close();
		    }
		    catch (IOException e)
		    {
			e.printStackTrace();
		    }
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		    return WARNING_UPLOAD_AVATAR_SUCCEED;
		}
		return WARNING_UPLOAD_AVATAR_SUCCEED;
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}
	return WARNING_UPLOAD_AVATAR_FAILED;
    }

    /**
     * A null or empty algorithm means MD5, and an unknown one returns null. Each byte becomes two
     * hex digits; 0x0A gives "a", which is padded to "0a".
     */
    private static String hexDigest(byte[] data, String algorithm)
    {
	byte[] hash;
	String result = "";
	int i;

	try
	{
	    if (algorithm == null || algorithm.equals(""))
		algorithm = "MD5";

	    MessageDigest md = MessageDigest.getInstance(algorithm);
	    md.update(data);
	    hash = md.digest();
	    String hex;
	    for (i = 0; i < hash.length; ++i)
	    {
		hex = Integer.toHexString(hash[i] & 0xFF);
		if (hex.length() == 1)
		{
		    result += "0";
		}
		result += hex;
	    }
	}
	catch (NoSuchAlgorithmException e)
	{
	    result = null;
	}

	return result;
    }

    /**
     * Writes the whole userList with version prefix "1" in the encoded form that loadUsers reads
     * back.
     */
    static void saveLoginState(AccountManager am)
    {
	am.writePrefs("user_prefs", "user_data", "1"
		+ encodeData(am.buildUsersJson()));

    }

    final void writePrefs(String prefsName, String key, String value)
    {
	SharedPreferences prefs = context.getSharedPreferences(prefsName,
		android.app.Activity.MODE_PRIVATE);
	Editor edit = prefs.edit();
	edit.putString(key, value);
	// commit writes synchronously, so the value is on disk when this returns.
	edit.commit();
    }

    final String buildUsersJson()
    {
	try
	{
	    JSONObject obj = new JSONObject();
	    JSONArray list = new JSONArray();
	    for (int i = 0; i < userList.size(); ++i)
	    {
		JSONArray element = new JSONArray();
		JSONObject user = userToJson(userList.get(i));
		element.put(user);
		list.put(element);
	    }
	    obj.put("users", list);
	    return obj.toString();
	}
	catch (JSONException e)
	{
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Codec-encodes the text, reverses it, then swaps its quarters; unscrambleData undoes these
     * steps in the opposite order.
     */
    static String encodeData(String in)
    {
	String out1 = new String(Codec.encode(in.getBytes()));
	StringBuffer e = new StringBuffer(out1);
	e.reverse();
	String out2 = scrambleData(new String(e));
	return out2;
    }

    /**
     * Cuts the text into four equal quarters plus a remainder of up to three characters and puts
     * the quarters in table order. For "ABCDEFGHI" the quarters are AB, CD, EF, GH with remainder
     * I, and the output is "EFGHCDABI".
     */
    private static String scrambleData(String strInput)
    {
	int[] scrambleTable =
	{ 2, 3, 1, 0, };
	String strOutput = "";
	int iStrLen = strInput.length();
	int iMoveStep = iStrLen / 4;
	int iRemainder = iStrLen % 4;
	String strScramble = strInput.substring(0, strInput.length()
		- iRemainder);
	String strRemainder = strInput.substring(strInput.length() - iRemainder,
		strInput.length());
	for (int iPos = 0; iPos < scrambleTable.length; iPos++)
	{
	    int iBeginIndex = scrambleTable[iPos] * iMoveStep;
	    int iEndIndex = (scrambleTable[iPos] + 1) * iMoveStep;
	    strOutput += strScramble.substring(iBeginIndex, iEndIndex);
	}
	strOutput += strRemainder;
	return strOutput;
    }

    /**
     * Applies the inverse quarter order, then reverses and Codec-decodes. "EFGHCDABI" gives back
     * the quarters AB, CD, EF, GH and the remainder I, so the result is "ABCDEFGHI".
     */
    private static String unscrambleData(String strInput)
    {
	int[] unscrambleTable =
	{ 3, 2, 0, 1, };
	String strOutput = "";
	int iStrLen = strInput.length();
	int iMoveStep = iStrLen / 4;
	int iRemainder = iStrLen % 4;
	String strScramble = strInput.substring(0, strInput.length()
		- iRemainder);
	String strRemainder = strInput.substring(strInput.length() - iRemainder,
		strInput.length());
	for (int iPos = 0; iPos < unscrambleTable.length; iPos++)
	{
	    int iBeginIndex = unscrambleTable[iPos] * iMoveStep;
	    int iEndIndex = (unscrambleTable[iPos] + 1) * iMoveStep;
	    strOutput += strScramble.substring(iBeginIndex, iEndIndex);
	}
	strOutput += strRemainder;
	StringBuffer a = new StringBuffer(strOutput);
	a.reverse();
	byte[] result = Codec.decode(new String(a));
	return new String(result);
    }

    /**
     * The keys must match those parseUser reads, including "Domian", or saved users fail to load.
     */
    private static JSONObject userToJson(UserInfo user) throws JSONException
    {
	JSONObject obj = new JSONObject();
	obj.put("UserID", user.userId);
	obj.put("Account", user.account);
	obj.put("Password", user.password);
	obj.put("AvatarURL", user.avatarUrl);
	obj.put("dbname", user.dbName);
	obj.put("Maxauth", user.maxauth);
	obj.put("UpdateTime", user.updateTime);
	obj.put("Nickname", user.nickname);
	obj.put("Point", user.point);
	obj.put("Grade", user.grade);
	obj.put("OnlineTime", user.onlineTime);
	obj.put("DeviceId", user.deviceId);
	obj.put("HashKey", user.hashKey);
	obj.put("Domian", user.domain);
	obj.put("sns_id", user.snsId);
	obj.put("sns_type", user.snsType);
	obj.put("sns_key", user.snsKey);

	return obj;
    }

    /**
     * Stores the given user under auto_login in the version-1 encoded form; a JSON error leaves
     * the old value in place.
     */
    private void saveAutoLogin(UserInfo anonymousUser)
    {
	try
	{
	    writePrefs("user_prefs", "auto_login", "1"
		    + encodeData(userToJson(anonymousUser).toString()));
	}
	catch (JSONException e)
	{
	    e.printStackTrace();
	}
    }

    /**
     * Matches by user id and skips entries whose id is null.
     */
    private boolean hasUser(String userId)
    {
	for (int i = 0; i < userList.size(); ++i)
	{
	    if (null != userList.get(i).userId
		    && userList.get(i).userId.equals(userId))
		return true;
	}
	return false;
    }

    /**
     * Returns the stored domain of the first remembered user with this account, or null so the
     * caller falls back to the language default.
     */
    private String getRegionDomain(String account)
    {
	for (int i = 0; i < userList.size(); ++i)
	{
	    if (null != userList.get(i).account
		    && userList.get(i).account.equals(account))
		return (userList.get(i)).domain;
	}
	return null;
    }

    public final String getPassword(String account)
    {
	for (int i = 0; i < userList.size(); ++i)
	{
	    if (null != account
		    && null != (userList.get(i)).account
		    && (userList.get(i)).account.equals(account)
		    && null != (userList.get(i)).password)
		return (userList.get(i)).password;
	}
	return null;
    }

    public final String[] getAccounts()
    {
	String[] id = new String[userList.size()];
	for (int i = 0; i < userList.size(); ++i)
	    id[i] = (userList.get(i)).account;
	return id;
    }

    /**
     * Removes only the first match from the in-memory list; the stored list changes only when
     * saveLoginState runs again.
     */
    public final void removeCurrentUser()
    {
	for (int i = 0; i < userList.size(); ++i)
	{
	    if (currentUser.userId.equals((userList.get(i)).userId))
	    {
		userList.remove(i);
		break;
	    }
	}
    }

    /**
     * The receivers must use the same action and extra key; without a context, fixed fallback
     * names are used.
     */
    public final String getAccountChangeAction()
    {
	if (null != context)
	    return context.getPackageName() + ".ACOUNT_CHANGE";
	else
	    return "com.mx.melberio.change";
    }

    public final String getDbNameKey()
    {
	if (null != context)
	    return context.getPackageName() + ".user_db_name";
	else
	    return "com.mx.melberio.user_db_name";
    }

    /**
     * Needs the context from init2. The user id extra is read from currentUser at call time, not
     * from the user the database belongs to.
     */
    final void broadcastDbChange(String dbName)
    {
	Logger.info("Database Change", dbName);
	Intent intent = new Intent(getAccountChangeAction());
	intent.putExtra(getDbNameKey(), dbName);
	intent.putExtra("userid", currentUser.userId);
	context.sendBroadcast(intent);
    }

    /**
     * Needs a finished successful login, because the numeric user id and key come from session and
     * the results go into pendingUser. Returns RESULT_SUCCEED, ERROR_REQUEST_FAILED on I/O errors,
     * or -1 for an empty or unreadable reply or a JSON error.
     */
    final int queryUserInfo()
    {
	try
	{
	    URL url = new URL(profileUrl);
	    Logger.info("MxAccount", "开始查询用户信息" + url.toString());
	    new HttpHelper();
	    HttpURLConnection conn = HttpHelper.openConnection(url);
	    Logger.info("MxAccount", "连接查询用户信息URL" + url.toString());
	    conn.setConnectTimeout(30 * 1000);
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);
	    conn.setRequestMethod("POST");
	    conn.setRequestProperty("Connection", "Keep-Alive");
	    conn.setRequestProperty("Content-Type",
		    "application/x-www-form-urlencoded");
	    conn.setRequestProperty("Charset", "UTF-8");

	    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
	    JSONObject json = new JSONObject();
	    json.put("user_id", Integer.valueOf(session.password));
	    json.put("key", session.email);
	    json.put("app", DeviceInfo.appName);
	    json.put("device", DeviceInfo.getInstance().getDeviceGuid());
	    String jsonString = json.toString();
	    // The JSON is encrypted with its ENC:1 header, Codec-encoded and then URL-encoded as the
	    // form field "data".
	    byte[] result = encrypt(jsonString);

	    byte[] result2 = Codec.encode(result);
	    os.write(("data=" + URLEncoder.encode(new String(result2)))
		    .getBytes());
	    os.flush();
	    os.close();

	    InputStream is = conn.getInputStream();

	    StringBuffer sb = new StringBuffer();
	    int ch;
	    while ((ch = is.read()) != -1)
	    {
		sb.append((char) ch);
	    }
	    is.close();
	    if (0 == sb.length())
		return -1;
	    byte[] res = new byte[sb.length()];
	    for (int i = 0; i < sb.length(); ++i)
	    {
		res[i] = (byte) sb.charAt(i);
	    }

	    jsonString = parseResponse(res);
	    if (jsonString == null)
		return -1;

	    Logger.error("MxAccount",
		    "received result from query user info server : "
			    + jsonString);
	    json = new JSONObject(jsonString);
	    pendingUser.nickname = json.getString("Nickname");
	    pendingUser.updateTime = json.getString("UpdateTime");
	    pendingUser.avatarUrl = json.getString("AvatarURL");
	    pendingUser.point = json.getString("Point");
	    pendingUser.grade = json.getString("Grade");
	    pendingUser.onlineTime = json.getString("OnlineTime");

	    // A user already in the list is not added again and its stored record is not updated.
	    if (!hasUser(pendingUser.userId))
		userList.add(pendingUser);

	    // The timer that scheduleOnline needs is created here, and only while currentUser is not
	    // anonymous.
	    if (!isAnonymous(currentUser))
	    {
		if (timer == null)
		    timer = new Timer(false);

		// 创建网络变化监听器
		if (null == heartbeatTask)
		    heartbeatTask = new ConnectivityListener();
		else
		    heartbeatTask.registerListener();
	    }

	    return RESULT_SUCCEED;
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	    return ERROR_REQUEST_FAILED;
	}
	catch (JSONException e)
	{
	    e.printStackTrace();
	}
	return -1;
    }

    public final void cancelLogin()
    {
	if (null != loginTask)
	    loginTask.cancel(true);
    }

    public static boolean isLoggedIn()
    {
	return loggedIn;
    }

    public static String getHashKey()
    {
	return currentUser.hashKey;
    }

    public static String getUserId()
    {
	return currentUser.userId;
    }

    public static String getMaxauth()
    {
	return currentUser.maxauth;
    }

    public static String getDomain()
    {
	return currentUser.domain;
    }

    /**
     * Builds the ENC:1 header, a blank line, then the AES bytes; the header is ASCII, so its char
     * length equals its byte length. Returns null if encryption throws.
     */
    private static byte[] encrypt(String plain)
    {
	String flag = "ENC:";
	String version = "1";
	String separator = "\r\n\r\n";
	String header;
	byte[] result = null;

	header = flag + version + separator;
	try
	{
	    new StringBuilder(header).append(
		    new String(AesCrypto.encrypt(plain, "AES_KEY_PLACEHLD"))).toString();
	    byte[] input = AesCrypto.encrypt(plain, "AES_KEY_PLACEHLD");
	    result = new byte[header.length() + input.length];

	    for (int i = 0; i < header.length(); ++i)
		result[i] = header.getBytes()[i];
	    for (int i = 0; i < input.length; ++i)
		result[header.length() + i] = input[i];
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
	return result;
    }

    /**
     * The character just before the first blank line is the flag: "0" returns the body as text,
     * "1" AES-decrypts the body bytes, and anything else or a missing separator returns null. For
     * "ENC:0\r\n\r\n{}" the separator is at 5, the flag "0" is at 4, and the body starts at 9.
     */
    private static String parseResponse(byte[] response)
    {
	String separator = "\r\n\r\n";
	String responseString = new String(response);
	int index = responseString.indexOf(separator);
	if (-1 != index)
	{
	    String flag = responseString.substring(index - 1, index);
	    String responseText = responseString.substring(index + 4,
		    responseString.length());
	    byte[] input = new byte[response.length - index - 4];
	    for (int i = 0; i < input.length; ++i)
		input[i] = response[index + 4 + i];

	    // flag为0表示数据未加密
	    if ("0".equals(flag))
	    {
		return responseText;
	    }
	    // flag为1表示数据已加密
	    else if ("1".equals(flag))
	    {
		try
		{
		    String output = AesCrypto.decrypt(input, "AES_KEY_PLACEHLD");
		    return output;
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		    return null;
		}
	    }
	    // flag不是0或1
	    else
	    {
		return null;
	    }
	}
	else
	{
	    return null;
	}
    }

    /**
     * On success, swaps in pendingUser only when its user id differs, and broadcasts its database.
     * Codes 102 and 103 clear the session and blank currentUser's fields in place, so anyone
     * holding that object sees it become anonymous. Any other code leaves the state as it is.
     */
    static void handleLoginResult(AccountManager manager, int result)
    {
	if (1 == result)
	{
	    loggedIn = true;
	    if (!pendingUser.userId.equals(currentUser.userId))
	    {
		currentUser = pendingUser;
		manager.broadcastDbChange(currentUser.dbName);
	    }
	}
	else if (107 != result && (102 == result || 103 == result))
	{
	    session.clear();
	    if (!isAnonymous(currentUser))
	    {
		currentUser.userId = "";
		currentUser.account = "anonymous";
		currentUser.password = "";
		currentUser.dbName = "";
		currentUser.nickname = "";
		currentUser.maxauth = "";
		currentUser.avatarUrl = "";
		currentUser.updateTime = "";
		currentUser.point = "";
		currentUser.grade = "";
		currentUser.onlineTime = "";
		currentUser.deviceId = "";
		currentUser.hashKey = "";
		currentUser.domain = "";
		currentUser.snsId = "";
		currentUser.snsType = "";
		currentUser.snsKey = "";
	    }
	}
    }

    /**
     * Runs only while loggingIn is false. On success it makes pendingUser current and sets its
     * MAXAUTH cookie on both regional domains with a max-age of 31104000 seconds (360 days). The
     * current user is saved for auto-login even when the login failed.
     */
    static void applyLoginResult(AccountManager manager, int result)
    {
	if (!loggingIn)
	{
	    if (1 == result)
	    {
		currentUser = pendingUser;
		getInstance();
		String maxauth = currentUser.maxauth;
		String cnCookie = "MAXAUTH=" + maxauth
			+ "; max-age=31104000; domain=.browser-cn.example;";
		CookieManager.getInstance().setCookie("http://browser-cn.example",
			cnCookie);
		String comCookie = "MAXAUTH=" + maxauth
			+ "; domain=.browser-com.example;max-age=31104000";
		CookieManager.getInstance().setCookie("http://browser-com.example",
			comCookie);
	    }
	    manager.saveAutoLogin(currentUser);
	}
    }

    // online time statistics related
    final void scheduleOnline(long elapsed)
    {
	onlineTask = new PeriodicOnlineTimeTask(this);
	timer.schedule(onlineTask, elapsed);
    }

    protected static String getOnlineUrl()
    {
	return onlineUrl;
    }

    /**
     * Posts plain JSON and returns -1 without sending anything when no user id is in session. A
     * reply for another user id returns 0 if pendingUser matches currentUser and -1 otherwise. On
     * success the server's minute interval becomes the report interval; "5" gives 300000 ms.
     */
    protected static int reportOnlineTime(URL url)
    {
	HttpURLConnection conn = null;
	DataOutputStream os = null;
	InputStream is = null;
	try
	{
	    new HttpHelper();
	    conn = HttpHelper.openConnection(url);
	    conn.setConnectTimeout(20 * 1000);
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);
	    conn.setRequestMethod("POST");
	    conn.setRequestProperty("Connection", "Keep-Alive");
	    conn.setRequestProperty("Content-Type", "application/jason");
	    conn.setRequestProperty("Charset", "UTF-8");

	    os = new DataOutputStream(conn.getOutputStream());
	    JSONObject json = new JSONObject();
	    if (null != session.password)
	    {
		json.put("user_id", Integer.valueOf(session.password));
		json.put("key", session.email);
		json.put("app", DeviceInfo.appName);
		json.put("ver", String.valueOf(DeviceInfo.versionCode));
		json.put("device", DeviceInfo.getInstance().getDeviceGuid());
		json.put("status", OnlineTimeTask.onlineState);
	    }
	    else
		return -1;

	    String jsonString = json.toString();
	    os.write(jsonString.getBytes());
	    os.flush();
	    os.close();
	    is = conn.getInputStream();

	    StringBuffer sb = new StringBuffer();
	    int ch;
	    while ((ch = is.read()) != -1)
	    {
		sb.append((char) ch);
	    }
	    is.close();

	    if (0 == sb.length())
		return -1;
	    byte[] res = new byte[sb.length()];
	    for (int i = 0; i < sb.length(); ++i)
	    {
		res[i] = (byte) sb.charAt(i);
	    }

	    jsonString = new String(res);
	    Logger.error("MxAccount",
		    "received result from online time statistics server : "
			    + jsonString);

	    json = new JSONObject(jsonString);
	    String currentUserId = json.getString("user_id");
	    if (!currentUser.userId.equals(currentUserId))
	    {
		if (pendingUser.userId.equals(currentUser.userId))
		    return 0;
		else
		    return -1;
	    }
	    int errcode = Integer.valueOf(json.getString("result"));
	    if (RESULT_SUCCEED == errcode)
	    {
		OnlineTimeTask.intervalMillis = Integer.valueOf(json
			.getString("time_interval")) * 60 * 1000;
		return RESULT_SUCCEED;
	    }
	    else
	    {
		return errcode;
	    }
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	    return ERROR_REQUEST_FAILED;
	}
	catch (JSONException e)
	{
	    e.printStackTrace();
	}
	return -1;
    }

}
