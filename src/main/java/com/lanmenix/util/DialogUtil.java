/*
 * Builds and shows styled dialogs: a bottom menu of up to six entries, one-button and two-button
 * message dialogs, a text-input dialog and an image viewer. Most builders create the dialog
 * through initializeDialog, which sizes the window to the screen width minus a side margin, then
 * fill its views from a DialogParams and display it through show. The DialogParams object is
 * shared state: the builder stores the created dialog in it, and the installed click handlers call
 * its dismiss before forwarding the click to its clickListener. One DialogParams therefore tracks
 * the dialog most recently built with it.
 */
package com.lanmenix.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class DialogUtil {
	/**
	 * Wraps the listener and menu labels in a new DialogParams; flagDismiss decides whether a tap
	 * closes the dialog before the listener runs.
	 */
	public static Dialog showMenuDialog(Context ctx, View.OnClickListener l,
			boolean flagDismiss, String... menus) {
		DialogParams p = new DialogParams(l, menus);
		return showMenuDialog(ctx, p, flagDismiss);
	}

	/**
	 * Passes false, so the dialog stays open after a tap and the listener must close it itself,
	 * for example through DialogUtil.dismiss.
	 */
	public static Dialog showMenuDialog(Context ctx, View.OnClickListener l,
			String... menus) {
		return showMenuDialog(ctx, l, false, menus);
	}

	/**
	 * With p null the dialog is still shown, but its rows keep the layout's text and get no click
	 * handlers.
	 */
	public static Dialog showMenuDialog(Context ctx, final DialogParams p,
			final boolean needDismiss) {
		Dialog alertDialog = initializeDialog(ctx, R.layout.dialog_bottommenu,
				R.style.menu_dialog);
		TextView item1 = (TextView) alertDialog.findViewById(R.id.item1);
		TextView item2 = (TextView) alertDialog.findViewById(R.id.item2);
		TextView item3 = (TextView) alertDialog.findViewById(R.id.item3);
		TextView item4 = (TextView) alertDialog.findViewById(R.id.item4);
		TextView item5 = (TextView) alertDialog.findViewById(R.id.item5);
		TextView item6 = (TextView) alertDialog.findViewById(R.id.item6);
		View diver1 = alertDialog.findViewById(R.id.diver1);
		View diver2 = alertDialog.findViewById(R.id.diver2);
		View diver3 = alertDialog.findViewById(R.id.diver3);
		View diver4 = alertDialog.findViewById(R.id.diver4);
		View diver5 = alertDialog.findViewById(R.id.diver5);
		if (p != null) {
			if (p.menus != null) {
				final String[] menus = p.menus;
				final int menuCount = menus.length;
				// Labels beyond the sixth are ignored because there are only six item views.
				for (int i = 0; i < menuCount; i++) {
					if (i == 0) {
						item1.setText(menus[i]);
						item1.setTextColor(ctx.getResources().getColor(
								R.color.black));
					} else if (i == 1) {
						item2.setText(menus[i]);
						item2.setTextColor(ctx.getResources().getColor(
								R.color.black));
					} else if (i == 2) {
						item3.setText(menus[i]);
						item3.setTextColor(ctx.getResources().getColor(
								R.color.black));
					} else if (i == 3) {
						item4.setText(menus[i]);
						item4.setTextColor(ctx.getResources().getColor(
								R.color.black));
					} else if (i == 4) {
						item5.setText(menus[i]);
						item5.setTextColor(ctx.getResources().getColor(
								R.color.black));
					} else if (i == 5) {
						item6.setText(menus[i]);
						item6.setTextColor(ctx.getResources().getColor(
								R.color.black));
					}
				}
				// Hides the unused rows and their separators: with 3 labels, item4 to item6 and
				// diver3 to diver5 are removed, leaving three rows and diver1 to diver2. With
				// exactly six labels nothing is hidden.
				if (menuCount == 1) {
					item2.setVisibility(View.GONE);
					item3.setVisibility(View.GONE);
					item4.setVisibility(View.GONE);
					item5.setVisibility(View.GONE);
					item6.setVisibility(View.GONE);

					diver1.setVisibility(View.GONE);
					diver2.setVisibility(View.GONE);
					diver3.setVisibility(View.GONE);
					diver4.setVisibility(View.GONE);
					diver5.setVisibility(View.GONE);
				} else if (menuCount == 2) {
					item3.setVisibility(View.GONE);
					item4.setVisibility(View.GONE);
					item5.setVisibility(View.GONE);
					item6.setVisibility(View.GONE);

					diver2.setVisibility(View.GONE);
					diver3.setVisibility(View.GONE);
					diver4.setVisibility(View.GONE);
					diver5.setVisibility(View.GONE);
				} else if (menuCount == 3) {
					item4.setVisibility(View.GONE);
					item5.setVisibility(View.GONE);
					item6.setVisibility(View.GONE);
					diver3.setVisibility(View.GONE);
					diver4.setVisibility(View.GONE);
					diver5.setVisibility(View.GONE);
				} else if (menuCount == 4) {
					item5.setVisibility(View.GONE);
					item6.setVisibility(View.GONE);
					diver4.setVisibility(View.GONE);
					diver5.setVisibility(View.GONE);
				} else if (menuCount == 5) {
					item6.setVisibility(View.GONE);
					diver5.setVisibility(View.GONE);
				}
			}

			// One handler serves all six rows, so the caller tells them apart by the View passed
			// to onClick.
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (needDismiss) {
						p.dismiss();
					}
					if (p.clickListener != null) {
						p.clickListener.onClick(v);
					}
				}
			};

			if (null != p.onDismissListener) {
				alertDialog.setOnDismissListener(p.onDismissListener);
			}

			// Stored before any click can happen so that p.dismiss() in the handler reaches this
			// dialog.
			p.dialog = alertDialog;
			item1.setOnClickListener(clickListener);
			item2.setOnClickListener(clickListener);
			item3.setOnClickListener(clickListener);
			item4.setOnClickListener(clickListener);
			item5.setOnClickListener(clickListener);
			item6.setOnClickListener(clickListener);
		}

		return show(alertDialog);
	}

	/**
	 * Uses the normal_dialog style for every dialog that does not name its own.
	 */
	private static Dialog initializeDialog(Context context, int layoutResID) {
		return initializeDialog(context, layoutResID, R.style.normal_dialog);
	}

	private static Dialog initializeDialog(Context context, int layoutResID,
			int defStyle) {
		Dialog alertDialog = new Dialog(context, defStyle);
		alertDialog.setContentView(layoutResID);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The window is the screen width less 30dp on each side: on a 1080-pixel-wide screen at
		// density 3 the padding is 90, giving 1080 - 180 = 900 pixels, while the height follows
		// the content.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		float padding = 30 * context.getResources().getDisplayMetrics().density;

		lp.width = Math.round(width - padding * 2);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		// A touch outside closes the dialog; the input dialog turns this off again.
		alertDialog.setCanceledOnTouchOutside(true);
		return alertDialog;
	}

	private static Dialog initializeOneButtonDialog(Context context,
			final DialogParams params) {
		final Dialog dialog = initializeDialog(context,
				R.layout.dialog_one_button_layout);
		TextView alertMessage = (TextView) dialog
				.findViewById(R.id.dialog_content);
		// Lets a long message scroll inside its TextView.
		alertMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
		Button buttonOK = (Button) dialog.findViewById(R.id.dialog_sure_btn);

		if (params != null) {
			alertMessage.setText(params.messageText);
			params.dialog = dialog;
			dialog.setOnKeyListener(params.onKeyListener);
			if (null != params.onDismissListener) {
				dialog.setOnDismissListener(params.onDismissListener);
			}
		}
		// The listener is installed whether or not params is null. Without params it only dismisses
		// the dialog; otherwise it dismisses through params before forwarding the click.
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (params == null) {
					DialogUtil.dismiss(dialog);
					return;
				}
				params.dismiss();
				if (params.clickListener != null) {
					params.clickListener.onClick(v);
				}
			}
		});

		return dialog;
	}

	private static Dialog initializeTwoButtonDialog(Context context,
			final DialogParams params) {
		Dialog dialog = initializeDialog(context,
				R.layout.dialog_two_button_layout);
		TextView alertTitle = (TextView) dialog
				.findViewById(R.id.dialog_title);
		TextView alertMessage = (TextView) dialog
				.findViewById(R.id.dialog_content);
		Button buttonOK = (Button) dialog.findViewById(R.id.dialog_sure_btn);
		Button buttonCancel = (Button) dialog
				.findViewById(R.id.dialog_cancel_btn);

		if (params != null) {
			alertTitle.setText(params.title);
			// An empty or null title hides the title view instead of leaving a blank row.
			if (TextUtils.isEmpty(params.title)) {
				alertTitle.setVisibility(View.GONE);
			}
			alertMessage.setText(params.messageText);
			
			buttonOK.setOnClickListener(params.clickListener);
			buttonCancel.setOnClickListener(params.clickListener);
			params.dialog = dialog;
			dialog.setOnKeyListener(params.onKeyListener);

			if (null != params.onDismissListener) {
				dialog.setOnDismissListener(params.onDismissListener);
			}
		}

		// Both buttons share this handler, which dismisses first and then forwards; the listener
		// tells OK from Cancel by the clicked view. It uses params without a null check, so it
		// depends on showTwoButtonDialog rejecting a null params.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				params.dismiss();
				if (params.clickListener != null) {
					params.clickListener.onClick(v);
				}
			}
		};
		buttonOK.setOnClickListener(clickListener);
		buttonCancel.setOnClickListener(clickListener);
		return dialog;
	}
	
	private static Dialog initializeInputDialog(Context context,
			final DialogParams params, boolean singline, int maxlenght) {
		Dialog dialog = initializeDialog(context,
				R.layout.dialog_input_layout);
		// Overrides the outside-touch cancel set in initializeDialog, so a touch outside no longer
		// closes this dialog.
		dialog.setCanceledOnTouchOutside(false);
		TextView alertTitle = (TextView) dialog
				.findViewById(R.id.dialog_title);
		final EditText msg = (EditText) dialog
				.findViewById(R.id.dialog_content);
		msg.setSingleLine(singline);
		// Replaces any filters the layout set with a single length cap of maxlenght characters.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxlenght);
		msg.setFilters(filters);
		
		Button buttonOK = (Button) dialog.findViewById(R.id.dialog_sure_btn);
		Button buttonCancel = (Button) dialog
				.findViewById(R.id.dialog_cancel_btn);
		if (params != null) {
			alertTitle.setText(params.title);
			if (TextUtils.isEmpty(params.title)) {
				alertTitle.setVisibility(View.GONE);
			}
			msg.setText(params.messageText);
			msg.setBackgroundColor(Color.TRANSPARENT);
			buttonOK.setOnClickListener(params.clickListener);
			buttonCancel.setOnClickListener(params.clickListener);
			params.dialog = dialog;
			dialog.setOnKeyListener(params.onKeyListener);

			if (null != params.onDismissListener) {
				dialog.setOnDismissListener(params.onDismissListener);
			}
		}

		// Dismissing does not clear the EditText, so its text can still be read afterwards. The
		// text is put in the clicked view's tag, and the listener fetches it with v.getTag().
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				params.dismiss();
				String msgStr = msg.getText()
						.toString();
				v.setTag(msgStr);
				if (params.clickListener != null) {
					params.clickListener.onClick(v);
				}
			}
		};

		buttonOK.setOnClickListener(clickListener);
		buttonCancel.setOnClickListener(clickListener);
		return dialog;
	}

	/**
	 * Accepts a null params: the dialog then shows the layout's default message, and its button
	 * only closes it.
	 */
	public static Dialog showOneButtonDialog(Context ctx, DialogParams params) {
		if (ctx == null) {
			return null;
		}
		return show(initializeOneButtonDialog(ctx, params));
	}

	/**
	 * Returns null without showing anything when ctx or params is null, because the two-button
	 * handler reads params.
	 */
	public static Dialog showTwoButtonDialog(Context ctx, DialogParams params) {
		if (ctx == null || params == null) {
			return null;
		}

		return show(initializeTwoButtonDialog(ctx, params));
	}
	
	public static Dialog showInputDialog(Context ctx, DialogParams params,
			boolean singline, int maxlenght) {
		if (ctx == null || params == null) {
			return null;
		}

		return show(initializeInputDialog(ctx, params, singline, maxlenght));
	}

	/**
	 * Carries texts, menu labels and listeners into a builder and, once built, holds the dialog so
	 * that handlers and callers can dismiss it or read its content.
	 */
	public static class DialogParams {
		private String title;
		private String messageText;
		private View.OnClickListener clickListener;
		private Dialog dialog;
		private String[] menus;
		private DialogInterface.OnDismissListener onDismissListener;
		private DialogInterface.OnKeyListener onKeyListener;

		public DialogParams() {
		}

		public DialogParams(String title, String messageText,
				View.OnClickListener l) {
			this.title = title;
			this.messageText = messageText;
			this.clickListener = l;
		}

		public DialogParams(String title, String messageText, View.OnClickListener l,
				DialogInterface.OnDismissListener onDismissListener) {
			this.title = title;
			this.messageText = messageText;
			this.clickListener = l;
			this.onDismissListener = onDismissListener;
		}

		public DialogParams(View.OnClickListener l, String... menus) {
			this.menus = menus;
			this.clickListener = l;
		}
		
		public DialogParams(View.OnClickListener l,
				DialogInterface.OnDismissListener onDismissListener, String... menus) {
			this.menus = menus;
			this.clickListener = l;
			this.onDismissListener = onDismissListener;
		}

		public DialogParams setMsg(String msg) {
			this.messageText = msg;
			return this;
		}

		public DialogParams setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Reads dialog_content of the last dialog built with these params, which is the message of
		 * a message dialog or the current text of the input dialog. Returns an empty string before
		 * any dialog is built or when the layout has no such view.
		 */
		public String getContent() {
			if (dialog != null) {
				TextView alertMessage = (TextView) dialog
						.findViewById(R.id.dialog_content);
				if (alertMessage != null) {
					return alertMessage.getText().toString();
				}
			}
			return "";
		}

		/**
		 * The wrapping handlers read this field at click time, so a listener set after the dialog
		 * is shown still receives the clicks.
		 */
		public void setConfirmListener(View.OnClickListener l) {
			this.clickListener = l;
		}

		/**
		 * Read only while a dialog is being built, so it must be set before the show call.
		 */
		public void setKeyListener(DialogInterface.OnKeyListener onKeyListener) {
			this.onKeyListener = onKeyListener;
		}

		/**
		 * Does nothing until a builder has stored a dialog here.
		 */
		public void dismiss() {
			DialogUtil.dismiss(dialog);
		}
	}

	/**
	 * Exceptions from show() are printed and swallowed, and the dialog is returned whether or not
	 * it appeared.
	 */
	private static Dialog show(Dialog d) {
		try {
			d.show();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return d;
	}

	/**
	 * Ignores null and swallows any exception raised while dismissing.
	 */
	public static void dismiss(Dialog d) {
		try {
			if (d != null)
				d.dismiss();
		} catch (Exception exp) {
		}
	}


	/**
	 * Builds the dialog directly, so it keeps the style's window size rather than the width set by
	 * initializeDialog. It returns nothing, so only a touch outside or the system closes it.
	 */
	public static void showImageDialog(Context context, String path) {
		Dialog dialog = new Dialog(context, R.style.normal_dialog);
		dialog.setContentView(R.layout.dialog_img_layout);
		ImageView imageView = (ImageView) dialog.findViewById(R.id.img_dialog_view);
		imageView.setImageURI(Uri.fromFile(new File(path)));
		dialog.setCanceledOnTouchOutside(true);
		show(dialog);
	}
	
}
