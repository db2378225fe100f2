package com.mx.garralia.skincenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.mx.garralia.util.HttpClient2;
import com.mx.braretro.MxAsyncTask;
import com.mx.braretro.resource.XmlHandler;
import com.mx.braretro.resource.XmlReader;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;

final class SkinDownloadTask extends MxAsyncTask {
	
	private DiySkinView adapter;
	
	private String url = null;
	private Context context = null;
	private int mode = 0;
	private XmlHandler resultHolder = null;

	public SkinDownloadTask(DiySkinView dsv, Context context, String url,
			XmlHandler holder) throws MalformedURLException {
		super(8388618, (byte) 0);
		adapter = dsv;
		this.url = url;
		enabled = true;
		this.context = context;
		this.resultHolder = holder;
	}

	@Override
	protected final void doInBackground() {
		XmlReader reader = new XmlReader(resultHolder);
		try {
			if (url != null && url.toLowerCase().startsWith("http://")) {
				new HttpClient2();
				// A null byte array counts as a failed download and stores false in the else
				// branch.
				byte[]ret = HttpClient2.getBytes(url);
				if (ret != null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(ret);
					// Parsing runs before the flag is written, so a parse exception reaches the
					// catch and stores false instead of true.
					reader.parse(bais);
					
					Log.v("XML_RES", "CONTENT: " + new String(ret));
					
					SharedPreferences share = context.getSharedPreferences(
							"skin", Context.MODE_PRIVATE);
					Editor ed = share.edit();
					ed.putBoolean("diypic_is_downloaded", true);
					ed.commit();
				}else{
					SharedPreferences share = context.getSharedPreferences(
							"skin", Context.MODE_PRIVATE);
					Editor ed = share.edit();
					ed.putBoolean("diypic_is_downloaded", false);
					ed.commit();
				}
			}
		} catch (Exception e) {
			
			SharedPreferences share = context.getSharedPreferences(
					"skin", Context.MODE_PRIVATE);
			Editor ed = share.edit();
			ed.putBoolean("diypic_is_downloaded", false);
			ed.commit();
			e.printStackTrace();
		}
	}

}
