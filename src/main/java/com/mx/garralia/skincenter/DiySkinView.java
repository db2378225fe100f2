/*
 * Shows the user's DIY skin pictures in a three-column grid backed by a database cursor, and lets
 * the user add, download and select them. The constructor wires the grid, its click, long-click
 * and menu listeners, and an image picker whose results arrive through handleActivityResult and
 * come back in onImagePicked. The static helpers take the view as their first argument, which lets
 * listener and task classes reach its activity, handler and thumbnail size. Selecting a skin
 * writes shared preferences and the database, then posts an empty message to the handler. onActive
 * and the refresh broadcast post the same message.
 */
package com.mx.garralia.skincenter;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.addons.AddonMenuListener;
import com.mx.garralia.addons.MxGridView;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.BitmapUtils;
import com.mx.garralia.util.SampleSizeCalculator;
import com.mx.braretro.MxActivity;
import com.mx.braretro.TaskExecutor;

import java.net.MalformedURLException;

public final class DiySkinView extends SkinView implements ImagePickCallback {

    private MxGridView gridView;
    public AppCenterController controller = new AppCenterController(this);
    /**
     * Wraps the cursor from DiySkinDao.queryAll; onDestroy closes that cursor through this
     * adapter.
     */
    DiySkinCursorAdapter cursorAdapter;
    /**
     * Receives empty messages from selectSkin, onActive and the refresh broadcast. It is created
     * in the constructor, so those calls need a fully built view.
     */
    Handler handler;
    private AdapterView.OnItemClickListener itemClickListener;
    private AddonMenuListener gridListener;
    SkinImagePicker imageLoader;
    /**
     * Target size in pixels for loadThumbnail, read from dimension resources in the constructor.
     */
    int thumbWidth;
    int thumbHeight;

    /**
     * Asks whether to download a DIY picture. OK and Cancel go to listener objects that receive
     * this view and the item; nothing is downloaded here.
     */
    static void confirmPicDownload(DiySkinView diyView, DiySkinItem skinItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(diyView.activity);
        builder.setMessage(diyView.activity.getString(R.string.download_diy_pic));
        builder.setPositiveButton(diyView.activity.getString(R.string.ok), new DiyPicDownloadConfirmListener(diyView, skinItem));
        builder.setNegativeButton(diyView.activity.getString(R.string.cancel), new DiyPicDownloadCancelListener(diyView));
        builder.create().show();
    }

    // Downsamples the picture at the given path to the screen size and writes it back when it was reduced.
    static void downsampleToScreen(DiySkinView diyView, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(path, options);
        int screenWidth = (int) BackgroundPainter.getScreenWidth(diyView.activity);
        int screenHeight = (int) BackgroundPainter.getScreenHeight(diyView.activity);
        Log.e("bitmap1",
                "outwidth: " + options.outWidth + " outheight; " + options.outHeight + " width: " + screenWidth + " height: "
                + screenHeight);
        // A result of 1 leaves the file untouched. A larger value shrinks each side by that
        // factor, e.g. 2 turns a 2000x1500 picture into 1000x750 before it is saved.
        int sampleSize = SampleSizeCalculator.computeSampleSize(options.outWidth, options.outHeight, screenWidth,
                screenHeight * (screenWidth * 2 * 2));
        Log.e("bitmap1", "sample: " + sampleSize);
        try {
            // The bounds-only flag must be cleared here, or the second decode would again return
            // no bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (sampleSize > 1) {
                BackgroundPainter.saveBitmap(bitmap, path);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            options.inSampleSize = 2;
            BitmapFactory.decodeFile(path, options);
        }
    }

    /**
     * Decodes the whole file, scales it to thumbWidth by thumbHeight and passes it to
     * BitmapUtils.createThumbnail. Returns null when the file cannot be decoded.
     */
    static Bitmap loadThumbnail(DiySkinView diyView, String path) {
        Log.i("thumail", "getDiySkinThumail is working");
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap thumbnail;
        if (bitmap != null) {
            Bitmap scaled = BitmapUtils.scale(bitmap, diyView.thumbWidth, diyView.thumbHeight);
            thumbnail = BitmapUtils.createThumbnail(scaled);
            // The source and scaled bitmaps are recycled at once to free memory. This relies on
            // createThumbnail returning a separate bitmap.
            bitmap.recycle();
            scaled.recycle();
        } else {
            thumbnail = null;
        }
        return thumbnail;
    }

