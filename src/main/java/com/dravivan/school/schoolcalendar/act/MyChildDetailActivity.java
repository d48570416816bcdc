/*
 * Shows one child's profile with name, signature, school, class, phone and head photo, plus links
 * to the child's works and milestones. onCreate reads the child id extra. When it is -1 or
 * missing, no views are bound, no notifier is registered and nothing is filled. initData resolves
 * the child through the self info and fills the views. loadHead shows the cached head or starts a
 * download, and a successful download posts UPDATE so that initData runs again. Friend-service
 * notify 11 refreshes name, phone and signature on the UI thread.
 */
package com.dravivan.school.schoolcalendar.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.module.photo.ImageCache;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.dravivan.component.roundedimageview.RoundedImageView;
import com.dravivan.school.schoolcalendar.milepost.MileListActivity;
import com.dravivan.school.schoolcalendar.work.WorkShowActivity;
import com.lanmenix.school.R;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyChildDetailActivity extends SecondaryActivity implements
		JBusiNotifier {

	protected static final int UPDATE = 0;
	private static final String CHILD_ID = "child_id";
	private static final String TAG = MyChildDetailActivity.class
			.getSimpleName();

	private TitleSecondModule titleModule;
	FrameLayout layout_2;
	ImageView imgBG;
	ImageView imgSex;
	RoundedImageView imgIcon;

	TextView txtName;
	TextView txtSchool;
	TextView txtInfo;
	private TextView txtPhone;
	private TextView txtClass;
	/**
	 * File names whose head download failed; loadHead skips them, so each rerun of initData does
	 * not retry a failing download.
	 */
	private List<String> downloadErrorFile = new ArrayList<String>();
	private View hiswork_layout;
	private View milepost_layout;
	private int childId;
	/**
	 * Value returned by findChild for childId; 0 makes initData fill nothing, and other values
	 * serve as the user id in nick, info, phone and photo lookups.
	 */
	private int child;

	public static void actionLuanch(Activity activity, int childId) {
		Intent intent = new Intent(activity.getBaseContext(),
				MyChildDetailActivity.class);
		intent.putExtra(CHILD_ID, childId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_child_detail_layout);
		mActionBar.hide();
		titleModule = new TitleSecondModule(findViewById(R.id.title_container),
				this, null);
		titleModule.setActionTitle(getString(R.string.str_my_children));
		childId = getIntent().getIntExtra(CHILD_ID, -1);
		if (childId != -1) {
			initView();
			ServiceManager
					.getInstance()
					.getIFriendService()
					.registNotifier(
							11,
							this);
			initData();
		}
	}

	private void initView() {
		layout_2 = (FrameLayout) findViewById(R.id.selflayout);
		imgBG = (ImageView) findViewById(R.id.selfbg);
		txtInfo = (TextView) findViewById(R.id.txtinfo);

		imgIcon = (RoundedImageView) findViewById(R.id.selficon);

		txtName = (TextView) findViewById(R.id.txtname);

		txtSchool = (TextView) findViewById(R.id.txtschool);

		txtPhone = (TextView) findViewById(R.id.txtphoneinfo);
		
		txtClass = (TextView) findViewById(R.id.txtclassinfo);
		hiswork_layout = findViewById(R.id.hiswork_layout);
		milepost_layout = findViewById(R.id.milepost_layout);
		
		
	}

	private void initData() {
		child = ServiceManager.getInstance().getISchoolService().getSelfInfo()
				.findChild(childId);
		if (child != 0) {

			showSignature();
			showUserName();

			// When no school is found, only the signature and name are shown and the two links
			// stay without listeners.
			SchoolEntity school = ServiceManager.getInstance()
					.getISchoolService().getSelfInfo().findSchool(childId);
			if(school != null){
				txtSchool.setText(school.getSchoolName());
				
				ClassEntity cls = ServiceManager
						.getInstance().getISchoolService().getSelfInfo().findClass(childId);

				showUserPhone();
				
				
				txtClass.setText(cls.getClassName());
				loadHead();
				
				// initData can run repeatedly, and each run replaces these listeners rather than
				// adding to them.
				hiswork_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						WorkShowActivity.actionLunch(MyChildDetailActivity.this, childId);
					}
				});
				
				milepost_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MileListActivity.actionLuanch(MyChildDetailActivity.this, childId);
					}
				});
			}
		}
	}

	private void showUserName() {
		txtName.setText(ServiceManager.getInstance().getISchoolService().getUserNick(child));
	}

	private void showSignature() {
		txtInfo.setText(ServiceManager.getInstance().getIFriendService().getUserInfo(child).getSignature());
	}
	
	private void showUserPhone(){
		
		String userPhone = ServiceManager.getInstance().getIFriendService().getUserPhoneNumer(child);
		  // The phone row is hidden for a null or empty number and shown otherwise.
		  if(TextUtils.isEmpty(userPhone)){
			  findViewById(R.id.phone_layout).setVisibility(View.GONE);
		  }else{
			  findViewById(R.id.phone_layout).setVisibility(View.VISIBLE);
		  }
		
		txtPhone.setText(userPhone);
		
	}

	private void loadHead() {

		// The head photo file name is derived from the child value, and the cache lookup is sized
		// to mychild_head_height.
		String fileId = FileUtil.getPhotoName((String.valueOf(child)));
		Bitmap bmp = ImageCache.getInstance().getCacheBitmap(fileId,
				(int) getResources().getDimension(R.dimen.mychild_head_height), false);

		if (bmp != null) {
			imgIcon.setImageBitmap(bmp);
		} else {
			imgIcon.setImageResource(R.drawable.ic_head);
			// A download starts only if this name has not failed before and is not already
			// downloading, so repeated loadHead calls start no duplicates.
			if (!downloadErrorFile.contains(fileId)
					&& !FHttpUtil.getInstance().isDownloading(fileId)) {
				String filePath = FileUtil.getFileByName(fileId)
						.getAbsolutePath();
				FHttpUtil
						.getInstance()
						.download(
								fileId,
								filePath,
								FileUpDownUtil.getDownloadUrl(
										String.valueOf(child),
										1,
										"",
										3), null,
								mCallback, false);				
			}
		}
	}

	/**
	 * Success posts UPDATE so initData, and with it loadHead, reruns on the main thread; failure
	 * records the file name to block retries.
	 */
	private FHttpCallback mCallback = new FHttpCallback() {
		@Override
		public void callback(boolean upload, String fileId, String errorDesc) {
			LogUtil.d(TAG, "errorDesc=" + errorDesc);
			if (TextUtils.isEmpty(errorDesc)) {
				mHandler.sendEmptyMessage(UPDATE);
			} else {
				downloadErrorFile.add(fileId);
			}
		}
	};

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		if (serviceId == 99
				&& notifyId == 11) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showUserName();
					showUserPhone();
					showSignature();
				}
			});
		}

	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				initData();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		ServiceManager
				.getInstance()
				.getIFriendService()
				.unRegistNotifier(
						11,
						this);
		super.onDestroy();
	}
}
