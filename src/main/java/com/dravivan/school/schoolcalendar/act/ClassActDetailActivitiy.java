/*
 * Shows the photos attached to the participations in one class activity. The activity is looked up
 * by the id passed to actionLuanch. Cached participations are read from Partake_Table and
 * flattened into one image entry per attachment. Pulling the list asks the school service for
 * newer or older pages. Service replies come in through callback and through the shared
 * mJBusiNotifier, possibly off the UI thread, so they reach the list via mHandler or
 * runOnUiThread. The notifier is registered three times in onCreate, and each registration is
 * undone in onDestroy.
 */
package com.dravivan.school.schoolcalendar.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.ActiveTable;
import com.dravivan.basePro.service.database.school.Partake_Table;
import com.dravivan.basePro.service.entity.ParticipateFileParam;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.TitleSecondModule;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmenix.school.R;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassActDetailActivitiy extends SecondaryActivity  implements JBusiCallback{
	
	/**
	 * Intent extra key: actionLuanch writes the activity id under it and onCreate reads it back.
	 */
	public static final String ACT_ID = "ACT_ID";
	protected static final String TAG = ClassActDetailActivitiy.class.getSimpleName();
	/**
	 * Message codes for mHandler: UPDATE_NAME rewrites publisher names in place, UPDATE_LIST
	 * reloads from the database, and UPDATE_DETAIL only redraws.
	 */
	protected static final int UPDATE_NAME = 10;
	protected static final int UPDATE_LIST = 20;
	protected static final int UPDATE_DETAIL = 30;
	/**
	 * Participations in the order the table query returns them; requestList takes its refresh
	 * anchors from the first and last entries.
	 */
	private List<ActiveParticipate> mData;
	/**
	 * One entry per attachment of every participation in mData; the click handler passes the ids
	 * in this order to the photo viewer.
	 */
	private List<ParticipateFileParam> mImgData;
	private TitleSecondModule titleModule;
	private PullToRefreshListView listView;
	private ActPhotoListAdapter adatper;
	private String mActID;
	String schoolId = "";
    String classId = "";
    private  ActiveEntity mActiveEntry;
	
	MediaFileHelper mMediaFileHelper;
	public static void actionLuanch(Activity activity, String actID){
		Intent intent = new Intent(activity.getBaseContext(), ClassActDetailActivitiy.class);
		intent.putExtra(ACT_ID, actID);	
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_detail_img_list);
		mMediaFileHelper = new MediaFileHelper(this); 
		mActionBar.hide();
		titleModule = new TitleSecondModule(findViewById(R.id.title_container),
				this, null);
		titleModule.setRightLabel(getResources().getString(R.string.pub_img));
		initTitleParams();
		mActID  = getIntent().getStringExtra(ACT_ID);
		// The getters called just below run on this result directly, so the id must resolve to a
		// stored activity.
		mActiveEntry = ActiveTable.getInstance().queryActById(mActID);
		mImgData = new ArrayList<ParticipateFileParam>();
		mData = new ArrayList<ActiveParticipate>();
		schoolId = mActiveEntry.getSchoolId();
	    classId = mActiveEntry.getClassId();
		
		listView = (PullToRefreshListView) findViewById(R.id.act_list);
		adatper = new ActPhotoListAdapter(this);
		adatper.setActiveEntry(mActiveEntry);
		listView.setAdapter(adatper);
		listView.setShowIndicator(false);
		// BOTH enables pulling from either end; the listener below turns the start pull into
		// requestList(1) and the end pull into requestList(2).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Cached rows are shown at once, before the network requests issued at the end of onCreate
		// have replied.
		loadListDataFromDB();
		adatper.setOnItemClickListener(onItemClickListener);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.

				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					LogUtil.d(TAG, "pull-to-refresh");
					 requestList(1);
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					 LogUtil.d(TAG, "pull-to-load-more");
					 requestList(2);
				}
			}
		});
		
		// The school service delivers notify ids 33 and 30 to this notifier and the friend service
		// delivers 11; the routing is in mJBusiNotifier.
		ServiceManager.getInstance().getISchoolService()
		.registNotifier(33, mJBusiNotifier);
		ServiceManager
		.getInstance().getIFriendService()
		.registNotifier(11, mJBusiNotifier);
		ServiceManager.getInstance().getISchoolService()
		.registNotifier(
				30,
				mJBusiNotifier);
		
		// First page, direction 1 with reference time 0, since nothing has been anchored yet.
		ServiceManager.getInstance().getISchoolService().reqActiveParticipateListJson(schoolId, classId, 1,mActID,0L,this);
		// The detail reply comes back to callback as funcId 29.
		if (mActiveEntry.isNeedGetDetail()) {
			ServiceManager.getInstance().getISchoolService()
					.reqClassActivesDetailJson(schoolId, classId, mActID, this);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestroy..");
		
		
		ServiceManager
		.getInstance()
		.getISchoolService()
		.unRegistNotifier(
				30,
				mJBusiNotifier);
		ServiceManager.getInstance().getISchoolService()
		.unRegistNotifier(33, mJBusiNotifier);
	        ServiceManager
			.getInstance().getIFriendService()
			.unRegistNotifier(11, mJBusiNotifier);
	        super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			ArrayList<String> files = new ArrayList<>();
			for (ParticipateFileParam param : mImgData) {
				files.add(param.getFileId());

			}
			PhotoDisplayActivity.actionLuanch(ClassActDetailActivitiy.this, position,files, String.valueOf(2), ShareCircleEntity.ShareFromType.TYPE_PERSON);

		}
	};

	/**
	 * Picks the reference time for a page request from the edge of mData matching the pull
	 * direction. Example: dispose times [500, 300, 100] send 500 for direction 1 and 100 for
	 * direction 2. An empty list sends 0, and any other direction also sends 0.
	 */
	private void requestList(int upOrDown) {
		long refTime = 0;
		if (1 == upOrDown) {
			LogUtil.d(TAG, "pull-to-refresh");
			if (mData.size() > 0) {
				refTime = mData.get(0).getDisposeTime();
			}
		} else if (2 == upOrDown) {
			LogUtil.d(TAG, "pull-to-load-more");
			if (mData.size() > 0) {
				refTime = mData.get(mData.size() - 1).getDisposeTime();
			}
		}
		ServiceManager.getInstance().getISchoolService()
				.reqActiveParticipateListJson(schoolId, classId, upOrDown,mActID, refTime, this);
	}

	private void loadListDataFromDB() {

		// Both lists are emptied first so the image list is rebuilt from scratch rather than
		// appended to.
		cleanCache();
		Partake_Table.getInstance().queryActivePartake(mData, mActID);
		LogUtil.d(TAG, "loadListDataFromDB datasize:" + (mData == null ? null : mData.size()));
		addPartakeData(mData);
	}

	private void cleanCache() {
		mImgData.clear();
		mData.clear();
	}

	/**
	 * 数据库读取的内容加入
	 *
	 * @param participates
	 */
	private void addPartakeData(List<ActiveParticipate> participates) {
		// Iterates the field mData; the only caller passes that same list.
		for (ActiveParticipate activeParticipate : mData) {
			List<FileParam> list = activeParticipate.getAttachs();
			// The nick is looked up once per participation and copied to each of its attachments;
			// UPDATE_NAME later overwrites it when the friend service reports the user.
			String strNick = ServiceManager.getInstance().getISchoolService().getUserNick(activeParticipate.getUser());

			for (FileParam fileParam : list) {

				ParticipateFileParam param = new ParticipateFileParam(fileParam);
				param.setPubTime(activeParticipate.getDisposeTime());
				param.setPubUser(strNick);
				param.setPubUserId(activeParticipate.getUser());
				mImgData.add(param);
			}
		}
		// The adapter gets mImgData itself, so in-place edits from UPDATE_NAME appear after
		// notifyDataSetChanged.
		adatper.setDataSource(mImgData);
	}

	private void initTitleParams() {
		titleModule.setActionTitle(getString(R.string.act_img_title));
		titleModule.setRightLabel(getString(R.string.pub_img));
	}
	
	/**
	 * Created while the activity is constructed, so messages run on the main thread; this is how
	 * worker-thread replies reach the adapter.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_NAME:
				UserEntity entry = (UserEntity)msg.obj;
				for (ParticipateFileParam p : mImgData) {
					if (p.getPubUserId() == entry.getUserId()) {
						p.setPubUser(entry.getUserName());
					}
				}
				adatper.notifyDataSetChanged();
				break;
				
			case UPDATE_LIST:
				loadListDataFromDB();
				break;
			case UPDATE_DETAIL:
				adatper.notifyDataSetChanged();
				break;
			}
		}

	};

	/**
	 * Routes service 99 notify 11 to UPDATE_NAME with the user entity, and service 129 notify 33
	 * to UPDATE_LIST. Service 129 notify 30 calls requestList(1) directly on the notifying thread.
	 */
	JBusiNotifier mJBusiNotifier = new JBusiNotifier() {

		@Override
		public void notify(Object object, int serviceId, int notifyId) {
			LogUtil.d(TAG, "notify  serviceId:" + serviceId + "  funcId:" + notifyId + " object:" + object);
			if (serviceId == 99
					&& notifyId == 11) {
				Message msg = mHandler.obtainMessage(UPDATE_NAME, object);
				msg.sendToTarget();

			} else if (serviceId == 129) {
				if (notifyId == 33) {
					Message msg = mHandler.obtainMessage(UPDATE_LIST, object);
					msg.sendToTarget();
				} else if (notifyId == 30) {
					requestList(1);
				}
			}
		}
	};
	
	
	@Override
	public void callback(Object object,int serviceId,int funcId,String errorDesc){
	        LogUtil.d(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId + " object:" + object);
	        // Errors and other services are only logged. For funcId 32 the refresh indicator is
	        // stopped on the UI thread, whether or not the reply carries an error.
	        if(serviceId== 129&&TextUtils.isEmpty(errorDesc)){
	        	if (funcId==32) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
				}else if (funcId==29) {
					// The fetched detail replaces the local entity, but the publish time from the
					// local copy is carried over onto it.
					long pubTime=mActiveEntry.getPubTime();
					mActiveEntry=(ActiveEntity)object;
					mActiveEntry.setPubTime(pubTime);
					adatper.setActiveEntry(mActiveEntry);
					if (!TextUtils.isEmpty(mActiveEntry.getFileId())) {

						// A download callback is attached only when the detail names a file, whose
						// text later fills the word content.
						mMediaFileHelper.setFileDownLoadCallback(fileDownLoadCallback);
					}
					// Redraw goes through the handler because this callback is not guaranteed to
					// be on the UI thread.
					mHandler.sendEmptyMessageDelayed(UPDATE_DETAIL, 100);
				}
	        }else{
	        	   LogUtil.printInfo(TAG, "callback errorDesc:"+errorDesc);
	        	   if (serviceId == 129 && funcId == 32) {
	        		   runOnUiThread(new Runnable() {
	        			   @Override
	        			   public void run() {
	        				   listView.onRefreshComplete();
	        			   }
	        		   });
	        	   }
	        }
	}
	
	
	/**
	 * On each download event the word content is re-read from the text file named after the
	 * entity's fileId; the list is redrawn only when downloadStatus is 10.
	 */
	private MediaFileHelper.FileDownLoadCallback fileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {

		@Override
		public void onFileDownload(MediaFileHelper.UiParams params) {
			mActiveEntry.setWordContent( readTxt(mActiveEntry.getFileId()));
			if (10 == params.downloadStatus) {
				mHandler.sendEmptyMessage(UPDATE_DETAIL);
			}
		}
	};

	protected String readTxt(String fileId) {
		return  FileUtil.readTxtFileContent(FileUtil.getTxtName(fileId));
	}
	
	public void onTitleLeftClick(View v) {
		finish();
	}

	/**
	 * Opens the publish screen by class name, passing PUB_TYPE 50 and this activity's id as
	 * strWorkId; if that class cannot be loaded, only the stack trace is printed.
	 */
	public void onTitleRightClick(View v) {

		try {
			Intent intent = new Intent(this, Class
					.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
			intent.putExtra("PUB_TYPE", 50);
			intent.putExtra("strWorkId",mActID);
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
