/*
 * Hosts the SDK's login screens. On creation it fixes the orientation from the SDK settings and
 * reads an optional login type from the launching intent. With no type it shows the sign-in choice
 * fragment inside its layout; with a type it opens a dialog that either refreshes a Facebook token
 * or performs that login directly. The back key walks the fragment back stack first; once the
 * stack is empty, it reports a canceled login to the SDK's user state listener before the activity
 * closes.
 */
package com.lormebex.sdk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.lormebex.sdk.fragment.passport.FacebookDialogFragment;
import com.lormebex.sdk.fragment.passport.LogingDialogFragment;
import com.lormebex.sdk.fragment.passport.SignContainerFragment;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;

/**
 * 默认的登录页面
 *
 */
public class ContainerActivity extends FragmentActivity {

	public static final String INTENT_DATA_KEY_UID = "userId";
	public static final String INTENT_DATA_KEY_SESSIONKEY = "sessionKey";
	public static final String INTENT_DATA_KEY_ACCOUNTTYPE = "accountType";
	
	private static final String TAG = "Gump Passport in ContainerActivity";
	
	/**
	 * 初始化相关view，并按用户选择显示响应的登录页面，如果未选择登录方式，则显示登录选择View，反之跳转至响应的view
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 识别横竖屏
		if (GumpSDK.getSettings().isScreenLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// 获取用户选择的登录方式  
		int actionType = getIntent().getIntExtra("action_type", -1);	
		
		// 显示signContainferFragment  
		setContentView(ResUtil.getLayoutId(this, "login_container"));

		Logger.d(TAG, "Last login Type=" + actionType);
		if (actionType != -1 ) {
			showLogingView(actionType);			
		} else {
			showLoginChoice(actionType);
		}
	}

	/**
	 * 根据用户点击返回按钮的情况，做相应的处理
	 */ 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle;
		// Back counts as leaving the login flow only when no fragment is left on the back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK	// 如果点击返回键，并且fragment manager 仍有保存的fragment实例
				&& getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			handle = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && GumpSDK.USER_STATE_LISTENER != null) {
				// The listener hears about the cancel before the default handling runs, and for
				// the back key that default handling closes the activity.
				GumpSDK.USER_STATE_LISTENER.onLoginCanceled();
			}
			handle = super.onKeyDown(keyCode, event);
		}

		return handle;
	}
	

	/**
	 * 主要是添加signContainferFragment，显示signContainferFragment
	 * @param actionType
	 */
	private void showLoginChoice(int actionType) {
		// 如果getSupportFragmentManager()找到tag为sign_container的fragment的对象了，则不创建了
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("sign_container");
		
		// The tag lookup stops a second choice fragment from being added when the activity is
		// recreated with the fragment already restored.
		if (fragment == null) {
			// 如果没有SIGN_CONTAINER,创建signContainerFragement
			fragment = new SignContainerFragment();
			// 根据ID,tag将fragment绑定到 getSupportFragmentManager()的一项事务中
			getSupportFragmentManager()
					.beginTransaction()
					.add(ResUtil.getId(this, "login_root"), fragment,
							"sign_container").commit();
		}
	}
	
	
	/**
	 * 登录
	 * 根据用户选择的登录方式，显示相应的登录界面
	 * @param actionType
	 */
	private void showLogingView(int actionType) {
		// 如果是facebook登录，且FB token为空或已过期，则刷新token
		if (actionType == GumpPreference.ACCOUNT_TYPE_FB_WEB
				&& (FBAccessToken.getCurrentAccessToken() == null || FBAccessToken.getCurrentAccessToken().isExpired())) {
			FacebookDialogFragment fragment = new FacebookDialogFragment();
			fragment.show(getSupportFragmentManager(), "fb_token_refresh");				
		}else{
			// 其他情况直接按用户选择的登录方式登录
			LogingDialogFragment fragment = new LogingDialogFragment();
			Bundle bundle = new Bundle();		
			//将用户选择的login方式封装到bundle中
			bundle.putInt("actionType", actionType);
			fragment.setArguments(bundle);
			//显示logingdialogfragment
			fragment.show(getSupportFragmentManager(), "loging");
		}
	}
}
