/*
 * Base for the app's activities. onCreate creates the dialog helper, then calls initLayout,
 * initActionBar and registReceiver in that order, so subclasses fill in those hooks rather than
 * reorder them. A broadcast receiver lives from onCreate to onDestroy. It routes the finish action
 * to finish, a refresh action named after the concrete class to doRefresh, and any extra actions a
 * subclass adds through addAction to doOtherAction. The other methods forward dialogs, progress
 * and dp/sp conversion to DialogHelper, with this activity as the context.
 */
package com.dravivan.basePro;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.dravivan.basePro.service.Resource;
import com.lanmenix.util.LogUtil;

@SuppressLint("NewApi")
public class BaseActivity extends ActionBarActivity {
	/**
	 * Copied when the activity is constructed. DravivanApplication.onCreate sets
	 * Resource.ACTION_FINISH from resources, and that runs before any activity exists.
	 */
	public String ACTION_FINISH = Resource.ACTION_FINISH;
	/**
	 * Stays null until registReceiver sets it to the fully qualified name of the running subclass,
	 * so a sender refreshes one kind of screen by broadcasting that class name as the action.
	 */
	public String ACTION_REFRESH = null;
	
	private ActivityReceiver receiver;
	protected ActionBar mActionBar;
	
	DialogHelper mDialogHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    LogUtil.d(getClass().getSimpleName(), " onCreate..");
	    super.onCreate(savedInstanceState);
	    // Created before initLayout, so subclass layout code can already show dialogs or convert
	    // dp and sp values.
	    mDialogHelper = new DialogHelper();
	    initLayout();
	    initActionBar();
	    registReceiver();
	}
	
	protected <T extends View> T findViewByIdImpl(int id) {
		return (T)findViewById(id);
	}
	
	protected void initLayout() {
	  
	}
	
	protected void initActionBar() {
	  // getSupportActionBar returns null when the theme has no action bar; subclasses such as
	  // SecondaryActivity use mActionBar right after super.onCreate.
	  mActionBar = getSupportActionBar();
	}
	
	/**
	 * Registers for the finish action and for a refresh action named after the concrete class.
	 */
	private void registReceiver() {
		receiver = new ActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FINISH);
		ACTION_REFRESH = this.getClass().getName();
		filter.addAction(ACTION_REFRESH);
		// The hook runs before registration, so actions a subclass adds here become part of the
		// filter; when they arrive they reach doOtherAction.
		addAction(filter);

		registerReceiver(receiver, filter);

	}
	
	/**
	 * 屏幕宽度
	 */
	public int screenWidth() {
		Point outSize = new Point();

		int sdk_int = Build.VERSION.SDK_INT;
		this.getWindowManager().getDefaultDisplay().getSize(outSize);
		return outSize.x;

	}
	
	/**
	 * 屏幕高度
	 */
	public int screenHeight() {
		Point outSize = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(outSize);
		return outSize.y;
	}

	class ActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The refresh match is checked first; any action that is neither refresh nor finish,
			// which means the ones added through addAction, falls through to doOtherAction.
			if (ACTION_REFRESH.equals(action)) {
				doRefresh();
			} else if (ACTION_FINISH.equals(action)) {
				BaseActivity.this.finish();
			} else {
				doOtherAction(intent);
			}
		}

	}
	
	protected void addAction(IntentFilter filter){
		
	}
	
	private void unRegistReceiver(){
		BaseActivity.this.unregisterReceiver(receiver);
	}
	
	protected void showAlertTip(String tipMsg, DialogListener confirmListener, DialogListener cancelListener){
		mDialogHelper.showAlertTip(this, tipMsg, confirmListener, cancelListener, true);
	}
	
	protected void showAlertTip(String tipMsg, DialogListener confirmListener, DialogListener cancelListener, boolean cancelAble){
		mDialogHelper.showAlertTip(this, tipMsg, confirmListener, cancelListener, cancelAble);
	}
	
	protected void showAlertConfirmTip(String tipMsg, DialogListener confirmListener){
		mDialogHelper.showAlertConfirmTip(BaseActivity.this, tipMsg, confirmListener);
	}
	
	public void showProgress(String message) {
		mDialogHelper.showProgress(this, message);
	}
	
	public void showProgress(int msgRes) {
		showProgress(getString(msgRes));
	}
	
	public void showProgress(String message, DialogInterface.OnCancelListener listener) {
		mDialogHelper.showProgress(this, message, listener);
	}
	
	public void dismissProgress() {
		mDialogHelper.dismissProgress();
	}
	
	public int dp2px(int dp){
		return mDialogHelper.dp2px(this, dp);
	}
	
	protected int sp2px(int sp) {
		return mDialogHelper.sp2px(this, sp);
	}

	protected void doRefresh(){
		
	}
	
	protected void doOtherAction(Intent intent){
		
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, pairing the registration made in onCreate.
		unRegistReceiver();		
		super.onDestroy();
	}
	
	public void showTip(String msg){
		mDialogHelper.showTip(BaseActivity.this, msg);
	}
	
	public void showMemu(String[] items, DialogInterface.OnClickListener itemClick) {
		mDialogHelper.showMemu(this, items, itemClick);
	}
	
	public void showMemu(int itemIds, DialogInterface.OnClickListener itemClick) {
		mDialogHelper.showMemu(this, itemIds, itemClick);
	}
	
	@Override
	protected void onResume() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    if (nm != null) {
	    	// Clears the notification posted under the id R.id.lv_msg each time the activity comes
	    	// to the front, before the rest of resume handling.
	    	nm.cancel(R.id.lv_msg);
	    }
		super.onResume();
	}
	
	protected <T extends View> T getViewInstance(int id) {
		return (T) findViewById(id);
	}
}
