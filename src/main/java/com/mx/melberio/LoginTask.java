/*
 * Logs in on a background thread and, if that succeeds, queries the profile, saves the login state
 * and saves the avatar. Each step is published as an Integer[] pair of kind and value, and
 * onProgressUpdate forwards it on the main thread to AccountManager. Stage values are 30 at start,
 * then 31 through 35.
 */
package com.mx.melberio;

import android.os.AsyncTask;

import com.mx.selvarel.Logger;

final class LoginTask extends AsyncTask
{
	private AccountManager accountManager;

	/**
	 * These are the kinds used as the first element of each progress pair. They must stay constant
	 * expressions, because onProgressUpdate uses them as case labels.
	 */
	private final int stepResult = 0;

	private final int stepProgress = 1;

	private final int stepStage = 2;

	LoginTask(AccountManager accountManager)
	{
		super();
		
		this.accountManager = accountManager;
	}

	@Override
	protected final Object doInBackground(Object... p)
	{
		// Callers must execute the task with a String[] for this cast to hold. Two elements are
		// treated as email and password; any other count is passed whole to performSnsLogin.
		String[] paramsArray = (String[]) p;
		int loginResult;

		Logger.info("MxAccount", "开始登录验证");
		if (2 == paramsArray.length)
		{
			loginResult = AccountManager.performLogin(paramsArray[0], paramsArray[1], DeviceInfo.getInstance().getDeviceGuid());
		}
		else
		{
			loginResult = AccountManager.performSnsLogin(DeviceInfo.getInstance().getDeviceGuid(), paramsArray);
		}

		// PROGRESS1: login step
		publishProgress(
				new Integer[]
				{
						stepResult, loginResult
				});

		// PROGRESS2: query profile step
		publishProgress(
				new Integer[]
				{
						stepStage, 31
				});

		// Only a result of 1 continues, and stage 31 has already been reported even when the login
		// fails.
		if (1 != loginResult)
			return loginResult;

		if (isCancelled())
			return loginResult;
		
		// PROGRESS3: progress value
		publishProgress(
				new Integer[]
				{
						stepStage, 32
				});
		
		int querySuccess = accountManager.queryUserInfo();
		
		// query result
		publishProgress(
				new Integer[]
				{
						stepProgress, querySuccess
				});
		
		// PROGRESS4: query avatar step
		publishProgress(
				new Integer[]
				{
						stepStage, 33
				});
		
		// Login state and avatar are saved only when the profile query returned 1 and the task was
		// not cancelled.
		if ((querySuccess != 1) || isCancelled())
			return querySuccess;
		
		AccountManager.saveLoginState(accountManager);
		
		// PROGRESS5: progress value
		publishProgress(
				new Integer[]
				{
						stepStage, 34
				});
	
		int saveSuccess = AccountManager.saveAvatar(AccountManager.pendingUser.avatarUrl);
		
		publishProgress(
				new Integer[]
				{
						stepProgress, saveSuccess
				});
		
		// PROGRESS6: progress avatar
		publishProgress(
				new Integer[]
				{
						stepStage, 35
				});
		
		// The avatar save result is reported only through progress; the task's result is the
		// profile query result.
		return querySuccess;
	}

	@Override
	protected final void onPostExecute(Object o)
	{
	}

	@Override
	protected final void onProgressUpdate(Object... p)
	{
		Integer[] paramsArray = (Integer[]) p;
		if (!isCancelled())
		{
			Logger.info("MxAccount", "更新进度++++++++++++++++" + paramsArray[0] + ":" + paramsArray[1]);
			switch (paramsArray[0].intValue())
			{
			case stepStage:
				AccountManager.dispatchProgress(accountManager, paramsArray[1].intValue());
				break;
			case stepProgress:
				AccountManager.dispatchResult(accountManager, paramsArray[1].intValue());
				AccountManager.applyLoginResult(accountManager, paramsArray[1].intValue());
				break;
			case stepResult:
				AccountManager.handleLoginResult(accountManager, paramsArray[1].intValue());
				AccountManager.dispatchStatus(accountManager, paramsArray[1].intValue());
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected final void onPreExecute()
	{
		if (!isCancelled())
			AccountManager.dispatchProgress(accountManager, 30);
	}
}
