package com.dravivan.basePro;

import android.view.View;

/**
 * Click callback of the buttons in the alert dialogs that DialogHelper shows.
 */
public interface DialogListener {
	void onDialogClick(View view);
}
