/*
 * Validates registration credentials on the caller's thread, then starts a RegisterTask for the
 * HTTP request, reporting every failure through the optional RegisterCallback. init must run
 * before register, because it supplies both the Context for the network check and the static URL
 * the task posts to.
 */
package com.mx.melberio;

import android.content.Context;

import com.mx.selvarel.NetUtils;

public final class RegisterManager
{
    static String registerUrl;
    private static RegisterManager instance = null;
    String email;
    String password;
    RegisterCallback callback;
    private Context context;

    public final void init(Context ctx)
    {
        if (DeviceInfo.getInstance().getCountry().contains("CN"))
            registerUrl = "http://profile-api.user.vendor-cn.example/register";
        else
            registerUrl = "http://profile-api.user.vendor.example/register";

        context = ctx;
    }

/**
 * 设置注册回调 
 */
    public final void setCallback(RegisterCallback callback)
    {
        this.callback = callback;
    }

    void notifyError(int e)
    {
        if (callback != null)
            callback.onError(e);
    }
    
    public static RegisterManager getInstance()
    {
        if (instance == null)
            instance = new RegisterManager();

        return instance;
    }
    
    /**
     * 发送注册请求
     * @param email 邮箱地址
     * @param passwd 密码
     * 
     */
    public final void register(String email, String passwd)
    {
    	boolean checkOK = false;

        int checkResult = NetUtils.checkCredentials(email, passwd);
        // 14 is the only code from checkCredentials that lets validation continue; any other value
        // is passed on unchanged as the error.
        if (checkResult != 14)
        {
            checkOK = false;
            notifyError(checkResult);
        }
        else
        {
        	// The length must be between 8 and 20 inclusive. A 7-character password gives error
        	// 16, a 21-character one gives 17, and lengths 8 and 20 both pass.
        	if (passwd.length() < 8)
        	{
        		checkOK = false;
        		notifyError(16);
        	}
        	else if (passwd.length() > 20)
        	{
        		checkOK = false;
        		notifyError(17);
        	}
        	else
        	{
        		checkOK = true;
        	}
        }
        if (checkOK)
        {
            if (!NetUtils.isNetworkAvailable(context))
            {
                notifyError(15);
            }
            else
            {
                (new RegisterTask(this, email, passwd)).execute(new Void[0]);
            }
        }
	}
}
