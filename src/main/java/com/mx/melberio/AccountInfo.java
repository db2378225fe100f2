/*
 * Holds one account's email, password, ticket and user id alongside its owning AccountManager;
 * clear() nulls all four fields.
 */
package com.mx.melberio;

final class AccountInfo
{
	private AccountManager owner;
	
	public String email;
	public String password;
	public String ticket;
	public String userId;
	
    AccountInfo(AccountManager accountManager)
    {
    	this.owner = accountManager;
    }
    
	public final void clear()
	{
		email = null;
		password = null;
		ticket = null;
		userId = null;
	}
}
