/*
 * Two static helpers. readFile loads a whole file and returns it passed through Codec.encode as a
 * String, and postForm sends URL-encoded UTF-8 form fields by HTTP POST and returns the response
 * body. Both report failures by printing the stack trace. readFile returns null only when the file
 * cannot be opened, while postForm returns an empty string when the request fails.
 */
package com.mx.melberio;

import com.mx.selvarel.Codec;
import com.mx.selvarel.HttpHelper;
import com.mx.selvarel.NetUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class IoHttpUtils
{

    public static String readFile(String fileName)
    {
        byte[] buff = null;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(fileName);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        try
        {
            // The buffer is sized from available() and filled with a single read. A read error
            // still falls through to close and encode.
            buff = new byte[fis.available()];
            fis.read(buff);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            fis.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return new String(Codec.encode(buff));
    }

    public static String postForm(String url, List nameValuePairs)
    {
        String jsonStr = "";
        HttpPost httppost = new HttpPost(url);

        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        try
        {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpHelper httpHelper = new HttpHelper();
            HttpClient httpClient = new DefaultHttpClient();
            // When NetUtils reports a proxy, the request is routed through a fixed host on port
            // 80.
            if (NetUtils.isProxyEnabled())
            {
                HttpHost proxy = new HttpHost("10.0.0.172", 80);
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            HttpResponse httpResp = httpClient.execute(httppost);
            HttpEntity httpEntity = httpResp.getEntity();
            // EntityUtils uses its default charset when the response does not name one.
            jsonStr = EntityUtils.toString(httpEntity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return jsonStr;
    }

}
