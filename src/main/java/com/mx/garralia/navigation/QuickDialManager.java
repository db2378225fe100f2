/*
 * Lazily created singleton that seeds and maintains quick dials. addListener stores a
 * NavFinishedListener under a key and queues a QuickDialMigrationTask. loadQuickDials imports
 * preset dials parsed from the "quickdial" resource XML into the database, once per account and
 * only when no local dials exist, then notifies each listener. scheduleIconLoads gathers dials
 * without icons and hands them, together with the listeners, to a QuickDialIconUpdater task.
 * quickDialList is shared with the NavItemXmlParser built with this manager and is read after
 * parsing.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.mx.melberio.AccountManager;
import com.mx.garralia.ResourceManager;
import com.mx.braretro.TaskExecutor;
import com.mx.braretro.resource.XmlReader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

//快拨管理器

public final class QuickDialManager {
    /**
     * Package-visible, cleared before each parse and read afterwards as NavItem entries.
     */
    ArrayList quickDialList = new ArrayList();
    /**
     * Keyed by src: adding under an existing key replaces the earlier listener.
     */
    private HashMap listeners = new HashMap();
    private static QuickDialManager instance;
    private QuickDialManager(){}

    public static QuickDialManager getInstance() {
        return instance == null ? (instance = new QuickDialManager()) : instance;
    }

    public final void addListener(final Context context, String src, NavFinishedListener listener){
        String logInfo = "onDownloadQuickDialSuccess : key: "+src;

        this.listeners.put(src, listener);

        // Every call queues a new migration task, including calls that reuse an existing key.
        TaskExecutor.getInstance().execute(new QuickDialMigrationTask(this, context));
    }
    /**
     * Synchronized on the manager, so overlapping calls run one after another. A call made after a
     * successful import finds local rows or the flag set and skips the import.
     */
    public final synchronized void loadQuickDials(Context context){
        int localCount = QuickDialDbWrapper.getLocalQuickDialCount();

        AccountManager.getInstance();
        String accountId = AccountManager.getCurrentUser().userId;

        //是否导入过预设快拨
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is "quic_dial" followed by the account id, so each account has its own flag; for
        // example, user id "42" reads "quic_dial42".
        boolean migratedQuickDial = sp.getBoolean("quic_dial"+accountId, false);

        // Both conditions are needed: an account that already imported presets and then deleted
        // all its dials does not get them again.
        if(localCount==0 && !migratedQuickDial){
            //读取预设快拨文件
            ResourceManager.getInstance();
            String resPath = ResourceManager.getResourcePath("quickdial");
            XmlReader xmlreader = null;
            quickDialList.clear();
            // With a missing path or file, the list stays empty; parse exceptions are printed and
            // not rethrown.
            if(resPath != null) {
                xmlreader = new XmlReader(new NavItemXmlParser(this));
                try{
                    File file = new File(resPath);
                    if(file.exists()){
                        xmlreader.parse(new FileInputStream(file));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String logInfo = "parseQuickDialXMl is working : mQuickDialList.size(): " + this.quickDialList.size();

            if (quickDialList.size() > 0) {
                boolean needCommit = false;
                for(int i = 0; i < quickDialList.size(); i++) {
                    NavItem item = (NavItem)quickDialList.get(i);
                    // Each preset gets source 1 and its list index as position, e.g. the third
                    // item gets position 2.
                    QuickDialDbWrapper.insertQuickDial(item.title, item.url,
                            item.iconUrl, null, 1, i);
                    needCommit = true;
                }
                // The flag is set only when at least one item was inserted, so an empty or absent
                // preset file lets a later call try again.
                if (needCommit) {
                    sp.edit().putBoolean("quic_dial"+accountId, needCommit).commit();
                }
            }

            //通知监听者
            Set keySet = this.listeners.keySet();
            Iterator it = keySet.iterator();
            while(it.hasNext()){
                String key = (String) it.next();
                NavFinishedListener lsnr = (NavFinishedListener) this.listeners.get(key);
                lsnr.onFinished();
            }
        }
    }

    public final void scheduleIconLoads(){
        Cursor c = QuickDialDbWrapper.getQuickDialsWithoutIcon();
        // Created only when a row exists, so with no icon-less dials no task is queued.
        ArrayList list = null;
        while(c.moveToNext()){
            if(list == null){
                list = new ArrayList();
            }
            long id = c.getLong(c.getColumnIndex("_id"));
            String iconUrl = c.getString(c.getColumnIndex("icon_url"));
            IdUrlPair pair = new IdUrlPair(id, iconUrl);
            list.add(pair);
        }
        c.close();

        if(list != null && list.size() > 0){
            // The listeners map itself is passed to the updater rather than a copy.
            TaskExecutor.getInstance().execute(new QuickDialIconUpdater(this.listeners, list));
        }
    }


}
