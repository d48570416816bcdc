/*
 * Shows a swipeable set of full-screen guide images. When the button is pressed, it records in
 * ConfigFile that the guide was seen and moves on to LoginUI. onCreate must call initView before
 * building pages, because vp is needed to attach the adapter. Each drawable in pics becomes one
 * ImageView stretched to fill its page, and the views go to BootPageAdapter in the same order.
 */
package com.dravivan.mainPro.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravivan.basePro.service.database.ConfigFile;
import com.dravivan.mainPro.R;

import java.util.ArrayList;
import java.util.List;

public class BootPageActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager vp;
	private BootPageAdapter vpAdapter;
	private List<View> views;
	private Button mButton;
	private static final int[] pics = {
		R.drawable.b1,
		R.drawable.b2,
		R.drawable.b3,
		R.drawable.b4
	};
	/**
	 * Key read by WelcomeActivity to choose between these guide pages and LoginUI; it is saved as
	 * true only from onClick.
	 */
	public static final String BOOT_PAGE_FLAG = "bootpage";

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bootpage_layout);
		initView();
		views = new ArrayList<View>();
		
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams( 
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT); 
		
		for(int i = 0; i < pics.length; i++){
			ImageView iv = new ImageView(this); 
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(mParams);
			iv.setImageResource(pics[i]); 
			views.add(iv);
		}
		vpAdapter = new BootPageAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}
	private void initView() {
		mButton = (Button) findViewById(R.id.button1);
		vp = (ViewPager) findViewById(R.id.viewpager);
		mButton.setOnClickListener(this);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button1){
			ConfigFile.save(this.getApplicationContext(),BOOT_PAGE_FLAG,true);
			Intent intent = new Intent(this.getBaseContext(), LoginUI.class);
			startActivity(intent);
			// Finishing removes the guide from the back stack, so pressing Back from LoginUI does
			// not return here.
			this.finish();
		}
	}

}