    // Selects the given DIY skin as the current one and refreshes the list.
    static void selectSkin(DiySkinView diyView, DiySkinItem skinItem) {
        // The same skin_broadcast intent is sent here only while skins are not locked, and it is
        // sent again after the picture path is stored.
        Intent intent = new Intent("skin_broadcast");
        if (!ClientViewListener.isLocked(diyView.activity)) {
            ClientViewListener.setPreference(diyView.activity, "default_skin_name", "com.mx.garralia.skin.diy");
            diyView.activity.sendBroadcast(intent);
        }
        // Only a value containing a slash is stored as the picture path; anything else stores an
        // empty string under diy_skin_pic.
        String picPath = "";
        if (skinItem.imagePath != null && skinItem.imagePath.contains("/")) {
            picPath = skinItem.imagePath;
        }
        SharedPreferences.Editor editor = diyView.activity.getSharedPreferences("skin", Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString("diy_skin_pic", picPath);
            editor.commit();
        }
        diyView.activity.sendBroadcast(intent);
        // The old selection is cleared before this row, matched by its _id, is marked as selected.
        DiySkinDao.clearSelection();
        String[] selectionArgs = {String.valueOf(skinItem.id)};
        ContentValues values = new ContentValues();
        values.put("isSelected", Boolean.valueOf(true));
        DiySkinDao.update("_id=?", selectionArgs, values);
        // Posts the same empty message that onActive sends.
        diyView.handler.sendMessage(diyView.handler.obtainMessage());
    }

