/*
 * Shows one of two information screens, chosen by the integer "type" extra. A value of 0, or no
 * extra at all, gives the about layout; any other value gives the create-app layout. Both layouts
 * share a title bar whose left icon finishes the activity. Both also get a hidden tap counter on
 * imageView1 when that view exists.
 */
package com.dravivan.mainPro.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.dravivan.mainPro.R;
import com.lanmenix.util.DialogUtil;

public class AboutActivity extends SecondaryActivity {

	private TitleModule titleModule;

	/**
	 * Stores the type under the "type" key, which onCreate reads back with a default of 0.
	 */
	public static void actionLuanch(Activity activity, int type) {
		activity.startActivity(new Intent(activity.getBaseContext(),
				AboutActivity.class).putExtra("type", type));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("type", 0);
		if(type==0){
			this.setContentView(R.layout.activity_about);
			// The KCB product configuration hides the support line, and the operate line is made
			// visible only when the operate_cp string resource is non-empty.
			if(ProductConfig.isKCB()){
				findViewById(R.id.product_support_line).setVisibility(View.GONE);
			}
			titleModule = new TitleModule(findViewById(R.id.title_container));
			titleModule.setActionTitle(getString(R.string.str_about_info));
		  if(!TextUtils.isEmpty(getString(R.string.operate_cp))){
							findViewById(R.id.product_operate_line).setVisibility(View.VISIBLE);
		   }
		}else{
			this.setContentView(R.layout.activity_make_app);
			titleModule = new TitleModule(findViewById(R.id.title_container));
			titleModule.setActionTitle(getString(R.string.create_person_app));
		}

		mActionBar.hide();

		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		openMultiTouchTip();
	}


	private void openMultiTouchTip(){
		View iconView=findViewById(R.id.imageView1);
		// imageView1 may be missing from the chosen layout, so the listener is attached only when
		// findViewById finds it.
		if(iconView!=null){
			iconView.setOnClickListener(new View.OnClickListener() {
				// The counter lives in this listener instance and goes back to 0 on the fifth tap,
				// so taps 5, 10, 15 and so on each show the one-button dialog.
				int i=0;
				@Override
				public void onClick(View v) {
					i++;
						if(i==5){
							i=0;
							DialogUtil.showOneButtonDialog(AboutActivity.this,new DialogUtil.DialogParams(null,"",null));
						}
				}
			});
		}
	}

}
