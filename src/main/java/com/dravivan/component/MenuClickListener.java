package com.dravivan.component;

/**
 * Told which row of a MenuWidget was clicked, after the menu has closed.
 */
public interface MenuClickListener {

	void menuClick(int position, String menuDesc);
}