    /**
     * Offers the two sources named by take_pic and get_pic_from_gallery in a light-themed list
     * with no item preselected (-1). The choice goes to DiySkinSourceChoiceListener.
     */
    static void chooseSource(DiySkinView diyView) {
        MxActivity activity = diyView.activity;
        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Light);
        String[] choices = {diyView.activity.getString(R.string.take_pic), diyView.activity.getString(R.string.get_pic_from_gallery)};
        ArrayAdapter choiceAdapter = new ArrayAdapter<>(wrapper, android.R.layout.simple_list_item_1, choices);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle(diyView.activity.getString(R.string.add_diy_skin));
        builder.setSingleChoiceItems(choiceAdapter, -1, new DiySkinSourceChoiceListener(diyView));
        builder.create().show();
    }

    /**
     * Uses the same dialog pattern as confirmPicDownload, but it asks about the DIY skin itself
     * and carries no item.
     */
    static void confirmSkinDownload(DiySkinView diyView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(diyView.activity);
        builder.setMessage(diyView.activity.getString(R.string.skin_center_download_diy_skin));
        builder.setPositiveButton(diyView.activity.getString(R.string.ok), new DiySkinDownloadConfirmListener(diyView));
        builder.setNegativeButton(diyView.activity.getString(R.string.cancel), new DiySkinDownloadCancelListener(diyView));
        builder.create().show();
    }

    public DiySkinView(MxActivity activity) {
        super(activity);
        // The handler and listeners are created before the grid, so they exist when they are
        // attached below.
        handler = new DiyHandler(this);
        itemClickListener = new DiyItemClickListener(this);
        gridListener = new QuickDialHolder(this);
        imageLoader = new SkinImagePicker(activity);
        // Cropped images are written under AppConfig.diySkinDir. The numeric crop parameters are
        // passed through as given.
        imageLoader.setCropParams(AppConfig.diySkinDir, 3, 5, 0, 0);
        // The picker reports back through onImagePicked.
        imageLoader.setListener(this);
        thumbWidth = activity.getResources().getDimensionPixelSize(R.dimen.diy_skin_btimap_width);
        thumbHeight = activity.getResources().getDimensionPixelSize(R.dimen.diy_skin_btimap_height);
        int hSpacing = activity.getResources().getDimensionPixelSize(
                R.dimen.diy_skin_horizontal_spacing);
        int vSpacing = activity.getResources().getDimensionPixelSize(
                R.dimen.diy_skin_vertical_spacing);
        int hPadding = activity.getResources().getDimensionPixelSize(R.dimen.diy_skin_view_padding_horizontal);
        int vPadding = activity.getResources().getDimensionPixelSize(R.dimen.diy_skin_view_padding_vertical);
        MxGridView gridView = new MxGridView(activity);
        gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        gridView.setHorizontalSpacing(hSpacing);
        gridView.setVerticalSpacing(vSpacing);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        gridView.setSelector(R.drawable.qd_item_bg);
        int columnWidth = activity.getResources().getDimensionPixelSize(
                R.dimen.diy_skin_item_width);
        gridView.setColumnWidth(columnWidth);
        // Uses three fixed columns. With STRETCH_COLUMN_WIDTH the columns widen to fill the space
        // left after padding and spacing.
        gridView.setNumColumns(3);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        gridView.setPadding(hPadding, vPadding, hPadding, vPadding);
        this.gridView = gridView;
        this.gridView.setOnItemClickListener(itemClickListener);
        this.gridView.setMenuListener(gridListener);
        this.gridView.setOnItemLongClickListener(new DiyItemLongClickListener(this));
        // The cursor stays open for the adapter's lifetime and is closed in onDestroy.
        Cursor cursor = DiySkinDao.queryAll();

        cursorAdapter = new DiySkinCursorAdapter(this, activity, cursor);
        gridView.setAdapter(cursorAdapter);
    }

    @Override
    public final GridView getGridView() {
        return gridView;
    }
  

    @Override
    protected final void onActive() {
        Log.i("active", "diy onActive is working");
        super.onActive();
        // A missing SD card only shows a toast; the refresh message is still posted.
        if (!BackgroundPainter.isSdCardMounted()) {
            Toast.makeText(activity, R.string.sc_sd_not_mount, Toast.LENGTH_SHORT).show();
        }
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
    }

    @Override
    protected final void onDeActive() {
        super.onDeActive();
        Log.i("active", "diy onDeActive is working");
    }

    @Override
    protected final void onDestroy() {
        Log.i("wrapper", "onDestory is working");
        super.onDestroy();
        Cursor cursor = cursorAdapter.getCursor();
        // The isClosed check keeps the cursor from being closed twice.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public final void refreshData() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("skin", Context.MODE_PRIVATE);
        boolean downloaded = sharedPreferences.getBoolean("diypic_is_downloaded", false);
        if (!downloaded) {
            String downloadUrl = activity.getString(R.string.diy_skin_recommend_pics_xml_download_url);
            try {
                SkinDownloadTask downloadPicsTask = new SkinDownloadTask(this, activity,
                        downloadUrl, new DiyPicsDownloadCallback(this));
                TaskExecutor.getInstance().submit(downloadPicsTask);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        DiyPicsLoadTask loadPicTask = new DiyPicsLoadTask(this);
        TaskExecutor.getInstance().submit(loadPicTask);
    }

    @Override
    final void handleBroadcast(Intent intent) {
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            // The data string has the form package:<name>, so stripping the prefix gives the bare
            // name, e.g. package:com.mx.garralia.skin.diy becomes com.mx.garralia.skin.diy.
            String packageName = intent.getDataString().substring("package:".length());
            // Installing the DIY skin package makes it the default skin and broadcasts the change.
            if ("com.mx.garralia.skin.diy".equals(packageName)) {
                ClientViewListener.setPreference(activity, "default_skin_name", packageName);
                intent = new Intent("skin_broadcast");
                activity.sendBroadcast(intent);
            }
        } else if (intent.getAction().equals("skin_center_refresh_data_broadcast")) {
            Message message = handler.obtainMessage();
            handler.sendMessage(message);
        }
    }
    

	/**
	 * Forwards activity results to the picker. Note that the picker takes the result code before
	 * the request code.
	 */
	public final void handleActivityResult(Intent intent, int requestCode,
			int resultCode) {
		imageLoader.handleResult(intent, resultCode, requestCode);
	}

	@Override
	public final void onImagePicked(String tmpFilePath) {
		// A null path means no image was picked. Otherwise a toast is shown and the file is handed
		// to ApplyDiyWallpaperTask.
		if(tmpFilePath != null){
			Toast.makeText(activity,activity.getString(R.string.sc_using_diy_wallpaper), Toast.LENGTH_SHORT).show();
			new ApplyDiyWallpaperTask(this).execute(tmpFilePath);
		}
	}

}
