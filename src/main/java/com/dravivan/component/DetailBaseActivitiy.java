package com.dravivan.component;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.R;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.lanmenix.util.FileUtil;

import java.util.List;

/**
 * Base of the detail pages of a notice or a content item. The layout (obtainLayoutRes) holds the
 * title bar (title_container, layout/title_module) and the views detail_title, detail_content,
 * detail_time and detail_publisher (TextViews, each optional). The item's id comes in the extra
 * "notice_Id". A long body kept as a text file on the file server is fetched with
 * downTxtLoadFile and shown when isCurrentTextFile says it is this page's.
 */
public abstract class DetailBaseActivitiy extends BaseActivity {

	public static final String EXTRA_ID = "notice_Id";

	protected TitleModule titleModule;
	protected String noticeId;
	protected List<FileParam> mFileList;
	protected TextView mTitle;
	protected TextView mTextConent;
	protected TextView mTime;
	protected TextView mPublisher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(obtainLayoutRes());
		mActionBar.hide();
		initArgs();
		titleModule = new TitleModule(findViewById(R.id.title_container), true);
		initTitle();
		mTitle = (TextView) findViewById(R.id.detail_title);
		mTextConent = (TextView) findViewById(R.id.detail_content);
		mTime = (TextView) findViewById(R.id.detail_time);
		mPublisher = (TextView) findViewById(R.id.detail_publisher);
		if (mTextConent != null) {
			mTextConent.setMovementMethod(LinkHelperMethod.getInstance());
		}
		viewData();
		uploadReadReport();
	}

	public void initArgs() {
		noticeId = getIntent().getStringExtra(EXTRA_ID);
	}

	protected abstract void initTitle();

	protected abstract int obtainLayoutRes();

	/**
	 * Fills the page; runs once the views are found.
	 */
	protected abstract void viewData();

	/**
	 * Whether fileId is the text file of this page's body.
	 */
	protected abstract boolean isCurrentTextFile(String fileId);

	/**
	 * Tells the server that the item has been read, where the item asks for it.
	 */
	protected abstract void uploadReadReport();

	protected String readTxt(String fileId) {
		return FileUtil.readTxtFileContent(FileUtil.getTxtName(fileId));
	}

	/**
	 * Downloads the body's text file; the body shows once it is there.
	 */
	protected void downTxtLoadFile(String fileId) {
		String url = FileUpDownUtil.getDownloadUrl(fileId, 7, "", 2);
		String path = FileUtil.getFileByName(FileUtil.getTxtName(fileId)).getAbsolutePath();
		FHttpUtil.getInstance().download(fileId, path, url, null, new FHttpCallback() {
			@Override
			public void callback(boolean upload, final String fileId, String errorDesc) {
				if (!TextUtils.isEmpty(errorDesc)) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mTextConent != null && isCurrentTextFile(fileId)) {
							mTextConent.setText(TextLinkHelper.obtainShowText(readTxt(fileId)));
							mTextConent.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}, false);
	}
}
