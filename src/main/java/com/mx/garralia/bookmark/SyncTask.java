/*
 * Runs one bookmark sync against the account's bookmark server as a background task, choosing from
 * the version numbers whether to download, upload, import or do nothing. doInBackground fills the
 * shared FavoritesSync fields (user id, hash key, device id, local version) and posts to /v1/ver
 * to learn the server version. download and upload each make a pre-request that returns a session
 * id, then a second request that carries the compressed favorites file. Files pass through the
 * sync directory as favorites.xml and its deflated copy favorites.zip. Each stage reports through
 * sendProgress codes that match SyncHandler's arg1 cases, and finished runs report 105, 102 or
 * 108.
 */
package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.mx.melberio.AccountManager;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxAsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Stack;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no state of its own; inputs and results live in the FavoritesSync passed in, which
 * SyncHandler also reads.
 */
final class SyncTask extends MxAsyncTask {

    private FavoritesSync sync;

    SyncTask(FavoritesSync input, Handler handler) {
        // 8388631 is the same what value that SyncHandler switches on.
        super(handler, 8388631);
        sync = input;
    }

    @Override
    protected final void doInBackground() {
        try {
            // User id, hash key and device id are cached on FavoritesSync so download and upload
            // can build their URLs and request bodies from them.
            sync.uidParam = AccountManager.getInstance().getCurrentUser().userId;
            sync.keyParam = AccountManager.getInstance().getHashKey();
            sync.deviceParam = AccountManager.getInstance().getCurrentUser().deviceId;
            // Versions are kept per user in a preferences file named "version" plus the user id,
            // and a user with nothing stored counts as version 0.
            sync.prefs = sync.context.getSharedPreferences("version" +
                                                                     sync.uidParam, 0);
            sync.versionParam =
                    sync.prefs.getString("version", "0");
            Log.v("BookmarkSync", "uid:" + sync.uidParam + " device:" + sync.deviceParam + " " +
                    "version:" + sync.versionParam);
            JSONObject os = new JSONObject();
            os.put("app", "mxa");
            os.put("device", sync.deviceParam);
            URL url = new URL(AccountManager.getInstance().getBookmarkUrl() +
                    "/v1/ver/" + sync.uidParam);
            // The /v1/ver reply must be JSON with a string "version"; a missing key or a non-JSON
            // reply throws, and the catch below reports failure.
            JSONObject jos = new JSONObject(FavoritesSync.post(url,
                    os.toString().getBytes()));
            sync.versionGetParam = jos.getString("version");
            Log.v("BookmarkSync", "versionget:" + sync.versionGetParam
                    + ";version = " + sync.versionParam);
            // Example of the choice: server 5 against local 3 downloads; server 0 and local 0
            // imports the device bookmarks; equal versions with the "sync" flag false report 102;
            // anything else uploads, such as local 4 against server 3, or equal versions with the
            // flag true or unset. Non-numeric versions make parseInt throw into the catch.
            if (Integer.parseInt(sync.versionGetParam) > Integer.parseInt(sync
                    .versionParam)) {
                sendProgress(107);
                download();
            }
            else if (Integer.parseInt(sync.versionGetParam) == 0 && Integer.parseInt
                    (sync.versionParam) == 0) {
                // nothing synced on either side yet: import the local bookmarks
                BookmarkImporter.getInstance(sync.context).importBookmarks();
                // Storing version 1 means the next run sees local 1 against server 0 and takes the
                // upload branch, which sends the local tree.
                sync.prefs.edit().putString("version", "1").commit();
                BrowserPreferences.getInstance().putBoolean("sync", true);
                // 104 dismisses the dialog before 105 records success; download and upload end
                // with the same pair.
                sendProgress(104);
                sendProgress(105);
            }
            else if (Integer.parseInt(sync.versionGetParam) == Integer.parseInt
                    (sync.versionParam) && !BrowserPreferences.getInstance().getBoolean("sync", true)) {
                Log.i("BookmarkSync", "no sync");
                // Only 102 is sent here, and SyncHandler's 102 case dismisses the dialog itself.
                sendProgress(102);
            }
            else {
                sendProgress(106);
                upload();
            }
        }
        catch (Exception e) {
            // This catch covers failures outside download and upload, such as the version request
            // or the import; download and upload catch their own exceptions.
            sendProgress(104);
            sendProgress(108);
            e.printStackTrace();
        }
    }

