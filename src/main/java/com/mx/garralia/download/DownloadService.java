/*
 * Runs as a start-only service that mirrors DownloadProvider rows into the in-memory downloads
 * list and launches a DownloadThread for each row allowed to run. On creation it registers a
 * content observer, cancels notifications, trims finished rows beyond the newest thousand, deletes
 * unreferenced cache files and requests a scan; each start command requests another. startScan
 * creates a FileScanThread only when none is recorded, under the service's lock. insertDownload,
 * updateDownload and deleteDownload edit the list by index and write status changes back to the
 * provider, while nextAction, shouldScanFile and visibleNotification read entries by the same
 * indexes.
 */
package com.mx.garralia.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Keeps the in-memory download list in sync with the download database and
 * starts download threads for downloads that can run.
 */
public class DownloadService extends Service
{

    private DownloadServiceConnection connection;
    /**
     * Watches DownloadProvider.contentUri and its descendants from onCreate until onDestroy.
     */
    private DownloadContentObserver observer;

    /**
     * DownloadInfo entries by position: insertDownload inserts at a given index and deleteDownload
     * removes one, shifting every later entry down by one.
     */
    ArrayList downloads;
    /**
     * Set under the service's lock by startScan, including when a scan thread already exists.
     */
    boolean scanRequested;
    /**
     * startScan starts a new thread only while this is null.
     */
    FileScanThread scanThread;

    DownloadManagerHelper notifier;
    boolean binding;

    public DownloadService()
    {
    }

    /**
     * Every bind attempt throws, so the service is driven only by start commands.
     */
    public IBinder onBind( Intent i )
    {
        throw new UnsupportedOperationException( "Cannot bind to Download Manager Service" );
    }

    public void onCreate()
    {
        super.onCreate();
        downloads = new ArrayList();
        observer = new DownloadContentObserver( this );
        getContentResolver().registerContentObserver( DownloadProvider.contentUri, true, observer );
        binding = false;
        connection = new DownloadServiceConnection( this );
        notifier = DownloadManagerHelper.getInstance( this );
        notifier.notificationManager.cancelAll();
        notifier.updateNotifications();

        // Trimming runs before removeStrayFiles, so the _data paths of rows deleted here no longer
        // protect their files, and those inside download_cache are removed in the same pass.
        trimOldDownloads();
        removeStrayFiles();
        startScan();
    }

    public void onStart( Intent intent, int startid )
    {
        super.onStart( intent, startid );
        startScan();
    }

    public void onDestroy()
    {
        getContentResolver().unregisterContentObserver( observer );
        super.onDestroy();
    }

    final void startScan()
    {
        synchronized ( this )
        {
            // The flag is raised even when a thread already exists; in that case no second thread
            // is started.
            scanRequested = true;
            if ( scanThread == null )
            {
                scanThread = new FileScanThread( this );
                scanThread.start();
            }
        }
    }

    /**
     * Deletes each entry of the download_cache directory whose path no provider row holds in
     * _data; matching is exact string equality between File.getPath() and the stored value.
     */
    private void removeStrayFiles()
    {
        // listFiles returns null when the directory cannot be listed; then nothing is deleted.
        // Only the app's own download cache folder is cleaned.
        File files[] = getDir( "download_cache", 0 ).listFiles();
        int i;
        if ( files != null )
        {
            HashSet hashset = new HashSet();
            for ( i = 0; i < files.length; i++ )
            {
                // lost+found is skipped only with that exact case, recovery in any letter case.
                if ( !files[i].getName().equals( "lost+found" ) && !files[i].getName().equalsIgnoreCase( "recovery" ) )
                {
                    hashset.add( files[i].getPath() );
                }
            }

            // No selection, so the _data of every row, in any status, keeps its file.
            Cursor cursor = getContentResolver().query( DownloadProvider.contentUri, new String[] { "_data" }, null, null, null );
            if ( cursor != null )
            {
                if ( cursor.moveToFirst() )
                {
                    do
                    {
                        hashset.remove( cursor.getString( 0 ) );
                    } while ( cursor.moveToNext() );
                }
                cursor.close();
            }
            String s;
            // Deletion sits in the update clause, which runs after the body has read the next
            // path, so each remaining path is deleted once and failures are ignored.
            for ( Iterator iterator = hashset.iterator(); iterator.hasNext(); ( new File( s ) ).delete() )
            {
                s = ( String ) iterator.next();
            }
        }
    }

