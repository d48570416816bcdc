package com.dravivan.basePro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Dialogs, tips and unit conversions shared by BaseActivity and BaseFragment. Each owner keeps one
 * helper, which remembers its progress dialog so that dismissProgress can close it.
 */
class DialogHelper {
	private ProgressDialog mProgress;

	/**
	 * Two-button alert. Either button closes the dialog, then calls its listener when one is given.
	 */
	Dialog showAlertTip(Context context, String tipMsg, final DialogListener confirmListener,
			final DialogListener cancelListener, boolean cancelAble) {
		final Dialog dialog = createDialog(context, R.layout.dialog_two_button_layout, tipMsg, cancelAble);
		dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
		dialog.findViewById(R.id.dialog_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (confirmListener != null) {
					confirmListener.onDialogClick(v);
				}
			}
		});
		dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (cancelListener != null) {
					cancelListener.onDialogClick(v);
				}
			}
		});
		dialog.show();
		return dialog;
	}

	Dialog showAlertConfirmTip(Context context, String tipMsg, DialogListener confirmListener) {
		return showAlertConfirmTip(context, tipMsg, confirmListener, true);
	}

	/**
	 * One-button alert: the button closes the dialog, then calls the listener when one is given.
	 */
	Dialog showAlertConfirmTip(Context context, String tipMsg, final DialogListener confirmListener,
			boolean cancelAble) {
		final Dialog dialog = createDialog(context, R.layout.dialog_one_button_layout, tipMsg, cancelAble);
		dialog.findViewById(R.id.dialog_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (confirmListener != null) {
					confirmListener.onDialogClick(v);
				}
			}
		});
		dialog.show();
		return dialog;
	}

	private Dialog createDialog(Context context, int layout, String tipMsg, boolean cancelAble) {
		Dialog dialog = new Dialog(context, R.style.normal_dialog);
		dialog.setContentView(layout);
		((TextView) dialog.findViewById(R.id.dialog_content)).setText(tipMsg);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = context.getResources().getDisplayMetrics().widthPixels - 2 * dp2px(context, 30);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setCancelable(cancelAble);
		dialog.setCanceledOnTouchOutside(cancelAble);
		return dialog;
	}

	void showProgress(Context context, String message) {
		showProgress(context, message, null);
	}

	/**
	 * Shows a spinning progress with the message, reusing the shown one. A listener makes it
	 * cancelable with the back key.
	 */
	void showProgress(Context context, String message, DialogInterface.OnCancelListener listener) {
		if (context == null) {
			return;
		}
		if (mProgress == null || mProgress.getOwnerActivity() != context) {
			dismissProgress();
			mProgress = new ProgressDialog(context);
			mProgress.setIndeterminate(true);
			mProgress.setCanceledOnTouchOutside(false);
		}
		mProgress.setMessage(message);
		mProgress.setCancelable(listener != null);
		mProgress.setOnCancelListener(listener);
		if (!mProgress.isShowing()) {
			mProgress.show();
		}
	}

	void dismissProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			try {
				mProgress.dismiss();
			} catch (Exception e) {
				// the window is already gone with its activity
			}
		}
	}

	void showTip(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	void showMemu(Context context, String[] items, DialogInterface.OnClickListener itemClick) {
		new AlertDialog.Builder(context).setItems(items, itemClick).show();
	}

	/**
	 * itemIds names a string-array resource.
	 */
	void showMemu(Context context, int itemIds, DialogInterface.OnClickListener itemClick) {
		new AlertDialog.Builder(context).setItems(itemIds, itemClick).show();
	}

	int dp2px(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	int sp2px(Context context, int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}
}