    /**
     * Replaces the bookmark table with the server's tree. It posts to /v1/pre_dl for a session id,
     * fetches the compressed file from /v1/dl_blk into favorites.zip, inflates that into
     * favorites.xml, and parses the XML into rows that are bulk-inserted through the browser
     * provider. The local version becomes the server version only after all of this succeeds; any
     * exception sends 104 and 108.
     */
    private void download() {
        try {
            JSONObject params = new JSONObject();
            params.put("app", "mxa");
            params.put("device", sync.deviceParam);
            params.put("hash_key", sync.keyParam);
            URL url = new URL(AccountManager.getInstance().getBookmarkUrl() + "/v1/pre_dl/" + sync
                    .uidParam);
            String s = FavoritesSync.post(url, params.toString().getBytes());
            JSONObject rst = new JSONObject(s);
            String session_id = rst.getString("session_id");
            Log.v("BookmarkSync", "session_id:" + session_id);
            URL download = new URL(AccountManager.getInstance().getBookmarkUrl()
                    + "/v1/dl_blk/" + sync.uidParam + "/" + session_id);
            HttpURLConnection conn;
            // When BackgroundPainter.usesProxy() is true, the request goes through a fixed HTTP
            // proxy on port 80; upload follows the same rule.
            if (BackgroundPainter.usesProxy()) {
                conn = (HttpURLConnection) download.openConnection(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172",
                                80)));
            }
            else {
                conn = (HttpURLConnection) download.openConnection();
            }
            conn.connect();
            Log.v("BookmarkSync", "" + conn.getHeaderFields());
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(new File(FavoritesSync.getSyncDir(),
                    "favorites.zip"));
            byte[] data = new byte[1024];
            int len;
            // Copies the response in 1 KB chunks until read returns -1, and both streams are
            // closed before the file is reopened for inflating.
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
            }
            is.close();
            os.close();
            Log.v("BookmarkSync", "dl_blk success");
            FileInputStream fis = new FileInputStream(new File(FavoritesSync
                    .getSyncDir(), "favorites.zip"));
            // favorites.zip holds a zlib deflate stream, so InflaterInputStream, which matches the
            // DeflaterOutputStream used by upload, restores the XML.
            InflaterInputStream iis = new InflaterInputStream(fis);
            File f = new File(FavoritesSync.getSyncDir(), "favorites.xml");
            f.createNewFile();
            OutputStream outputStream = new FileOutputStream(f);
            byte[] buff = new byte[1024];
            int n;
            while ((n = iis.read(buff)) != -1) {
                outputStream.write(buff, 0, n);
            }
            outputStream.close();
            iis.close();
            Log.v("BookmarkSync", "unzip success");
            sendProgress(103);
            // Rows are buffered 100 at a time and flushed with bulkInsert; the array is reused, so
            // after a flush k restarts at 0 and the old slots are overwritten. For example, 250
            // rows go in as two batches of 100 and a final copy of 50.
            ContentValues[] value = new ContentValues[100];
            // for contentprovider
            Stack<Integer> stack = new Stack<Integer>();
            // Ids are assigned here rather than by the provider, so a child can name its parent's
            // id even when the parent sits unflushed in the same batch.
            sync.nextId = 1;
            int i = 0;
            boolean firstTimeToImport = BookmarkImporter.getInstance(sync.context).needsImport();
            // Every row in the bookmark table is deleted before any import runs and before the
            // server's tree is written.
            sync.context.getContentResolver().delete(
                    Uri.parse("content://com.mx.garralia.free.mx200000008316.browserprovider/bookmark"), null, null);
            if (firstTimeToImport) {
                Log.i("tag", "firstTimeToImport");
                BookmarkImporter.getInstance(sync.context).importBookmarks();
                // Downloaded ids continue after the imported row count; for example, a count of 12
                // makes the first downloaded row's id 13.
                sync.nextId = (int) BookmarkDao.countBookmarks() + 1;
            }
            FileInputStream fileinputstream = new FileInputStream(new File(FavoritesSync.getSyncDir(),
                    "favorites.xml"));
            XmlPullParser xmlpullparser = XmlPullParserFactory.newInstance().newPullParser();
            xmlpullparser.setInput(fileinputstream, "utf-8");
            int k = 0;
            // k is the fill count of value; j is the level of the next row, 1 at the top and one
            // more inside each kept folder; m is nonzero only between <favorites> and
            // </favorites>; and i counts open folders that are being skipped.
            int j = 1;
            int m = 0;
            // Event codes follow XmlPullParser: 1 (END_DOCUMENT) ends the loop, 2 (START_TAG) and
            // 3 (END_TAG) are handled, and text and other events are ignored.
            for (int l = xmlpullparser.getEventType(); l != 1; l = xmlpullparser.next()) {
                switch (l) {
                    case 2: // '\002'
                        if ("favorites".equals(xmlpullparser.getName())) {
                            m = 1;
                        }
                        else if (m != 0 && "f".equals(xmlpullparser.getName())) {
                            // folders marked with "r" are skipped together with everything inside them
                            if (xmlpullparser.getAttributeValue(null, "r") != null) {
                                // Example: a skipped folder holding one subfolder raises i to 1,
                                // then to 2 at the subfolder; the subfolder's end lowers it to 1
                                // and the outer end to 0. Entries seen while i is above 0 are
                                // dropped, and j and the stack stay untouched.
                                i++;
                            }
                            else if (i > 0) {
                                i++;
                            }
                            else {
                                // A kept folder becomes a type 1 row; its id is pushed so the rows
                                // inside it take it as parent, and j grows by one for them.
                                value[k] = new ContentValues();
                                value[k].put("_id", sync.nextId);
                                if (stack.empty()) {
                                    value[k].put("parent", 0);
                                }
                                else {
                                    value[k].put("parent", stack.peek());
                                }
                                // Titles and URLs undo the five XML entities by hand; "&amp;" is
                                // replaced first, so "&amp;lt;" comes out as "&lt;".
                                value[k].put("title",
                                             xmlpullparser.getAttributeValue(null, "t").replace
                                                     ("&amp;", "&").replace("&gt;", ">").replace("&lt;",
                                                                                                 "<")
                                                     .replace("&apos;", "'").replace("&quot;", "\""));
                                value[k].put("position", 0);
                                value[k].put("level", j);
                                // The optional "i" attribute fills src and "ct" fills last_modify;
                                // a missing value, or a ct that is the literal text "null", stores
                                // 0, while a non-numeric value throws and fails the whole
                                // download.
                                if (xmlpullparser.getAttributeValue(null, "i") != null) {
                                    value[k].put("src",
                                                 Integer.parseInt(xmlpullparser.getAttributeValue
                                                         (null, "i")));
                                }
                                else {
                                    value[k].put("src", 0);
                                }
                                value[k].put("type", 1);
                                if (xmlpullparser.getAttributeValue(null, "ct") != null && !"null"
                                        .equals(xmlpullparser.getAttributeValue(null, "ct"))) {
                                    value[k].put("last_modify",
                                                 Long.parseLong(xmlpullparser.getAttributeValue
                                                         (null, "ct")));
                                }
                                else {
                                    value[k].put("last_modify", 0);
                                }
                                stack.push(sync.nextId);
                                k++;
                                sync.nextId++;
                                j++;
                                // A full buffer of 100 rows is flushed before the next tag could
                                // write past the end of the array.
                                if (k == 100) {
                                    sync.context.getContentResolver().bulkInsert
                                            (Uri.parse("content://com.mx.garralia.free.mx200000008316.browserprovider/bookmark"),
                                             value);
                                    k = 0;
                                }
                            }
                        }
                        else if (m != 0 && "e".equals(xmlpullparser.getName()) &&
                                i == 0) {
                            // An e tag outside skipped folders becomes a type 0 row under the
                            // current folder at level j, and it pushes nothing and leaves j
                            // unchanged; a missing "t" or "u" attribute throws on replace.
                            value[k] = new ContentValues();
                            value[k].put("_id", sync.nextId);
                            if (stack.empty()) {
                                value[k].put("parent", 0);
                            }
                            else {
                                value[k].put("parent", stack.peek());
                            }
                            value[k].put("title", (xmlpullparser.getAttributeValue(null, "t")).replace
                                    ("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<")
                                                          .replace("&apos;", "'").replace("&quot;",
                                                                                          "\""));
                            value[k].put("url",
                                         (xmlpullparser.getAttributeValue(null, "u")).replace
                                                 ("&amp;", "&").replace("&gt;", ">")
                                                 .replace("&lt;", "<").replace("&apos;", "'")
                                                 .replace("&quot;", "\""));
                            value[k].put("position", 0);
                            value[k].put("level", j);
                            // The optional "v" attribute gives the visit count, defaulting to 0.
                            if (xmlpullparser.getAttributeValue(null, "v") != null) {
                                value[k].put("visits",
                                             Integer.parseInt(xmlpullparser.getAttributeValue(null,
                                                                                              "v")));
                            }
                            else {
                                value[k].put("visits", 0);
                            }
                            if (xmlpullparser.getAttributeValue(null, "i") != null) {
                                value[k].put("src",
                                             Integer.parseInt(xmlpullparser.getAttributeValue(null,
                                                                                              "i")));
                            }
                            else {
                                value[k].put("src", 0);
                            }
                            value[k].put("type", 0);
                            if (xmlpullparser.getAttributeValue(null, "ct") != null && !"null"
                                    .equals(xmlpullparser.getAttributeValue(null, "ct"))) {
                                value[k].put("last_modify",
                                             Long.parseLong(xmlpullparser.getAttributeValue(null,
                                                                                            "ct")));
                            }
                            else {
                                value[k].put("last_modify", 0);
                            }
                            k++;
                            sync.nextId++;
                            if (k == 100) {
                                sync.context.getContentResolver().bulkInsert(
                                        Uri.parse("content://com.mx.garralia.free.mx200000008316.browserprovider/bookmark"),
                                                                             value);
                                k = 0;
                            }
                        }
                        break;
                    case 3: // '\003'
                        // Closing a folder either ends one level of skipping or, for a kept
                        // folder, pops its id and lowers j, which restores parent and level for
                        // its following siblings.
                        if (m != 0 && "f".equals(xmlpullparser.getName())) {
                            if (i > 0) {
                                i--;
                            }
                            else {
                                j--;
                                stack.pop();
                            }
                        }
                        // After </favorites>, f and e tags are ignored until another <favorites>
                        // start tag sets m again.
                        if ("favorites".equals(xmlpullparser.getName())) {
                            m = 0;
                        }
                        break;
                }
            }

            Log.v("BookmarkSync", "inserted:" + k);
            // only the entries filled since the last batch are still pending
            sync.context.getContentResolver().bulkInsert(
                    Uri.parse("content://com.mx.garralia.free.mx200000008316.browserprovider/bookmark"),
                    Arrays.copyOf(value, k));
            // The server version is stored only after all rows are inserted, so a failed download
            // keeps the old version, and the next run sees server above local and downloads again.
            sync.prefs = sync.context.getSharedPreferences("version" +
                                                                     sync.uidParam, 0);
            Log.v("BookmarkSync",
                  sync.prefs.edit().putString("version", sync.versionGetParam).commit()
                          + ":" + sync.versionGetParam);
            sendProgress(104);
            sendProgress(105);
            // The flag ends false unless an import ran; in that case, a later run with equal
            // versions takes the upload branch and sends the imported bookmarks.
            BrowserPreferences.getInstance().putBoolean("sync", false||firstTimeToImport);
        }
        catch (Exception e) {
            Log.v("BookmarkSync", "dl error");
            e.printStackTrace();
            sendProgress(104);
            sendProgress(108);
        }
    }

    /**
     * Exports the local tree as XML and deflates it, then announces it to /v1/pre_up with its
     * digest and sizes to get a session id. It then POSTs the compressed bytes to /v1/up_blk, and
     * after reading a response it increases the stored local version by one.
     */
    private void upload() {
        try {
            sync.exportFile = new File(FavoritesSync.getSyncDir(), "favorites.xml");

            // write xml
            sync.writer = new FileWriter(sync.exportFile);
            sync.writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            // The root element carries the local version in v; b and fr are written as fixed
            // values.
            sync.writer.write(String.format("<m2fav v=\"%s\" b=\"1\" fr=\"\">\n",
                    sync.versionParam));
            sync.writer.write("<favorites>\n");
            // write the bookmark tree
            sync.exportFolder(0);
            sync.writer.write("</favorites>\n");
            sync.writer.write("</m2fav>\n");
            sync.writer.flush();
            sync.writer.close();
            // 101 switches the dialog to the compress-and-upload message once the XML file is
            // complete.
            sendProgress(101);
            // generate zip
            sync.exportFile = new File(FavoritesSync.getSyncDir(), "favorites.xml");
            OutputStream out = new FileOutputStream(new File(FavoritesSync.getSyncDir(),
                    "favorites.zip"));
            // dos.close() finishes the deflate stream and closes favorites.zip; without it, the
            // last compressed data would not reach the file before the upload reads it.
            DeflaterOutputStream dos = new DeflaterOutputStream(out);
            InputStream i = new FileInputStream(sync.exportFile);
            byte[] buf = new byte[1024];
            int n;
            while ((n = i.read(buf)) != -1) {
                dos.write(buf, 0, n);
            }
            dos.close();
            // calc md5
            StringBuffer content = new StringBuffer();
            // Reading byte by byte into chars and casting each back gives exactly the file's
            // bytes, since read() returns 0 to 255; for example, 0xC3 becomes char 195 and casts
            // back to byte 0xC3. Those raw bytes are what HashUtil.digest receives for file_key.
            i = new FileInputStream(sync.exportFile);
            int k;
            while ((k = i.read()) != -1) {
                content.append((char) k);
            }
            i.close();
            if (content.length() == 0) {
                Log.v("BookmarkSync", "b:null md5");
            }
            byte[] bytes = new byte[content.length()];
            for (int j = 0; j < content.length(); j++) {
                bytes[j] = (byte) content.charAt(j);
            }
            JSONObject os = new JSONObject();
            os.put("app", "mxa");
            os.put("device", sync.deviceParam);
            os.put("hash_key", sync.keyParam);
            os.put("file_key", HashUtil.digest(bytes));
            sync.exportFile = new File(FavoritesSync.getSyncDir(),
                    "favorites.xml");
            // zip_file_size and file_size are the on-disk lengths of favorites.zip and
            // favorites.xml, sent before the file body itself.
            os.put("zip_file_size", new File(FavoritesSync
                    .getSyncDir(), "favorites.zip").length());
            os.put("file_size", sync.exportFile.length());
            URL url = new URL(AccountManager.getInstance().getBookmarkUrl() + "/v1/pre_up/" +
                                      sync.uidParam);
            String s = FavoritesSync.post(url, os.toString().getBytes());
            JSONObject rst = new JSONObject(s);
            String session_id = rst.getString("session_id");
            Log.v("BookmarkSync", "session_id:" + session_id);
            url = new URL(AccountManager.getInstance().getBookmarkUrl() + "/v1/up_blk/" +
                                  sync.uidParam + "/" + session_id);
            // 20000 ms is used only as the connect timeout.
            final int TIME_OUT = 20000;
            final String CHARSET = "UTF-8";
            HttpURLConnection conn;
            if (BackgroundPainter.usesProxy()) {
                conn = (HttpURLConnection) url.openConnection(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172",
                                80)));
            }
            else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // 设置为POST情
            conn.setRequestMethod("POST");
            // The body is the deflate output from favorites.zip, sent under a text/xml content
            // type.
            conn.setRequestProperty("Content-Type", "text/xml");
            conn.setRequestProperty("Charset", CHARSET);
            OutputStream outputStream = conn.getOutputStream();
            DataOutputStream dataOutputstream = new DataOutputStream
                    (outputStream);
            File file = new File(FavoritesSync.getSyncDir(),
                    "favorites.zip");
            InputStream instream = new FileInputStream(file);
            // The whole compressed file is loaded into one array sized by its length and written
            // in a single call.
            byte[] file_all = new byte[(int) file.length()];
            instream.read(file_all, 0, (int) file.length());
            dataOutputstream.write(file_all);
            dataOutputstream.flush();
            dataOutputstream.close();
            // getInputStream completes the request and waits for the reply; an HTTP error status
            // makes it throw into the failure path.
            InputStream is = conn.getInputStream();
            StringBuffer response = new StringBuffer();
            int read;
            while ((read = is.read()) != -1) {
                response.append((char) read);
            }
            is.close();
            if (response.length() == 0) {
                Log.v("BookmarkSync", "b:null up");
            }
            // The response bytes are rebuilt the same way as for the digest and are only logged;
            // the reply's content does not change the outcome.
            byte[] bytebuffer = new byte[response.length()];
            for (int n1 = 0; n1 < response.length(); n1++) {
                bytebuffer[n1] = (byte) response.charAt(n1);
            }
            Log.v("BookmarkSync", "received results from server : " +
                    new String(bytebuffer));
            sync.prefs = sync.context.getSharedPreferences("version" +
                                                                     sync.uidParam, 0);
            // The version is reread from preferences and increased by one, so local 3 is stored as
            // 4; it is not taken from the server reply.
            sync.versionParam = sync.prefs.getString("version", "0");
            int m = Integer.parseInt(sync.versionParam) + 1;
            Log.v("BookmarkSync",
                  sync.prefs.edit().putString("version", "" + m).commit()
                          + ":" + m);
            sendProgress(104);
            sendProgress(105);

            // Clearing "sync" means a later run with equal versions reports 102 instead of
            // uploading again.
            BrowserPreferences.getInstance().putBoolean("sync", false);
        }
        catch (Exception e) {
            Log.v("BookmarkSync", "upload error");
            sendProgress(104);
            sendProgress(108);
            e.printStackTrace();
        }
    }
}
