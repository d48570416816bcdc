/*
 * Hosts one step of the phone-number auth code, password and registration flow as a single
 * fragment. The launcher's viewType chooses the fragment and the phone number goes to its
 * constructor, and for the two auth-code steps the IS_REGIST flag is copied onto the fragment's
 * regist field.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dravivan.basePro.SecondaryActivity;
import com.lanmenix.coreBusi.R;

public class PwdActivity extends SecondaryActivity {
	
	private static final String VIEW_TYPE = "VIEW_TYPE";
	private static final String VIEW_PARAM = "VIEW_PARAM";
    private static final String IS_REGIST = "IS_REGIST";
	
	/**
	 * viewType is stored as VIEW_TYPE and selects the step, so it is expected to be one of the
	 * constants below. telNum is handed to the fragment's constructor.
	 */
	public static void  actionLuanch(Activity activity,int viewType, String telNum, boolean registIdc){
		activity.startActivity(new Intent(activity.getBaseContext(), PwdActivity.class)
				.putExtra(VIEW_TYPE, viewType).putExtra(VIEW_PARAM, telNum).putExtra(IS_REGIST, registIdc));
	}

	/**
	 * False when the screen was launched without the extra.
	 */
	private boolean isRegist(){
        return getIntent().getBooleanExtra(IS_REGIST,false);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd);
		
		// -1 when the extra is absent.
		int viewType = getIntent().getIntExtra(VIEW_TYPE, -1);
		String param = getIntent().getStringExtra(VIEW_PARAM);
        Fragment frag = null;
		switch (viewType) {
			// Each of the four steps hides the action bar; only the two auth-code fragments
			// receive the regist flag.
			case GET_AUTH_CODE:
				mActionBar.hide();
                GetAuthCodeFragment getcodefrg = new GetAuthCodeFragment();
                getcodefrg.regist =  isRegist();
                frag = getcodefrg;
				break;
				
			case ENTER_AUTH_CODE:
				mActionBar.hide();
                EnterAuthCodeFragment entercodefrg = new EnterAuthCodeFragment(param);
                entercodefrg.regist =  isRegist();
                frag = entercodefrg;
				break;
				
			case SET_PWD:
				mActionBar.hide();
				frag = new SetPwdFragment(param);
				break;
				
			case REGIST:
				mActionBar.hide();
				frag = new RegistFragment(param);
				break;
		}
		// The chosen fragment replaces whatever is in R.id.container.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commit(); 
	}
	
	/**
	 * Values stored under VIEW_TYPE, one per step.
	 */
	public final static int GET_AUTH_CODE = 1;
	public final static int ENTER_AUTH_CODE = 2;
	public final static int SET_PWD = 3;
	public final static int REGIST = 4;
	
}
