/*
 * Drives a gesture-pad screen that sets, confirms, checks or changes the app-lock gesture
 * password, chosen by the "extra.from" entry type in the launching intent. The entry type picks a
 * first screen state, and refreshLockView then sets the texts and buttons and installs a
 * GestureLockView callback for that state. Callbacks move between states by calling
 * refreshLockView again. mRefreshType holds the current state and is shared by onResume,
 * onBackPressed and the forgot-password result handler. Request codes are either
 * REQUEST_CODE_FOR_FORGET_PASSWORD or the entry type itself, and onActivityResult routes on that
 * difference.
 */
package com.baidu.multiaccount.applocks.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.applocks.service.AppLockManager;
import com.baidu.multiaccount.applocks.utils.AppLocksConfig;
import com.baidu.multiaccount.applocks.utils.AppLocksUtils;
import com.baidu.multiaccount.applocks.view.GestureLockView;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.widgets.CommonTitleBar;
import com.baidu.multiaccount.widgets.OnBackStackListener;

import ma.utils.IntentUtils;
import ma.utils.StatsReporter;

public class AppLocksGestureActivity extends Activity implements View.OnClickListener, OnBackStackListener {

	/**
	 * Used both as the request code and as the "extra.from" value when opening the safe-question
	 * screen from forgetPassword. At 200 it cannot match any entry type 1–8, which are also used
	 * as request codes, so onActivityResult can tell the forgot-password result apart.
	 */
	public static final int REQUEST_CODE_FOR_FORGET_PASSWORD = 200;

	private static final String TAG = "AL_GestureActivity";

	private static final boolean DEBUG = false;

	/** 来自菜单中点击设置手势密码**/
	public static final int TYPE_SETTING_PASSWORD_FROM_MENU = 1;

	/** 来自第一次锁定一个应用的时候点击设置锁屏密码**/
	public static final int TYPE_SETTING_PASSWORD_FROM_LOCK_APP = 2;

	/** 是否来自锁定的应用点击解锁**/
	public static final int TYPE_CHECK_PASSWORD_FROM_UNLOCK_APP = 3;

	/** 来自忘记密码后重设密码**/
	public static final int TYPE_RESET_PASSWORD_FROM_FORGET = 4;

	/** 来自进入已添加的锁屏界面**/
	public static final int TYPE_CHECK_PASSWORD_FROM_ENTER_APP = 5;
	
	/**来自菜单中点击修改锁屏密码**/
	public static final int TYPE_CHANGE_PASSWORD_FROM_MENU = 6;

	/**来自菜单中点击修改安全问题**/
	public static final int TYPE_CHANGE_SAFE_QUESTION_FROM_MENU = 7;
	
	/**来自菜单中点击解锁类型**/
	public static final int TYPE_DEFINE_LOCK_TYPE_FROM_MENU = 8;

	/**
	 * Screen states drawn by refreshLockView. The values 100–109 do not overlap the entry types,
	 * and 0 (returned by getInitRefreshType for an unknown entry type) matches no state.
	 */
	private static final int REFRESH_TYPE_FIRST_PASSWORD_FROM_SETTING_PW = 100;

	private static final int REFRESH_TYPE_SECOND_PASSWORD_FROM_SETTING_PW = 101;

	private static final int REFRESH_TYPE_CHECK_PASSWORD_FROM_UNLOCK_APP = 102;

	private static final int REFRESH_TYPE_CHECK_PASSWORD_FROM_ENTER_APP = 103;

	private static final int REFRESH_TYPE_CHECK_PASSWORD_FROM_CANCEL_LOCK_APP = 104;

	private static final int REFRESH_TYPE_CHECK_PASSWORD_FROM_CHANGE_PW = 105;

	private static final int REFRESH_TYPE_FIRST_PASSWORD_FROM_CHANGE_PW = 106;

	private static final int REFRESH_TYPE_SECOND_PASSWORD_FROM_CHANGE_PW = 107;

	private static final int REFRESH_TYPE_CHECK_PASSWORD_FROM_CHANGE_SAFE_QUESTION = 108;

	private static final int REFRESH_TYPE_CHECK_PASSWORD_FROM_DEFINE_LOCK_TYPE = 109;

