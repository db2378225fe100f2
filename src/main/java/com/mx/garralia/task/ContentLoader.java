package com.mx.garralia.task;

import android.content.Context;

import com.mx.garralia.util.HttpClient2;
import com.mx.braretro.MxAsyncTask;
import com.mx.braretro.resource.XmlHandler;
import com.mx.braretro.resource.XmlReader;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public final class ContentLoader extends MxAsyncTask {
    private String source = null;
    private Context context = null;
    private int resourceId = 0;
    private XmlHandler listener = null;

    public ContentLoader(Context context, String source, XmlHandler handler) {
        super(8388618, (byte)0);
        this.source = source;
        this.enabled = false;
        this.context = context;
        this.listener = handler;
    }

    @Override
    protected final void doInBackground() {
        XmlReader reader = new XmlReader(this.listener);
        try {
            if (this.source == null) {
                InputStream inputStream = this.context.getResources().openRawResource(this.resourceId);
                reader.parse(inputStream);
            } else if (this.source.toLowerCase().startsWith("http://")) {
                new HttpClient2();
                byte[] str = HttpClient2.fetchBytes(this.source);
                // A null download is skipped, so the handler sees no parse.
                if (str != null) {
                    InputStream inputStream = new ByteArrayInputStream(str);
                    reader.parse(inputStream);
                    String output = "CONTENT: " + new String(str);
                }
            } else {
                FileInputStream fIn = new FileInputStream(this.source);
                reader.parse(fIn);
            }
        } catch (Exception e) {
            // Network, file and parser errors all end up here and are only logged.
            e.printStackTrace();
        }
    }
}
