package com.dravivan.component;

/**
 * One row of MenuWidget: an optional icon (0 for none) and its text.
 */
public class MenuItem {

	private int menuResId;
	private String menuDesc;

	public MenuItem(int menuResId, String menuDesc) {
		this.menuResId = menuResId;
		this.menuDesc = menuDesc;
	}

	public int getMenuResId() {
		return menuResId;
	}

	public String getMenuDesc() {
		return menuDesc;
	}
}