    /**
     * Keeps at most 1000 rows with status of at least 200, deleting the oldest by lastmod first.
     */
    private void trimOldDownloads()
    {
        Cursor cursor = getContentResolver().query( DownloadProvider.contentUri, new String[] { "_id" }, "status >= '200'", null, "lastmod" );
        if ( cursor != null )
        {
            if ( cursor.moveToFirst() )
            {
                // Number of rows to delete: 1003 rows give 3, deleting the first three in
                // ascending lastmod order; 1000 or fewer give zero or less and nothing is deleted.
                int i = cursor.getCount() - 1000;
                int j = cursor.getColumnIndexOrThrow( "_id" );
                while ( i > 0 ) 
                {
                    long l = cursor.getLong( j );
                    Uri uri = ContentUris.withAppendedId( DownloadProvider.contentUri, l );
                    getContentResolver().delete( uri, null, null );
                    i--;
                    // Stops if the cursor runs out before the count does.
                    if ( !cursor.moveToNext() )
                    {
                        break;
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Returns the existing string s itself when column s1 holds the same characters, so unchanged
     * fields keep their String objects; otherwise returns a fresh value. For example, s "abc"
     * against "abc" returns s, while against "abd" the backward loop stops at index 2 and returns
     * a new "abd".
     */
    final String readStringColumn( String s, Cursor cursor, String s1 )
    {
        int i = cursor.getColumnIndexOrThrow( s1 );
        if ( s == null )
        {
            return cursor.getString( i );
        }
        if ( copyBuffer == null )
        {
            copyBuffer = new CharArrayBuffer( 128 );
        }
        cursor.copyStringToBuffer( i, copyBuffer );
        int j = copyBuffer.sizeCopied;
        if ( j != s.length() )
        {
            return cursor.getString( i );
        }
        // Makes sure compareBuffer's array can hold j chars before s is copied into it.
        if ( compareBuffer == null || compareBuffer.sizeCopied < j )
        {
            compareBuffer = new CharArrayBuffer( j );
        }
        char ac[] = compareBuffer.data;
        char ac1[] = copyBuffer.data;
        s.getChars( 0, j, ac, 0 );
        for ( int k = j - 1; k >= 0; k-- )
        {
            if ( ac[k] != ac1[k] )
            {
                return new String( ac1, 0, j );
            }
        }

        return s;
    }

    /**
     * Returns how long to wait before the download at the given index needs
     * attention again: -1 when it is completed, 0 when it should be handled now.
     */
    long nextAction( int index, long now )
    {
        DownloadInfo info = ( DownloadInfo ) downloads.get( index );
        if ( DownloadProvider.isStatusCompleted( info.status ) )
        {
            return -1L;
        }
        if ( info.status != 193 )
        {
            return 0L;
        }
        // A 193 row with no failures is due at once; with failures it waits for restartTime, so
        // restartTime 5000 and now 3000 give 2000, and now 6000 gives 0.
        if ( info.numFailed == 0 )
        {
            return 0L;
        }
        long when = info.restartTime();
        return when <= now ? 0L : when - now;
    }

    /**
     * Stops or deletes the entry at index, cancels its notification and removes it from the list,
     * shifting later indexes down.
     */
    void deleteDownload( int index )
    {
        DownloadInfo info = ( DownloadInfo ) downloads.get( index );
        // A row in status 192 is only set to 490 in memory and this method does not delete its
        // file; otherwise the file is deleted when destination is non-zero and a name is recorded.
        if ( info.status == 192 )
        {
            info.status = 490;
        }
        else if ( info.destination != 0 && info.fileName != null )
        {
            new File( info.fileName ).delete();
        }
        notifier.notificationManager.cancel( info.id );
        downloads.remove( index );
    }

    /**
     * Builds a DownloadInfo from the cursor's current row and inserts it at index. It rejects rows
     * whose MIME type nothing can view and starts a download thread when the row may run, writing
     * status changes back to the provider row.
     */
    void insertDownload( Cursor cursor, int index, boolean networkAvailable, long now )
    {
        int statusColumn = cursor.getColumnIndexOrThrow( "status" );
        int failedColumn = cursor.getColumnIndexOrThrow( "numfailed" );
        // the "method" column packs two values: the low 28 bits and the high 4 bits
        int method = cursor.getInt( cursor.getColumnIndexOrThrow( "method" ) );
        // A method of 0x30000005 splits into 5 from the low 28 bits and 3 from the sign-extending
        // shift; a negative method gives negative flags.
        DownloadInfo info = new DownloadInfo( cursor.getInt( cursor.getColumnIndexOrThrow( "_id" ) ),
                cursor.getString( cursor.getColumnIndexOrThrow( "uri" ) ),
                cursor.getInt( cursor.getColumnIndexOrThrow( "no_integrity" ) ) == 1,
                cursor.getString( cursor.getColumnIndexOrThrow( "hint" ) ),
                cursor.getString( cursor.getColumnIndexOrThrow( "_data" ) ),
                cursor.getString( cursor.getColumnIndexOrThrow( "mimetype" ) ),
                cursor.getInt( cursor.getColumnIndexOrThrow( "destination" ) ),
                cursor.getInt( cursor.getColumnIndexOrThrow( "visibility" ) ),
                cursor.getInt( cursor.getColumnIndexOrThrow( "control" ) ), cursor.getInt( statusColumn ),
                cursor.getInt( failedColumn ), 0xfffffff & method, method >> 28,
                cursor.getLong( cursor.getColumnIndexOrThrow( "lastmod" ) ),
                cursor.getString( cursor.getColumnIndexOrThrow( "notificationpackage" ) ),
                cursor.getString( cursor.getColumnIndexOrThrow( "notificationclass" ) ),
                cursor.getString( cursor.getColumnIndexOrThrow( "notificationextras" ) ),
                cursor.getString( cursor.getColumnIndexOrThrow( "cookiedata" ) ),
                cursor.getString( cursor.getColumnIndexOrThrow( "useragent" ) ),
                cursor.getString( cursor.getColumnIndexOrThrow( "referer" ) ),
                cursor.getInt( cursor.getColumnIndexOrThrow( "total_bytes" ) ),
                cursor.getInt( cursor.getColumnIndexOrThrow( "current_bytes" ) ),
                cursor.getString( cursor.getColumnIndexOrThrow( "etag" ) ),
                cursor.getInt( cursor.getColumnIndexOrThrow( "scanned" ) ) == 1 );
        downloads.add( index, info );
        // Only new rows (status 0) headed for destination 0 or 2 that have a MIME type are
        // checked, using a view intent with a file URI.
        if ( info.status == 0 && ( info.destination == 0 || info.destination == 2 ) && info.mimeType != null )
        {
            Intent intent = new Intent( "android.intent.action.VIEW" );
            intent.setDataAndType( Uri.fromParts( "file", "", null ), info.mimeType );
            if ( getPackageManager().resolveActivity( intent, 65536 ) == null )
            {
                String message = "no application to handle MIME type " + info.mimeType;
                // Status 406 is stored in memory and in the provider and reported through
                // notifyStatus, and no thread is started.
                info.status = 406;
                Uri uri = ContentUris.withAppendedId( DownloadProvider.contentUri, info.id );
                ContentValues values = new ContentValues();
                values.put( "status", Integer.valueOf( 406 ) );
                getContentResolver().update( uri, values, null, null );
                info.notifyStatus( uri, this );
                return;
            }
        }
        // A row that may use the network starts when control is not 1 and status is 0, 190 or 192,
        // or 193 with no failures or a passed retry time; unlike in updateDownload, 192 also
        // starts here.
        if ( info.canUseNetwork( networkAvailable ) )
        {
            boolean start;
            if ( info.control != 1 )
            {
                if ( info.status == 0 || info.status == 190 || info.status == 192 )
                {
                    start = true;
                }
                else if ( info.status == 193 )
                {
                    start = info.numFailed == 0 || info.restartTime() < now;
                }
                else
                {
                    start = false;
                }
            }
            else
            {
                start = false;
            }
            // hasActiveThread prevents a second thread for the same entry; it is set before start
            // so a later update already sees it.
            if ( start && !info.hasActiveThread )
            {
                if ( info.status != 192 )
                {
                    info.status = 192;
                    ContentValues values = new ContentValues();
                    values.put( "status", Integer.valueOf( info.status ) );
                    getContentResolver().update( ContentUris.withAppendedId( DownloadProvider.contentUri, info.id ), values, null, null );
                }
                DownloadThread thread = new DownloadThread( this, info );
                info.hasActiveThread = true;
                thread.start();
            }
        }
        else if ( info.status == 0 || info.status == 190 || info.status == 192 )
        {
            // Without usable network, a row in status 0, 190 or 192 is moved to 193 in memory and
            // in the provider.
            info.status = 193;
            Uri uri = ContentUris.withAppendedId( DownloadProvider.contentUri, info.id );
            ContentValues values = new ContentValues();
            values.put( "status", Integer.valueOf( 193 ) );
            getContentResolver().update( uri, values, null, null );
        }
    }

    /**
     * Refreshes the entry at index in place from the cursor's current row and cancels
     * notifications on some transitions. It then starts a thread or marks the row blocked,
     * depending on network use.
     */
    void updateDownload( Cursor cursor, int index, boolean networkAvailable, long now )
    {
        DownloadInfo info = ( DownloadInfo ) downloads.get( index );
        int statusColumn = cursor.getColumnIndexOrThrow( "status" );
        int failedColumn = cursor.getColumnIndexOrThrow( "numfailed" );
        info.id = cursor.getInt( cursor.getColumnIndexOrThrow( "_id" ) );
        info.uri = readStringColumn( info.uri, cursor, "uri" );
        info.noIntegrity = cursor.getInt( cursor.getColumnIndexOrThrow( "no_integrity" ) ) == 1;
        info.hint = readStringColumn( info.hint, cursor, "hint" );
        info.fileName = readStringColumn( info.fileName, cursor, "_data" );
        info.mimeType = readStringColumn( info.mimeType, cursor, "mimetype" );
        info.destination = cursor.getInt( cursor.getColumnIndexOrThrow( "destination" ) );
        int visibility = cursor.getInt( cursor.getColumnIndexOrThrow( "visibility" ) );
        // These checks use the status held before this refresh: a completed download whose
        // visibility leaves 1 or 3 has its notification cancelled.
        if ( info.visibility == 1 && visibility != 1 && DownloadProvider.isStatusCompleted( info.status ) )
        {
            notifier.notificationManager.cancel( info.id );
        }
        if ( info.visibility == 3 && visibility != 3 && DownloadProvider.isStatusCompleted( info.status ) )
        {
            notifier.notificationManager.cancel( info.id );
        }
        info.visibility = visibility;
        // control is written while holding the entry's monitor, so code synchronized on the same
        // entry reads a consistent value.
        synchronized ( info )
        {
            info.control = cursor.getInt( cursor.getColumnIndexOrThrow( "control" ) );
        }
        int status = cursor.getInt( statusColumn );
        if ( !DownloadProvider.isStatusCompleted( info.status ) && DownloadProvider.isStatusCompleted( status ) )
        {
            notifier.notificationManager.cancel( info.id );
        }
        info.status = status;
        info.numFailed = cursor.getInt( failedColumn );
        int method = cursor.getInt( cursor.getColumnIndexOrThrow( "method" ) );
        info.methodValue = 0xfffffff & method;
        info.methodFlags = method >> 28;
        info.lastModified = cursor.getLong( cursor.getColumnIndexOrThrow( "lastmod" ) );
        info.notificationPackage = readStringColumn( info.notificationPackage, cursor, "notificationpackage" );
        info.notificationClass = readStringColumn( info.notificationClass, cursor, "notificationclass" );
        info.cookies = readStringColumn( info.cookies, cursor, "cookiedata" );
        info.userAgent = readStringColumn( info.userAgent, cursor, "useragent" );
        info.referer = readStringColumn( info.referer, cursor, "referer" );
        info.totalBytes = cursor.getInt( cursor.getColumnIndexOrThrow( "total_bytes" ) );
        info.currentBytes = cursor.getInt( cursor.getColumnIndexOrThrow( "current_bytes" ) );
        info.etag = readStringColumn( info.etag, cursor, "etag" );
        info.scanned = cursor.getInt( cursor.getColumnIndexOrThrow( "scanned" ) ) == 1;
        if ( info.canUseNetwork( networkAvailable ) )
        {
            boolean start;
            if ( info.control != 1 )
            {
                // Unlike in insertDownload, status 192 does not start a thread here; 0 and 190 do,
                // and 193 does with no failures or once the retry time passes.
                if ( info.status == 0 || info.status == 190 )
                {
                    start = true;
                }
                else if ( info.status == 193 )
                {
                    start = info.numFailed == 0 || info.restartTime() < now;
                }
                else
                {
                    start = false;
                }
            }
            else
            {
                start = false;
            }
            if ( start && !info.hasActiveThread )
            {
                info.status = 192;
                ContentValues values = new ContentValues();
                values.put( "status", Integer.valueOf( info.status ) );
                getContentResolver().update( ContentUris.withAppendedId( DownloadProvider.contentUri, info.id ), values, null, null );
                DownloadThread thread = new DownloadThread( this, info );
                info.hasActiveThread = true;
                thread.start();
            }
        }
        else
        {
            String message = "can not use network~~~~~~ networkAvailable = " + networkAvailable + ", networkRoaming = false";
            // Without usable network, a row with control 0 in status 190 to 193 is set to 700 in
            // memory and in the provider.
            if ( info.control == 0 && ( info.status == 192 || info.status == 190 || info.status == 191 || info.status == 193 ) )
            {
                info.status = 700;
                ContentValues values = new ContentValues();
                values.put( "status", Integer.valueOf( info.status ) );
                getContentResolver().update( ContentUris.withAppendedId( DownloadProvider.contentUri, info.id ), values, null, null );
            }
        }
    }

    /**
     * True only for an unscanned download with destination 0 and a success status.
     */
    boolean shouldScanFile( int index )
    {
        DownloadInfo info = ( DownloadInfo ) downloads.get( index );
        return !info.scanned && info.destination == 0 && DownloadProvider.isStatusSuccess( info.status );
    }

    /**
     * True for a completed download whose visibility is 1 or 3.
     */
    boolean visibleNotification( int index )
    {
        DownloadInfo info = ( DownloadInfo ) downloads.get( index );
        return DownloadProvider.isStatusCompleted( info.status ) && ( info.visibility == 1 || info.visibility == 3 );
    }

    /**
     * Scratch buffers for readStringColumn, created on first use and reused by later calls.
     */
    CharArrayBuffer compareBuffer;
    CharArrayBuffer copyBuffer;
}
