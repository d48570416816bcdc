/*
 * Shows a list of image file names in a swipeable pager with one PhotoDisplayFragment per page and
 * a position label, and can delete pages when opened with the edit flag. The launch overloads pass
 * the list, the start index, an id handed to each fragment and a share-from value, defaulting to
 * TYPE_PERSON when none is given. Deleting changes the files list and then patches the fragments
 * already attached, since the pager keeps them by position tag. The back button and the back key
 * finish with RESULT_OK and the remaining list under "files".
 */
package com.dravivan.basePro.module.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravivan.basePro.R;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.component.ViewPagerFixed;

import java.util.ArrayList;

public class PhotoDisplayActivity extends SecondaryActivity{
	
	/**
	 * Request code used by every overload that starts this screen for a result.
	 */
	public static final int REQ_CODE=100;

	public static final String SHARE_FROM = "SHARE_FROM";
	public static final int SHARE_FROM_INVALID = -1;

    public static void actionLuanch(Activity activity,int index,ArrayList<String> files,String id) {
    	activity.startActivityForResult(
    			new Intent(activity.getBaseContext(),PhotoDisplayActivity.class).
    					putExtra("index", index).
    					putStringArrayListExtra("files", files).
						putExtra("u", id).putExtra(SHARE_FROM, ShareCircleEntity.ShareFromType.TYPE_PERSON)
    			, REQ_CODE);
    }
    
    public static void actionLuanch(Activity activity,int index,ArrayList<String> files,String id, int shareFrom) {
    	activity.startActivityForResult(
    			new Intent(activity.getBaseContext(),PhotoDisplayActivity.class).
    					putExtra("index", index).
    					putStringArrayListExtra("files", files).
    					putExtra("u", id).putExtra(SHARE_FROM, shareFrom)
    			, REQ_CODE);
    }
    
    /**
     * Started with startActivity, so the caller receives no result list, and without the edit
     * flag, so the delete button is not made visible.
     */
    public static void actionLuanch(Context context,int index,ArrayList<String> files,String id) {
    	context.startActivity(
    			new Intent(context,PhotoDisplayActivity.class).
    					putExtra("index", index).
    					putStringArrayListExtra("files", files).
						putExtra("u", id).putExtra(SHARE_FROM, ShareCircleEntity.ShareFromType.TYPE_PERSON)
    			);
    }
    
    public static void actionLuanch(Activity activity,int index,ArrayList<String> files,String id,boolean editAble) {
    	activity.startActivityForResult(
    			new Intent(activity.getBaseContext(), PhotoDisplayActivity.class).
    					putExtra("index", index).
    					putStringArrayListExtra("files", files).
						putExtra("u", id).putExtra(EDIT_ABLE, editAble).putExtra(SHARE_FROM, ShareCircleEntity.ShareFromType.TYPE_PERSON)
    			, REQ_CODE);
    }

    public static void actionLuanch(Fragment fragment, int index, ArrayList<String> files, String id, boolean editAble, int shareFrom){
		fragment.startActivityForResult(new Intent(fragment.getActivity(), PhotoDisplayActivity.class).putExtra("index", index).
						putStringArrayListExtra("files", files).
						putExtra("u", id).putExtra(EDIT_ABLE, editAble).putExtra(SHARE_FROM, shareFrom)
		, REQ_CODE);
	}
    
    public static void actionLuanch(Activity activity,int index,ArrayList<String> files,String id,boolean editAble, int shareFrom) {
		activity.startActivityForResult(
				new Intent(activity.getBaseContext(), PhotoDisplayActivity.class).
						putExtra("index", index).
						putStringArrayListExtra("files", files).
						putExtra("u", id).putExtra(EDIT_ABLE, editAble).putExtra(SHARE_FROM, shareFrom)
				, REQ_CODE);
	}
    
    private static final String EDIT_ABLE = "editAble";
    
	private ArrayList<String> files= new ArrayList<String>();
    
	private TextView tvIndex;
    private int currentIndex=0;
    private ViewPagerFixed pager = null;
    private PictureAdapter adapter=null;
    private Button mBtnDelete;
    private boolean mEditAble;
    private Handler  handler = new Handler();
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads index, list and edit flag from the intent before the base onCreate runs, so they
		// are set before any view work below.
		initData();
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		setContentView(R.layout.activity_picture_preview);
		
		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		tvIndex=(TextView) findViewById(R.id.tv_index);
		pager = (ViewPagerFixed)this.findViewById(R.id.pager_picture);
		mBtnDelete = (Button)this.findViewById(R.id.btn_delete_pic);
		
		if (mEditAble) {
			mBtnDelete.setVisibility(View.VISIBLE);
		}
		
		adapter = new PictureAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				setIndexText(position + 1);
				
