/*
 * Holds the account-change action string, read from AccountManager once when the class is
 * initialized.
 */
package com.mx.garralia;

import com.mx.melberio.AccountManager;

public final class BrowserConstants
{
  public static final String USER_SWITCH_ACTION = AccountManager.getInstance().getAccountChangeAction();
}
