/*
 * Runs one registration request off the main thread. onPreExecute reports step 43, doInBackground
 * posts the form and parses the reply, and onPostExecute reports step 44 and maps the reply's code
 * and msg to callback codes through RegisterManager.notifyError. A successful registration also
 * calls onRegistered with the email and password that requestRegister stored on the manager.
 */
package com.mx.melberio;

import android.os.AsyncTask;

import com.mx.selvarel.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class RegisterTask extends AsyncTask
{
	private RegisterManager owner;
	private final String email;
	private final String password;
	
	RegisterTask(RegisterManager manager, String email, String password)
	{
		super();
		this.owner = manager;
		this.email = email;
		this.password = password;
	}

	@Override
	protected final Object doInBackground(Object... paramsArray)
	{
		return requestRegister();
	}

	@Override
	protected final void onPostExecute(Object o)
	{
		JSONObject jsonObject = (JSONObject) o;

		if (owner.callback != null)
			owner.callback.onStep(44);
		
		try
		{
			// A null object means the request or the parsing failed in requestRegister, and it is
			// reported as 41.
			if (jsonObject == null)
			{
				owner.notifyError(41);
				return;
			}
			else
			{
				// Codes other than 0 and 1 produce no callback. A missing code or msg field ends
				// in the catch below, and no error is reported.
				switch (jsonObject.getInt("code"))
				{
				case 0:
					String msg = jsonObject.getString("msg");
					// Success requires msg to equal ok ignoring case, so "OK" also passes; code 0
					// with any other msg reports nothing.
					if (msg != null && msg.equalsIgnoreCase("ok"))
					{
						// 40 goes through the error channel on success, immediately before
						// onRegistered.
						owner.notifyError(40);
						
						String email = owner.email;
						String passwd = owner.password;

						if (owner.callback != null)
						{
							owner.callback.onRegistered(email, passwd);
						}
					}
					break;
				case 1:
					String msg1 = jsonObject.getString("msg");
					if (msg1 != null)
					{
						// An existing email maps to 42; any other failure message maps to 41.
						if (msg1.equalsIgnoreCase("email_exist"))
						{
							owner.notifyError(42);
						}
						else
						{
							owner.notifyError(41);
						}
					}
					break;
				default:
					break;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected final void onPreExecute()
	{
		if (owner.callback != null)
		{
			owner.callback.onStep(43);
		}
	}
	
    private JSONObject requestRegister()
    {
        HttpPost httppost = null;
        JSONObject jsonObject = null;
        try
        {
            // These are stored on the manager here so that onPostExecute can hand them to
            // onRegistered.
            owner.email = email;
            owner.password = password;
            httppost = new HttpPost(RegisterManager.registerUrl);
            httppost.setHeader("Charset", HTTP.UTF_8);
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // The form sends email, password, a fixed app value and the device GUID, URL-encoded
            // as UTF-8.
            ArrayList paramsArray = new ArrayList(1);
            paramsArray.add(new BasicNameValuePair("email", email));
            paramsArray.add(new BasicNameValuePair("password", password));
            paramsArray.add(new BasicNameValuePair("app", "mxa"));
            paramsArray.add(new BasicNameValuePair("device", DeviceInfo.getInstance().getDeviceGuid()));
            httppost.setEntity(new UrlEncodedFormEntity(paramsArray, HTTP.UTF_8));

            Logger.verbose("RegisterManager", "postRegisterInfo, post request:" + RegisterManager.registerUrl);
            
            HttpResponse response = (new DefaultHttpClient()).execute(httppost);
            String respString = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            
            Logger.verbose("RegisterManager", "postRegisterInfo, post response:" + respString);

            jsonObject = new JSONObject(respString);
            
            return jsonObject;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        // This line is reached only after an exception thrown before jsonObject was assigned, so
        // the result is null.
        return jsonObject;
    }
}
