/*
 * Callback that MainMenuPanel.close invokes after the menu popup has closed.
 */
package com.mx.garralia.baseui;

public interface MenuDismissListener {

	/**
	 * 当菜单被关闭时调用
	 */
	public void onMenuDismiss();
}