	private Context mAppCtx;

	/** 该Activity入口界面的类型 **/
	private int mFromType;

	/** 需要加锁的应用forground启动的包名 **/
	private String mAppPkgName = "";

	/** 第一次输入的手势密码 **/
	private String mFirstInputPassword = "";

	private CommonTitleBar mTitleBar;

	private TextView mGestureTitle;

	private TextView mGestureSubText;

	private TextView mLeftTextBtn;

	private TextView mRightTextBtn;

	private GestureLockView mGestureLockView;

	private Vibrator mVibrator;

	/**
	 * Created during construction on the main thread, so the delayed redraws posted through it run
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Current screen state. Both refresh methods set it before drawing, so onResume, onBackPressed
	 * and onActResultForForgetPW always see the latest target state.
	 */
	private int mRefreshType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.applocks_gesture_layout);

		// Must run before initViews, which reads mFromType to choose the first state.
		initDatas();

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws the current state, which also clears the pad and reinstalls its callback. After
		// the setting flow has opened the safe-question screen, mRefreshType was reset to the
		// first-entry state, so coming back starts input over.
		refreshLockView(mRefreshType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void initDatas() {
		mAppCtx = getApplicationContext();

		// A missing extra falls back to the menu setting flow.
		mFromType = IntentUtils.getIntExtra(getIntent(), "extra.from",
				TYPE_SETTING_PASSWORD_FROM_MENU);

		// Forwarded to results only through getPkgDataIntent, which skips it when empty.
		mAppPkgName = IntentUtils.getStringExtra(getIntent(), "extra.app_pkg_name");

		// Can be null. subTextWarningTip checks before vibrating.
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	private void initViews() {
		mTitleBar = (CommonTitleBar) findViewById(R.id.titlebar);
		mGestureTitle = (TextView) findViewById(R.id.gesture_title);
		mGestureSubText = (TextView) findViewById(R.id.gesture_sub_text);
		mLeftTextBtn = (TextView) findViewById(R.id.bottom_left_text_btn);
		mRightTextBtn = (TextView) findViewById(R.id.bottom_right_text_btn);
		mGestureLockView = (GestureLockView) findViewById(R.id.gesture_lock_view);

		// The title-bar back arrow reaches onBackPressed through onBackStack, so it follows the
		// same state rules as the hardware back key.
		mTitleBar.setBackListener(this);

		mTitleBar.setBackgroundDrawable(getResources().getDrawable(R.color.applocks_common_purple_bkg));
		mTitleBar.getTitle().setTextColor(getResources().getColor(R.color.common_white));

		refreshLockView(getInitRefreshType(mFromType));
	}

	/**
	 * Maps an entry type to its first screen. The three setting entry types share the first-entry
	 * screen, and the change, safe-question and lock-type menu entries start with a check of the
	 * current password. For example, entry type 6 gives 105, and an unknown value gives 0.
	 */
	private int getInitRefreshType(int fromType) {
		int initRefreshType = 0;
		switch (fromType) {
		case TYPE_SETTING_PASSWORD_FROM_MENU:
		case TYPE_SETTING_PASSWORD_FROM_LOCK_APP:
		case TYPE_RESET_PASSWORD_FROM_FORGET:
			initRefreshType = REFRESH_TYPE_FIRST_PASSWORD_FROM_SETTING_PW;
			break;

		case TYPE_CHECK_PASSWORD_FROM_UNLOCK_APP:
			initRefreshType = REFRESH_TYPE_CHECK_PASSWORD_FROM_UNLOCK_APP;
			break;

		case TYPE_CHECK_PASSWORD_FROM_ENTER_APP:
			initRefreshType = REFRESH_TYPE_CHECK_PASSWORD_FROM_ENTER_APP;
			break;

		case TYPE_CHANGE_PASSWORD_FROM_MENU:
			initRefreshType = REFRESH_TYPE_CHECK_PASSWORD_FROM_CHANGE_PW;
			break;
			
		case TYPE_CHANGE_SAFE_QUESTION_FROM_MENU:
			initRefreshType = REFRESH_TYPE_CHECK_PASSWORD_FROM_CHANGE_SAFE_QUESTION;
			break;
			
		case TYPE_DEFINE_LOCK_TYPE_FROM_MENU:
			initRefreshType = REFRESH_TYPE_CHECK_PASSWORD_FROM_DEFINE_LOCK_TYPE;
			break;

		default:
			break;
		}
		return initRefreshType;
	}

	/**
	 * Shared layout step for every state. Each time a bottom button is shown, its click listener
	 * is set and a stats event is reported, so every redraw of a state that shows a button reports
	 * once more.
	 */
	private void setCommonViews(String titleBarText, int imgResId, String title, String subtext, boolean showLeftBtn,
			boolean showRightBtn) {
		mTitleBar.setTitle(titleBarText);
		mTitleBar.setLogo(imgResId);

		mGestureTitle.setText(title);
		// INVISIBLE rather than GONE keeps the sub-text's space in the layout, so the pad does not
		// shift when a warning appears later.
		if (TextUtils.isEmpty(subtext)) {
			mGestureSubText.setVisibility(View.INVISIBLE);
		} else {
			mGestureSubText.setText(subtext);
			mGestureSubText.setVisibility(View.VISIBLE);
			// Restores the normal colour, because subTextWarningTip may have turned this view red
			// in an earlier state.
			mGestureSubText.setTextColor(getResources().getColor(R.color.common_white_alpha_70));
		}

		if (showLeftBtn) {
			mLeftTextBtn.setVisibility(View.VISIBLE);
			mLeftTextBtn.setOnClickListener(this);

			StatsReporter.report("al", "al_fbs", 1);
		} else {
			mLeftTextBtn.setVisibility(View.GONE);
		}

		if (showRightBtn) {
			mRightTextBtn.setVisibility(View.VISIBLE);
			mRightTextBtn.setOnClickListener(this);

			StatsReporter.report("al", "al_clas", 1);
		} else {
			mRightTextBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Records the target state at once, so back presses and onResume during the delay act on it.
	 * The runnable reads mRefreshType only when it runs, so an earlier refreshLockView call
	 * changes what it draws.
	 */
	private void refreshLockViewDelay(int refreshType, long delayMills) {
		mRefreshType = refreshType;
		mHandler.postDelayed(mRefreshLockViewRunnable, delayMills);
	}

	private Runnable mRefreshLockViewRunnable = new Runnable() {

		@Override
		public void run() {
			refreshLockView(mRefreshType);
		}
	};

	/**
	 * Each state clears the pad and replaces its callback. In every callback, 1 is returned on the
	 * success branch and 2 on the failure branch.
	 */
	private void refreshLockView(int refreshType) {
		mRefreshType = refreshType;
		mGestureLockView.reset();

		switch (mRefreshType) {
		case REFRESH_TYPE_FIRST_PASSWORD_FROM_SETTING_PW:
			setCommonViews(getString(R.string.applocks_gesture_setting_titlebar_title),
					R.drawable.btn_back_white,
					getString(R.string.applocks_gesture_setting_title),
					getString(R.string.applocks_gesture_setting_subtext), false, false);

			mGestureLockView.setCallBack(new GestureLockView.CallBack() {

				@Override
				public int onFinish(GestureLockView.Password password) {
					// The dot count is passed along so onFirstPasswordFinish can enforce its
					// four-point minimum.
					boolean finish = onFirstPasswordFinish(password.string, password.list.size());
					if (finish) {
						refreshLockView(REFRESH_TYPE_SECOND_PASSWORD_FROM_SETTING_PW);
						return 1;
					} else {
						return 2;
					}
				}
			});

			break;

		case REFRESH_TYPE_SECOND_PASSWORD_FROM_SETTING_PW:
			setCommonViews(getString(R.string.applocks_gesture_setting_titlebar_title),
					R.drawable.btn_back_white,
					getString(R.string.applocks_gesture_setting_confirm_title),
					getString(R.string.applocks_gesture_setting_confirm_subtext), false, false);

			mGestureLockView.setCallBack(new GestureLockView.CallBack() {

				@Override
				public int onFinish(GestureLockView.Password password) {
					boolean finish = onSecondPasswordFinish(password.string);
					if (finish) {
						return 1;
					} else {
						// The mismatch has already cleared the first entry and shown a red tip.
						// Waiting 1000 ms keeps that tip visible before the screen returns to
						// first entry.
						refreshLockViewDelay(REFRESH_TYPE_FIRST_PASSWORD_FROM_SETTING_PW, 1000);
						return 2;
					}
				}
			});

			break;

		// Unlock check for a locked app. Only the forgot-password button is offered.
		case REFRESH_TYPE_CHECK_PASSWORD_FROM_UNLOCK_APP:
			setCommonViews(getString(R.string.applocks_gesture_check_titlebar_title),
					R.drawable.applocks_btn_closed,
					getString(R.string.applocks_gesture_check_title),
					null, true, false);

			mGestureLockView.setCallBack(new GestureLockView.CallBack() {

				@Override
				public int onFinish(GestureLockView.Password password) {
					boolean success = AppLocksUtils.checkGesturePassword(mAppCtx,
							password.string);
					if (success) {
						// The result carries the package name and is set before finish so the
						// caller receives it.
						setResult(Activity.RESULT_OK, getPkgDataIntent(null));

						AppLockManager.getInstance(mAppCtx).appLockStateChanged(mAppPkgName, false);

						finish();
						return 1;
					} else {
						subTextWarningTip(R.string.applocks_gesture_check_fail_subtitle);
						return 2;
					}
				}
			});
			break;

		// Check shown when entering a locked app. It offers both forgot-password and cancel-lock.
		// On success the package is added as verified, not unlocked.
		case REFRESH_TYPE_CHECK_PASSWORD_FROM_ENTER_APP:
			setCommonViews(getString(R.string.applocks_gesture_check_titlebar_title),
					R.drawable.applocks_btn_closed,
					getString(R.string.applocks_gesture_check_title),
					null, true, true);

			mGestureLockView.setCallBack(new GestureLockView.CallBack() {

				@Override
				public int onFinish(GestureLockView.Password password) {
					boolean success = AppLocksUtils.checkGesturePassword(mAppCtx,
							password.string);
					if (success) {
						AppLockManager.getInstance(mAppCtx).addVerifiedApp(mAppPkgName);
						finish();
						return 1;
					} else {
						subTextWarningTip(R.string.applocks_gesture_check_fail_subtitle);
						return 2;
					}
				}
			});
			break;

		// Reached only through the right button (cancelLockApp). On success the lock on
		// mAppPkgName is removed, and back returns to the enter-app check.
		case REFRESH_TYPE_CHECK_PASSWORD_FROM_CANCEL_LOCK_APP:
			setCommonViews(getString(R.string.applocks_gesture_titlebar_cancel_lock_app),
					R.drawable.btn_back_white,
					getString(R.string.applocks_gesture_title_cancel_lock_app),
					null, true, false);

			mGestureLockView.setCallBack(new GestureLockView.CallBack() {

				@Override
				public int onFinish(GestureLockView.Password password) {
					boolean success = AppLocksUtils.checkGesturePassword(mAppCtx,
							password.string);
					if (success) {
						AppLockManager.getInstance(mAppCtx).appLockStateChanged(mAppPkgName, false);

						Toast.makeText(AppLocksGestureActivity.this, getString(R.string.applocks_cancel_lock_app_tip),
								Toast.LENGTH_SHORT)
								.show();

						StatsReporter.report("al", "al_clasts", 1);

						finish();
						return 1;
					} else {
						subTextWarningTip(R.string.applocks_gesture_check_fail_subtitle);
						return 2;
					}
				}
			});
			break;

		// Change-password flow: check the old gesture, then states 106 and 107 collect and confirm
		// the new one.
		case REFRESH_TYPE_CHECK_PASSWORD_FROM_CHANGE_PW:
			setCommonViews(getString(R.string.applocks_gesture_titlebar_change_password),
					R.drawable.btn_back_white, getString(R.string.applocks_gesture_title_change_password),
					null, true, false);

			mGestureLockView.setCallBack(new GestureLockView.CallBack() {

				@Override
				public int onFinish(GestureLockView.Password password) {
					boolean success = AppLocksUtils.checkGesturePassword(mAppCtx,
							password.string);
					if (success) {
						refreshLockView(REFRESH_TYPE_FIRST_PASSWORD_FROM_CHANGE_PW);
						return 1;
					} else {
						subTextWarningTip(R.string.applocks_gesture_check_fail_subtitle);
						return 2;
					}
				}
			});

			break;

		case REFRESH_TYPE_FIRST_PASSWORD_FROM_CHANGE_PW:
			setCommonViews(getString(R.string.applocks_gesture_titlebar_change_password),
					R.drawable.btn_back_white,
					getString(R.string.applocks_gesture_title_set_new_password),
					getString(R.string.applocks_gesture_setting_subtext), false, false);

			mGestureLockView.setCallBack(new GestureLockView.CallBack() {

				@Override
				public int onFinish(GestureLockView.Password password) {
					boolean finish = onFirstPasswordFinish(password.string, password.list.size());
					if (finish) {
						refreshLockView(REFRESH_TYPE_SECOND_PASSWORD_FROM_CHANGE_PW);
						return 1;
					} else {
						return 2;
					}
				}
			});

			break;

		case REFRESH_TYPE_SECOND_PASSWORD_FROM_CHANGE_PW:
			setCommonViews(getString(R.string.applocks_gesture_titlebar_change_password),
					R.drawable.btn_back_white,
					getString(R.string.applocks_gesture_title_confirm_new_password),
					getString(R.string.applocks_gesture_setting_confirm_subtext), false, false);

			mGestureLockView.setCallBack(new GestureLockView.CallBack() {

				@Override
				public int onFinish(GestureLockView.Password password) {
					boolean finish = onSecondPasswordFinish(password.string);
					if (finish) {
						return 1;
					} else {
						refreshLockViewDelay(REFRESH_TYPE_FIRST_PASSWORD_FROM_CHANGE_PW, 1000);
						return 2;
					}
				}
			});

			break;

		case REFRESH_TYPE_CHECK_PASSWORD_FROM_CHANGE_SAFE_QUESTION:
			setCommonViews(getString(R.string.applocks_gesture_titlebar_change_safe_question),
					R.drawable.btn_back_white,
					getString(R.string.applocks_gesture_check_title),
					null, true, false);

			mGestureLockView.setCallBack(new GestureLockView.CallBack() {

				@Override
				public int onFinish(GestureLockView.Password password) {
					boolean success = AppLocksUtils.checkGesturePassword(mAppCtx,
							password.string);
					if (success) {
						Intent intent = new Intent(AppLocksGestureActivity.this, AppLocksSafeQuestionActivity.class);
						intent.putExtra("extra.from", mFromType);
						// The request code is the entry type (7), so the returned result goes to
						// onActivityResult's default branch, which forwards it and finishes.
						startActivityForResult(getPkgDataIntent(intent), mFromType);
						return 1;
					} else {
						subTextWarningTip(R.string.applocks_gesture_check_fail_subtitle);
						return 2;
					}
				}
			});
			break;
			
		case REFRESH_TYPE_CHECK_PASSWORD_FROM_DEFINE_LOCK_TYPE:
			setCommonViews(getString(R.string.applocks_gesture_titlebar_define_lock_type),
					R.drawable.btn_back_white,
					getString(R.string.applocks_gesture_check_title),
					null, true, false);

			mGestureLockView.setCallBack(new GestureLockView.CallBack() {

				@Override
				public int onFinish(GestureLockView.Password password) {
					boolean success = AppLocksUtils.checkGesturePassword(mAppCtx,
							password.string);
					if (success) {
						// Unlike the safe-question case, this screen is started without a result
						// and this activity finishes at once.
						Intent intent = new Intent(AppLocksGestureActivity.this, ApplocksDefineLockTypeActivity.class);
						startActivity(intent);
						finish();
						return 1;
					} else {
						subTextWarningTip(R.string.applocks_gesture_check_fail_subtitle);
						return 2;
					}
				}
			});
			break;
		}
	}

	/**
	 * Failure feedback: red sub-text, a shake animation and a vibration of
	 * AppLocksConfig.COMMON_VIBORATE_TIME when a vibrator exists.
	 */
	private void subTextWarningTip(int resId) {
		mGestureSubText.setText(resId);
		mGestureSubText.setTextColor(getResources().getColor(R.color.common_red));
		mGestureSubText.setVisibility(View.VISIBLE);
		AppLocksUtils.getErrorWordShakeAnim(AppLocksGestureActivity.this, mGestureSubText).start();

		if (mVibrator != null)
			mVibrator.vibrate(AppLocksConfig.COMMON_VIBORATE_TIME);
	}

	/**
	 * length is the number of connected points. With 3 points, the warning is shown, false is
	 * returned and the state stays on first entry. With 4 or more, the string is kept for the
	 * confirm step.
	 */
	private boolean onFirstPasswordFinish(String password, int length) {
		// 手势至少需要连接4个点
		if (length < 4) {
			subTextWarningTip(R.string.applocks_gesture_setting_subtext);
			return false;
		}

		mFirstInputPassword = password;
		return true;
	}

	/**
	 * Compares the confirm entry with the stored first entry. On a match, the password goes
	 * through AppLocksUtils.encodeMD5Data before AppLocksConfig stores it, and the next step
	 * depends on the entry type. On a mismatch, the first entry is cleared so a stale value cannot
	 * match later.
	 */
	private boolean onSecondPasswordFinish(String password) {
		boolean finish = password.equals(mFirstInputPassword);
		if (finish) {
			AppLocksConfig.setLockPassword(this, AppLocksUtils.encodeMD5Data(password));

			switch (mFromType) {
			case TYPE_SETTING_PASSWORD_FROM_MENU:
			case TYPE_SETTING_PASSWORD_FROM_LOCK_APP:
				// Set without redrawing, so onResume starts from first entry when the
				// safe-question screen returns. That screen's request code is the entry type (1 or
				// 2), whose result is forwarded by onActivityResult's default branch.
				mRefreshType = REFRESH_TYPE_FIRST_PASSWORD_FROM_SETTING_PW;

				Intent intent = new Intent(this, AppLocksSafeQuestionActivity.class);
				intent.putExtra("extra.from", mFromType);
				startActivityForResult(getPkgDataIntent(intent), mFromType);
				break;

			case TYPE_RESET_PASSWORD_FROM_FORGET:
				setResult(Activity.RESULT_OK, getPkgDataIntent(null));
				finish();
				break;

			case TYPE_CHANGE_PASSWORD_FROM_MENU:
				setResult(Activity.RESULT_OK);
				finish();
				break;

			// Other entry types save the password but neither finish nor leave this state.
			default:
				break;
			}
		} else {
			subTextWarningTip(R.string.applocks_gesture_setting_confirm_fail_subtext);
			mFirstInputPassword = "";
		}

		return finish;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the forgot-password request is special. Every other request code is an entry type,
		// and its result is passed straight back to this activity's caller.
		switch (requestCode) {
		case REQUEST_CODE_FOR_FORGET_PASSWORD:
			onActResultForForgetPW(resultCode, data);
			break;
		default:
			setResult(resultCode, data);
			finish();
			break;
		}
	}

	/**
	 * The package name comes from the returned data, not from mAppPkgName. Apart from the default
	 * branch, nothing happens unless the result is RESULT_OK, so a cancelled safe-question screen
	 * leaves this check screen open.
	 */
	private void onActResultForForgetPW(int resultCode, Intent data) {
		String appPkgName = IntentUtils.getStringExtra(data, "extra.app_pkg_name");
		switch (mFromType) {
		case TYPE_CHECK_PASSWORD_FROM_ENTER_APP:
			if (resultCode == Activity.RESULT_OK) {
				// The forgot-password button is also shown in the cancel-lock state. Success there
				// removes the lock, while in the plain enter-app check it only marks the app as
				// verified.
				if (mRefreshType == REFRESH_TYPE_CHECK_PASSWORD_FROM_CANCEL_LOCK_APP) {
					AppLockManager.getInstance(mAppCtx).appLockStateChanged(appPkgName, false);

					Toast.makeText(AppLocksGestureActivity.this, getString(R.string.applocks_cancel_lock_app_tip),
							Toast.LENGTH_SHORT)
							.show();

					StatsReporter.report("al", "al_clasts", 1);
				} else {
					AppLockManager.getInstance(mAppCtx).addVerifiedApp(appPkgName);

					StatsReporter.report("al", "al_fauas", 1);
				}
				finish();
			}
			break;

		case TYPE_CHECK_PASSWORD_FROM_UNLOCK_APP:
			if (resultCode == Activity.RESULT_OK) {
				AppLockManager.getInstance(mAppCtx).appLockStateChanged(appPkgName, false);
				setResult(resultCode, data);
				finish();
			}
			break;
		case TYPE_CHANGE_SAFE_QUESTION_FROM_MENU:
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(this, AppLocksSafeQuestionActivity.class);
				intent.putExtra("extra.from", mFromType);
				// Reopens the safe-question screen with the entry type as request code, so its
				// result goes through the default branch of onActivityResult.
				startActivityForResult(intent, mFromType);
			}
			break;
		case TYPE_DEFINE_LOCK_TYPE_FROM_MENU:
			if (resultCode == Activity.RESULT_OK) {
				startActivity(new Intent(this, ApplocksDefineLockTypeActivity.class));
				finish();
			}
			break;
		default:
			setResult(resultCode, data);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Only the setting flow's confirm step steps back to first entry. The change-password
		// confirm step falls through to the cancel branch.
		if (mRefreshType == REFRESH_TYPE_SECOND_PASSWORD_FROM_SETTING_PW) {
			refreshLockView(REFRESH_TYPE_FIRST_PASSWORD_FROM_SETTING_PW);
		} else if (mRefreshType == REFRESH_TYPE_CHECK_PASSWORD_FROM_CANCEL_LOCK_APP) {
			// Leaving cancel-lock mode returns to the enter-app check instead of closing the
			// screen.
			refreshLockView(REFRESH_TYPE_CHECK_PASSWORD_FROM_ENTER_APP);
		} else {
			// onBackPressed前设置好Result值，否则在此onBackPressed中会执行finish
			// 设置好Activity执行finish时候的值，不要在调用完onBackPressed后再设置
			
			if(mFromType == TYPE_CHECK_PASSWORD_FROM_ENTER_APP){
				// The locked package is passed to MASDKHelper.forceStopPackage before this screen
				// closes.
				MASDKHelper.forceStopPackage(mAppPkgName);
				finish();
			}else{
				setResult(Activity.RESULT_CANCELED, getPkgDataIntent(null));
			}
			
			super.onBackPressed();
		}
	}

	/**
	 * Fills the given intent, or a new one when null, and returns that same instance. The package
	 * name is attached only when non-empty.
	 */
	private Intent getPkgDataIntent(Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}

		if (!TextUtils.isEmpty(mAppPkgName)) {
			intent.putExtra("extra.app_pkg_name", mAppPkgName);
		}
		return intent;
	}

	@Override
	public void onBackStack() {
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Compared by identity, because this activity is the listener for both bottom buttons.
		if (v == mLeftTextBtn) {
			forgetPassword();

			StatsReporter.report("al", "al_fbc", 1);
		} else if (v == mRightTextBtn) {
			cancelLockApp();

			StatsReporter.report("al", "al_clac", 1);
		}
	}

	/**
	 * Clears the pad and opens the safe-question screen. The result comes back through
	 * onActResultForForgetPW.
	 */
	private void forgetPassword() {
		mGestureLockView.reset();

		Intent intent = new Intent(this, AppLocksSafeQuestionActivity.class);
		intent.putExtra("extra.from",
				REQUEST_CODE_FOR_FORGET_PASSWORD);

		if (mFromType == TYPE_CHECK_PASSWORD_FROM_ENTER_APP) {
			// Passed only from the enter-app check. In the other states the extra is left unset
			// for the safe-question screen.
			intent.putExtra(AppLocksSafeQuestionActivity.EXTRA_RESET_PASSWORD, false);
		}

		startActivityForResult(getPkgDataIntent(intent), REQUEST_CODE_FOR_FORGET_PASSWORD);
	}

	/**
	 * Switches this screen into the cancel-lock check instead of opening another activity.
	 */
	private void cancelLockApp() {
		refreshLockView(REFRESH_TYPE_CHECK_PASSWORD_FROM_CANCEL_LOCK_APP);
	}
}
