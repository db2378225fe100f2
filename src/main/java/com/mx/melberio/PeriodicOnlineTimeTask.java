/*
 * An online-time task that skips anonymous users and, after a report, reschedules itself with
 * getInterval() only while isOnline() holds.
 */
package com.mx.melberio;

final class PeriodicOnlineTimeTask extends OnlineTimeTask
{
	private AccountManager accountManager;

	PeriodicOnlineTimeTask(AccountManager accountManager)
	{
		super();
		this.accountManager = accountManager;
	}

	public final void run()
	{
		if (AccountManager.isAnonymousUser())
		{
			onlineState = 0;
			return;
		}
		
		super.run();
		
		if (isOnline())
			accountManager.scheduleOnline(getInterval());
	}
}