				getActiveFragment(R.id.pager_picture, position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Page 0 is the pager's default, so it is only moved for a later start index.
		if (currentIndex > 0) {
			pager.setCurrentItem(currentIndex);
		}
		setIndexText(currentIndex + 1);
		
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Deletion trace: with files [a, b, c] and b shown (index 1), b is removed,
				// tempIndex is 1 and currentIndex drops to 0; the fragment tagged for position 1
				// is switched to c, the pager moves back to a and the label reads 1/2. Removing
				// the only file finishes at once with an empty list.
				files.remove(currentIndex);
				int tempIndex = currentIndex;
				currentIndex--;
				if (files.size() == 0) {
					finishActivity();
				}
				else {
					// Deleting the first page keeps the index at 0 and shows the file that moved
					// into that slot, because the fragment tagged for position 0 is reused and
					// still holds the deleted file.
					if (tempIndex == 0) {
						adapter.notifyDataSetChanged();
						currentIndex = 0;
						pager.setCurrentItem(currentIndex);
						
						PhotoDisplayFragment fragment = getActiveFragment(R.id.pager_picture, 0);
						if (null != fragment) {
							String fileName = files.get(currentIndex);
							String uId = getIntent().getStringExtra("u");
							
							fragment.updateArgs(fileName, uId);
							fragment.updateView();
						}
					}
					else {
						adapter.notifyDataSetChanged();
						String uId = getIntent().getStringExtra("u");
						// Every page from the deleted slot onward now holds the next file, so each
						// attached fragment at those positions gets its new name; after deleting
						// the last page this loop does not run.
						for (int i = tempIndex; i < files.size(); i++) {
							PhotoDisplayFragment fragment = getActiveFragment(R.id.pager_picture, i);
							if (null != fragment) {
								// The arguments are read again when the page's view is re-created.
								fragment.getArguments().putString("fileId", files.get(i));
								fragment.updateArgs(files.get(i), uId);
								if (null != fragment.getView()) {
									fragment.updateView();
								}
							}
						}
						// currentIndex is one less than the deleted position here, so the pager
						// shows the previous page.
						pager.setCurrentItem(currentIndex);
					}

					setIndexText(currentIndex + 1);
				}
			}
		});
	}
	
	/**
	 * 设置当前位置
	 * @param index
	 */
    private void setIndexText(int index){
    	// Shows the 1-based position over the total, such as "2/5".
    	tvIndex.setText(index + "/" + files.size());
    }
    
    /**
     * Hands back the list as it stands after any deletions.
     */
    protected void finishActivity() {
    	Intent intent = new Intent();
    	intent.putStringArrayListExtra("files", files);
    	setResult(Activity.RESULT_OK, intent);
		finish();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// The back key also goes through finishActivity so the caller receives the edited list.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
        {
    		finishActivity();
        	return true;
        }
    	
    	return super.onKeyDown(keyCode, event);
    }

	class PictureAdapter extends FragmentPagerAdapter {

		public PictureAdapter(FragmentManager fm) {
			
			super(fm);
		}

		@Override
        public int getItemPosition(Object object) {
		    // POSITION_NONE makes notifyDataSetChanged re-add every page; FragmentPagerAdapter
		    // then reattaches the existing fragment for each position tag instead of calling
		    // getItem again, which is why the delete handler updates those fragments itself.
		    return POSITION_NONE;
		}
		
		@Override
		public PhotoDisplayFragment getItem(int index)  {
			
			// getItem is only called for positions with no fragment under their tag yet.
			return PhotoDisplayFragment.newInstance(files.get(index), getIntent().getStringExtra("u"));
		}

		@Override
		public int getCount() {
			return files.size();
		}
	}
	
	private void initData(){
		currentIndex=getIntent().getIntExtra("index", 0);
		files=getIntent().getStringArrayListExtra("files");
		mEditAble = getIntent().getBooleanExtra(EDIT_ABLE, false);
	}

	 @Override
	 protected void onDestroy() {
		files.clear();
		super.onDestroy();
	 }
	    
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {

	 }
	    
	 @Override
	 protected void onResume() {
		 super.onResume();
	 }
	 
	 /**
	  * Returns null when no fragment for that position has been created yet.
	  */
	 public PhotoDisplayFragment getActiveFragment(int container, int position) {  
		 String name = makeFragmentName(container, position);
		 Object obj = getSupportFragmentManager().findFragmentByTag(name);
		 
		 return obj != null ? ((PhotoDisplayFragment)obj) : null;  
	 }
	 
	 private String makeFragmentName(int viewId, int position) {   
		 
		// Must match the tag FragmentPagerAdapter gives its fragments, "android:switcher:" plus
		// the pager id and position, or lookups return null.
		return "android:switcher:" + viewId + ":" + position;  
	 }
}
