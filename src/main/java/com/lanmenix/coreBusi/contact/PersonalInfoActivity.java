/*
 * Shows the signed-in user's profile (name, signature, sex, birthday, head picture) and lets the
 * user change each item. Every value shown is read from the self UserEntity held by the auth
 * service, and updateView copies it into the views on each resume and after service replies. Edits
 * go out through the friend service with this activity as JBusiCallback, and callback writes the
 * returned values back into the self entity before redrawing. A new head picture takes this path:
 * menu pick, crop in PhotoActivity, head file parameters requested, cropped file renamed and
 * uploaded, then image caches evicted and the head redrawn.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpProgressor;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.module.photo.ImageCache;
import com.dravivan.basePro.module.photo.PhotoActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.HeadView;
import com.dravivan.component.TitleModule;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PersonalInfoActivity extends PhotoActivity implements View.OnClickListener,
ModelPopup.OnDialogListener,JBusiCallback,JBusiNotifier,FHttpCallback,FHttpProgressor{
	
	private final static String TAG = PersonalInfoActivity.class.getSimpleName();
	/**
	 * Intent extra key under which both crop-complete hooks store the upload file type; callback
	 * reads it back when the file parameters arrive.
	 */
	private final static String FILE_TYPE = "FILE_TYPE";
	private static final int REQUEST_CODE_TAKE_PHOTO = 10001;
	private static final int REQUEST_CODE_CHOOSE_PHOTO = 10002;

	
	/**
	 * Starts this screen with no extras, since everything shown comes from the auth service.
	 */
	public static void actionLuanch(Activity activity){
		activity.startActivity(new Intent(activity.getBaseContext(), PersonalInfoActivity.class));
	}

	private TitleModule titleModule;
	private View nameView;
	private RelativeLayout nameRelative,otherRelative1,sigRelative,sexRelative,birthdayRelative;
	private LinearLayout rootLinear;
	private LayoutInflater inflater;
	private TextView userName,userSig,userSex,userBirtydy;
	private ImageView userCode;
	private View qrcodeView;
	
	private PullToRefreshScrollView scroll;
	private View popupView;

	private HeadView myHeadImg;

	private View layout1,bigHeadLayout ; //整个手机的根布局
	private ImageView myBigHeadImg;
	
	private Handler handler = new Handler();
	
	
	/**
	 * Photo file name derived from the user's own id; it is the head download target and the key
	 * evicted from ImageCache after an upload.
	 */
	private String headFileName; 
	private Uri absolutePath;
	private static final int MAX_SIGNATURE_LEN = 64;
	private int type;
	private final int RESULT_CODE = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_main);
		mActionBar.hide();
		scroll = (PullToRefreshScrollView) findViewById(R.id.layout_refresh);
		// Only a pull from the top starts a refresh; RefreshTask turns pulling off once it
		// finishes.
		scroll.setMode(Mode.PULL_FROM_START);
		
		scroll.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_2_refresh_head));
		scroll.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.relese_refresh_head));
		scroll.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refresh_head_ing));
		
		
		scroll.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				 new RefreshTask().execute();
			}
		});
		
		
		titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getString(R.string.user_info_details));
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
	
		 // Views must be bound before initBasicData runs, because it draws the head through
		 // myHeadImg.
		 initCompenet();
		 initBasicData();
		 initData();
		 
		
		 nameRelative.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				// Opens a three-entry menu; the handler matches the tapped item's id, and choosing
				// or taking a photo starts the crop flow that ends in onCropComplete or
				// onChooseCropComplete.
				DialogUtil.showMenuDialog(PersonalInfoActivity.this, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.item1){ //从相册选择
							onChoosePhoto();
						}else if(v.getId() ==  R.id.item2){ //拍照
							onTakePhoto();
						}else if(v.getId() ==  R.id.item3){
							onCancel();
                        }
					}
				},true, new String[]{getString(R.string.get_photo_choose),getString(R.string.paizhao),getString(R.string.cancel)});
			}
		});
		
		
		otherRelative1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When ProductConfig.isKCB() is true the detail editor is not opened and the row
				// does nothing.
				if(!ProductConfig.isKCB()){
					PersonalDetailEdit.actionLuanch(PersonalInfoActivity.this);//用户信息
				}
				
			}
		});
		sigRelative.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//个性签名
				PersonalNicName.actionLuanch(PersonalInfoActivity.this, getString(R.string.user_info_note));
			}
		});
		sexRelative.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//性别
				PersonSexEdit.actionLuanch(PersonalInfoActivity.this);
			}
		});
		// The QR content is the str_qrcode_add string followed by the user's own id.
		qrcodeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//二维码
				MyQRCodeActivity.actionLuanch(PersonalInfoActivity.this,getString(R.string.str_qrcode_add)+ ServiceManager.getInstance().getIAuthService().getSelfId());
				
			}
		});
		
		
		birthdayRelative.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A new MyPicker is built on every tap and stored in the field before show, so the
				// listener below can read its isDone flag. Months are zero-based, so 1987, 6, 11
				// opens the picker on 11 July 1987.
				datepickerdialog = new MyPicker(PersonalInfoActivity.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						
						// isDone is set only by a dialog button click, so the date is applied only
						// after the user presses a button, not on any other call of the listener.
						if(datepickerdialog.isDone){
							// The month is zero-based, hence the +1; for example year 1990, month
							// 0, day 5 gives "1990-01-05".
							String selYear = String.format(Locale.getDefault(), "%d-%02d-%02d", year,monthOfYear+1,dayOfMonth);
							UserEntity me = ServiceManager.getInstance().getIAuthService().getSelfInfo();
							// No request is sent when the chosen date equals the stored birthday;
							// otherwise the reply comes back through callback with this activity
							// as listener.
							if (!selYear.equals(me.getBirthday())) {
								ServiceManager.getInstance().getIFriendService().modifyBirthday(me.getUserId(), selYear, PersonalInfoActivity.this);
							}
						}
					}
				}, 1987, 6, 11);
				datepickerdialog.setTitle(getString(R.string.set_birthday));
				datepickerdialog.show();
			}
		});
	 
	}
	
	private MyPicker datepickerdialog;
	
	/**
	 * DatePickerDialog that records a button click in isDone and keeps the earliest selectable
	 * date at 1900.
	 */
	class MyPicker extends DatePickerDialog{

		//我要拦截事件
		public boolean isDone = false;
		public MyPicker(Context context, int theme,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		}
		public MyPicker(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
		
		/**
		 * Runs on each change in the picker; it resets the minimum date and re-inits the picker at
		 * the new date with this dialog as its change listener again.
		 */
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, so this is 1 January 1900, keeping the current time
			// of day. It becomes the earliest date the picker accepts.
			cal.set(1900, 0, 1);
			//得到一个长整型的时间值
			long time = cal.getTimeInMillis();
			getDatePicker().setMinDate(time);
			getDatePicker().init(year, month, day, this);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Set before super.onClick, which is what calls the OnDateSetListener, so the flag is
			// already true when the listener checks it.
			isDone = true;
			super.onClick(dialog, which);
		}
		
	}

	private synchronized void initData() {
	}
	
	/**
	 * 初始化组件，显示头像组件
	 */
	private void initCompenet() {
		 
		layout1 = findViewById(R.id.layout1);
		layout1.setClickable(true);
		layout1.setFocusable(true);
		rootLinear = (LinearLayout) findViewById(R.id.layout_root);
		nameRelative= (RelativeLayout) findViewById(R.id.title_relative);
		otherRelative1= (RelativeLayout) findViewById(R.id.other_relative1);
		qrcodeView = (RelativeLayout) findViewById(R.id.other_relative2);
		sigRelative= (RelativeLayout) findViewById(R.id.other_relative3);
		sexRelative= (RelativeLayout) findViewById(R.id.other_relative4);
		birthdayRelative = (RelativeLayout) findViewById(R.id.other_relative7);
		
		userName = (TextView) findViewById(R.id.content_name);
		userCode = (ImageView) findViewById(R.id.content_code);
		userSig = (TextView) findViewById(R.id.content_sig);
		userSex = (TextView) findViewById(R.id.content_sex);
		
		
		userBirtydy = (TextView) findViewById(R.id.content_birthdy);
		

		
		myHeadImg = (HeadView)findViewById(R.id.my_title_img);
		
		//大头像
		bigHeadLayout = findViewById(R.id.bighead_layout);
		myBigHeadImg = (ImageView)findViewById(R.id.bighead);
		// Tapping the enlarged head hides it and gives layout1 back its click and focus state.
		bigHeadLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bigHeadLayout.setVisibility(View.GONE);
				layout1.setClickable(true);
				layout1.setFocusable(true);
			}
		});
		
		myHeadImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}

		});
	}
	
	/**
	 * Derives headFileName, clears the download-error list, asks the friend service for the user's
	 * extra profile material (answered in callback) and draws the head from the data already held.
	 */
	private void initBasicData() {
		
		headFileName = FileUtil.getPhotoName(String.valueOf( ServiceManager.getInstance().getIAuthService().getSelfId()));
		downloadErrorFile.clear();
 
		ServiceManager.getInstance().getIFriendService().getExtraMaterial(ServiceManager.getInstance().getIAuthService().getSelfId(), this);
 
		setImageIcon();
	}
	
	/**
	 * Redraws the small head from the self entity's id and name with both flags false; RefreshTask
	 * makes the same call with true as the last flag.
	 */
	private void setImageIcon(){
		UserEntity myInfo = ServiceManager.getInstance().getIAuthService().getSelfInfo();
		myHeadImg.updateHead(myInfo.getUserId(), myInfo.getUserName(), false, false);

	}
	
	private List<String> downloadErrorFile = new ArrayList<String>();
	private UserEntity user = null;
	
	/**
	 * 下载用户头像
	 */
	private void downLoadHeadImage() {

		String fileAbsPath = FileUtil.getFileByName(headFileName).getAbsolutePath();
		String headId = String.valueOf(ServiceManager.getInstance().getIAuthService().getSelfInfo().getUserId());
		int fileType = 1;// 头像
		String error = "";
		int downphotoType = 3;
		String downUrl = FileUpDownUtil.getDownloadUrl(headId, fileType, error, downphotoType);
		FHttpUtil.getInstance().download(headFileName, fileAbsPath, downUrl, this, this,true);
	}
	
	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		LogUtil.printInfo(TAG, "notify..");
			userName.setText( ServiceManager.getInstance().getIAuthService().getSelfName());
			
	}
	
	@Override
	public void onClick(View v) {
			 
	}
	
	@Override
	public void callback(boolean upload, String fileId, String errorDesc) {
		if (TextUtils.isEmpty(errorDesc) && upload){
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			ImageCache.getInstance().deleteCache(headFileName);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setImageIcon();
				}
			});
		}
		
	}
	
	@Override
	public void publicProgress(String fileId, int progress) {
		LogUtil.d(TAG, "progress>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + progress);
	}

	@Override
	public void onChoosePhoto() {
		choosePhotoAndCrop();
	}

	@Override
	public void onCropPhoto(Intent intent) {
		intent.putExtra("scale", 1.0);
	}
	
	@Override
	public void onResume() {
		// The profile is redrawn on every resume, so edits saved in the editor screens show up on
		// return.
		updateView();
		super.onResume();
	}
	@Override
	protected void onCropComplete() {
		// File type 1 is stored in this activity's Intent so the callback handling the file
		// parameters can read it back under FILE_TYPE.
		getIntent().putExtra(FILE_TYPE,1);
		getFileParam(1);
	}

	
	@Override
	protected void onChooseCropComplete() {
		getIntent().putExtra(FILE_TYPE,1);
		getFileParam(1);
	}
	
	
	/**
	 * Requests upload parameters for a head file; the FileParam comes back through callback.
	 */
	private void getFileParam(int type) {
		ServiceManager.getInstance().getIFriendService().getHeadFileParam(this);
	}
	
	@Override
	public void onTakePhoto() {
		takePhotoAndCrop();
	}
	
	@Override
	public void onModel() {

	}
	@Override
	public void onCancel() {

	}
	
	
	/**
	 * Posts updateView to the UI thread, so callback can call this whatever thread it runs on.
	 */
	private void setBasicInfo(){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateView();
			}
		});
	}
	
	/**
	 * An empty signature or birthday shows a hint string instead; any user not marked male is
	 * shown as woman.
	 */
	private void updateView(){
		
		UserEntity me = ServiceManager.getInstance().getIAuthService().getSelfInfo();
		userName.setText(me.getUserName());
		
		String sign = me.getSignature();
	
		if (TextUtils.isEmpty(sign)) {
			userSig.setText(R.string.enter_sgin_hit);
		}else{
			userSig.setText(sign);
		}
		String birtyday = me.getBirthday();
		if (TextUtils.isEmpty(birtyday)) {
			userBirtydy.setText(R.string.choose_birth_hit);
		}else{
			userBirtydy.setText(birtyday);
			
		}
		
		if(me.isMale()){
			userSex.setText(getString(R.string.user_sex_man));
		}else{
			userSex.setText(getString(R.string.user_sex_woman));
		}
	}
	
	/**
	 * FileParam from the latest reply with head upload parameters.
	 */
	FileParam fparam;
	@Override
	public void callback(Object object, int serviceId, int funcId, String errorDesc) {
		switch (funcId) {
		// The returned entity's signature, birthday and sex flag overwrite the self entity and are
		// saved through ConfigTable; the view is redrawn even when the object is null.
		case 12:
			//得到返回的结果更新视图
			UserEntity user = (UserEntity)object;
			if(user != null){
				UserEntity me = ServiceManager.getInstance().getIAuthService().getSelfInfo();
				me.setSignature(user.getSignature());
				me.setBirthday(user.getBirthday());
				me.setSexFlag(user.getSexFlag());
				ConfigTable.getInstance().updateExtraInfo(user.getBirthday(), user.getSexFlag(), user.getSignature());
			}
			setBasicInfo();
			break;
			
		// With no error the object is the new birthday string, which is stored on the self entity
		// before the redraw.
		case 14:
			if(TextUtils.isEmpty(errorDesc)){
				ServiceManager.getInstance().getIAuthService().getSelfInfo().setBirthday((String)object);
				setBasicInfo();
			}
			break;
		// The cropped file is renamed to the photo name for the returned file id, then uploaded to
		// a URL built from that id, the stored file type, the user id, the file key and 3; the
		// result lands in callback(boolean, String, String).
		case 16:
			if (object != null) {
				fparam = (FileParam)object;
				int fileType = getIntent().getIntExtra(FILE_TYPE, 0);
				String fileId = fparam.getFileId();
				String newName = FileUtil.getPhotoName(fparam.getFileId());
				FileUtil.renameFile(getCropPath(), newName);
				String filePath = FileUtil.getFileByName(newName).getAbsolutePath();
				int myId = ServiceManager.getInstance().getIAuthService().getSelfId();
				String url = FileUpDownUtil.getUploadUrl(fparam.getFileId(),fileType,myId,fparam.getFileKey(), 3);
				FHttpUtil.getInstance().upload(fileId,filePath,url,this,this);
			}
			break;
		}
	}


	private String getSignature(){
		String txt = ServiceManager.getInstance().getIAuthService().getSelfInfo().getSignature();
		return  txt;
	}

	

	/**
	 * Does no background work; onPostExecute runs on the UI thread, redraws the head with true as
	 * last flag, ends the pull animation and disables pulling, so one screen instance refreshes at
	 * most once.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void> {


		@Override
		protected Void doInBackground(Void... params) {
			
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			UserEntity myInfo = ServiceManager.getInstance().getIAuthService().getSelfInfo();
			myHeadImg.updateHead(myInfo.getUserId(), myInfo.getUserName(), false, true);
			
			scroll.onRefreshComplete();
			// 刷新完成将Mode设成DISABLED
			scroll.setMode(Mode.DISABLED);
			super.onPostExecute(result);
		}
		
	}
	

	
}
