/*
 * Base for the app's fragments, mirroring the activity base. onCreate creates a DialogHelper and
 * registers a broadcast receiver on the host activity; onDestroy dismisses any progress dialog and
 * then unregisters it. The receiver's filter holds the concrete class's full name plus whatever
 * addAction adds, which is ACTION_FINISH by default. The class-name action calls doRefresh with
 * the intent, and every other action goes to doOtherAction. Dialog, screen, keyboard and unit
 * helpers all get their context through getActivity, so they expect the fragment to be attached.
 */
package com.dravivan.basePro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanmenix.util.LogUtil;

public class BaseFragment extends Fragment {
	private FragmentReceiver receiver;
	
	DialogHelper mDialogHelper;
	
	/**
	 * A fixed string, whereas the activity base reads its finish action from resources at startup.
	 */
	public static final String ACTION_FINISH = "com.dravivan.basePro.activity.action.finish";
	/**
	 * Reflects only what showSoftKeyboard and hideSoftKeyboard last did; keyboard changes made by
	 * other code do not update it.
	 */
	protected boolean isSoftShowing = false;
	
	
	@SuppressWarnings({ "unchecked", "unused" })
	protected <T extends View> T getViewInstance(View parantView, int id) {
		return (T) parantView.findViewById(id);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.d(getClass().getSimpleName(), " onCreate..");
		super.onCreate(savedInstanceState);
		mDialogHelper = new DialogHelper();
		registReceiver();
	}
	
	/**
	 * Registers for a refresh action named after the concrete class.
	 */
	private void registReceiver() {
		receiver = new FragmentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(getClass().getName());
		addAction(filter);

		// Registration goes through the host activity, so onCreate needs the fragment attached,
		// and onDestroy needs an activity available to unregister from.
		getActivity().registerReceiver(receiver, filter);

	}
	
	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewByIdImpl(View rootView, int id) {
		return (T)rootView.findViewById(id);
	}
	
	private void unRegistReceiver(){
		getActivity().unregisterReceiver(receiver);
	}
	
	protected void addAction(IntentFilter filter){
		// Subclasses that override this must call super to keep ACTION_FINISH in the filter.
		filter.addAction(ACTION_FINISH);
	}
	
	class FragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Compares against the runtime class name, the same value registReceiver put in the
			// filter, so each subclass matches its own name rather than BaseFragment's.
			if (BaseFragment.this.getClass().getName().equals(action)) {
				doRefresh(intent);
			} else {
				doOtherAction(intent);
			}
		}

	}
	
	/**
	 * 屏幕宽度
	 */
	@SuppressLint("NewApi")
	public int screenWidth() {
		Point outSize = new Point();
		
			getActivity().getWindowManager().getDefaultDisplay().getSize(outSize);
			return outSize.x;
		
	}
	
	/**
	 * 屏幕高度
	 */
	@SuppressLint("NewApi")
	public int screenHeight() {
		Point outSize = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(outSize);
		return outSize.y;
	}
	
	public void hideSoftKeyboard(){
		// The flag is cleared even when the fragment is detached or no view has focus and nothing
		// is actually hidden.
		isSoftShowing = false;
		Activity ack = getActivity();
		if(ack == null) return;
		
		View view = ack.getCurrentFocus();
		if(view != null){
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	protected void showSoftKeyboard() {
		View view = getActivity().getCurrentFocus();
		if(view != null){
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);			
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			// Set only when a focused view existed to show the keyboard for.
			isSoftShowing = true;
		}
	}

	protected int getStatusbarHeigth() {
		Rect rect = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top edge of the window's visible frame, which is the height taken by system
		// decoration above the app's window.
		return rect.top;
	}
	
	protected void showAlertTip(String tipMsg, DialogListener confirmListener, DialogListener cancelListener){
		// Cancelable by default.
		showAlertTip(tipMsg, confirmListener, cancelListener, true);
	}
	
	protected Dialog showAlertTip(String tipMsg, DialogListener confirmListener, DialogListener cancelListener, boolean cancelAble){
		return mDialogHelper.showAlertTip(getActivity(), tipMsg, confirmListener, cancelListener, cancelAble);
	}
	
	protected void showAlertConfirmTip(String tipMsg, DialogListener confirmListener){
		showAlertConfirmTip(tipMsg, confirmListener, true);
	}
	
	protected void showAlertConfirmTip(String tipMsg, DialogListener confirmListener, boolean cancelAble){
		mDialogHelper.showAlertConfirmTip(getActivity(), tipMsg, confirmListener, cancelAble);
	}
	
	public void showMemu(String[] items, DialogInterface.OnClickListener itemClick) {
		mDialogHelper.showMemu(getActivity(), items, itemClick);
	}
	
	public void showMemu(int itemIds, DialogInterface.OnClickListener itemClick) {
		mDialogHelper.showMemu(getActivity(), itemIds, itemClick);
	}
	
	public void showTip(String msg){
		mDialogHelper.showTip(getActivity(), msg);
	}
	
	public void showProgress(String message) {
		mDialogHelper.showProgress(getActivity(), message);
	}
	
	public void showProgress(int msgRes) {
		showProgress(getString(msgRes));
	}
	
	public void showProgress(String message, DialogInterface.OnCancelListener listener) {
		mDialogHelper.showProgress(getActivity(), message, listener);
	}
	
	public void dismissProgress() {
		mDialogHelper.dismissProgress();
	}
	
	public int dp2px(int dp) {
		return mDialogHelper.dp2px(getActivity(), dp);
	}
	
	protected int sp2px(int sp) {
		return mDialogHelper.sp2px(getActivity(), sp);
	}

	protected void doRefresh(Intent intent){
		
	}
	
	private void doOtherAction(Intent intent){
		
	}
	
	@Override
	public void onDestroy() {
		// The progress dialog is dismissed before the receiver is removed and before
		// super.onDestroy.
		dismissProgress();
		unRegistReceiver();		
		super.onDestroy();
	}
	
	protected boolean isInvalid(){
		// True when the fragment has no host activity or is not added, so callbacks that arrive
		// late can check this before touching views or dialogs.
		return getActivity() == null || !isAdded();
	}
	
}
