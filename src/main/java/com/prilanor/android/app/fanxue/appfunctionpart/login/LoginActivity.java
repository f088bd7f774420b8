/*
 * Lets a user sign in either with a phone and password or with a four-digit SMS code, and sends
 * them on to registration or password recovery. The radio group sets type, which decides how
 * doLogin checks the second field and which endpoint it posts to. An SMS code is generated
 * locally, sent through sms/send, kept in smsCode and later compared with what the user types,
 * while a shared handler runs a one-minute countdown on the send button. On success the user info
 * is saved, a login broadcast is sent and the screen finishes. A password coming back from the
 * recovery screen is filled in and used for an immediate login.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.login;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.main.MainActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.base.BaseHanlder;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.UserInfoModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

/**
 * @Describe 用户登录界面，没有注册先需要注册
 */
public class LoginActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {

	/** 标示账号密码登陆方式 */
	private static final int TYPE_USERNAME_AND_PASSWORD = 0;
	/** 标示短信验证码登陆方式 */
	private static final int TYPE_MESSAGE_PASSWORD = 1;
	/** 用户名输入框 */
	private EditText etUserName;
	/** 密码输入框 */
	private EditText etPassWord;
	/** 用于操作短信验证码的发送操作 */
	private TextView tvSendMessageCodeBtn;
	/** 登陆类型标示 */
	private int type;
	/** 短信验证码，发送时随机生成一个四位数 */
	private int smsCode = -1;
	/** 随机生成验证码 */
	private Random mRandom;
	/** 外部启动是否只是为了登录，而不是为了跳转其他界面，传值回去就够了 */
	private boolean isJustGoBackWhenLoginSuccess;
	/** 返回时是否需要强行跳转到主页面 */
	private boolean isForceToMainPageAnyWay;

	/**
	 * Static, so countdown messages reach the instance that last ran initHandler. It is set in
	 * initHandler and cleared in onDestroy, and cutCownSeconds does nothing while it is null.
	 */
	private static BaseHanlder<LoginActivity> mHanlder = null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void initIntentData(Intent intent) {
		// Both flags default to false when the caller sets no extra, so a plain launch opens the
		// main page after login and does nothing extra on back.
		isJustGoBackWhenLoginSuccess = intent.getBooleanExtra("isJustGoBackWhenLoginSuccess", false);
		isForceToMainPageAnyWay = intent.getBooleanExtra("isForceToMainPageAnyWay", false);
	}

	@Override
	public void initViewsWhenOnCreate() {
		// Pans rather than resizes the window for the keyboard, and keeps the keyboard hidden when
		// the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		etUserName = findViewById(R.id.et_input_phone);
		etPassWord = findViewById(R.id.et_input_pw);
		RadioGroup mRadioGroup = findViewById(R.id.rg_login_type_switch);
		mRadioGroup.setOnCheckedChangeListener(this);
		tvSendMessageCodeBtn = findViewById(R.id.tv_send_messagecode_shower);
		tvSendMessageCodeBtn.setOnClickListener(this);
		findViewById(R.id.ibtn_left).setOnClickListener(this);
		findViewById(R.id.tv_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_find_pw).setOnClickListener(this);
		initHandler();
		//注册广播，用于注册或忘记密码成功时通知该页面finish()，不再给用户观看
		addBroadCastReceiverAction("fanxue.action.rigister_or_findpw_success");
	}

	@Override
	public boolean isStatusBarTintEnabled() {
		return true;
	}

	@Override
	public int getStatusBarTintResourceOnHighSDKVersion() {
		return R.color.text_color_yellow;
	}

	@Override
	public void onBroadCastArrval(Context context, Intent intent, String action) {
		super.onBroadCastArrval(context, intent, action);
		// The registration screen sends this after a successful sign-up, so this screen closes
		// instead of staying under the new flow.
		if ("fanxue.action.rigister_or_findpw_success".equals(action)) {
			finish();
		}
	}

	private void initHandler() {
		mHanlder = new BaseHanlder<LoginActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages can arrive after the activity is gone or closing, so they are forwarded
				// only to a live, non-finishing activity whose views still exist.
				if (null != mRefrence && null != mRefrence.get() && !mRefrence.get().isFinishing()) {
					mRefrence.get().handleMessage(msg);
				}
			}
		};
	}
	
	/**
	 * Each message carries the seconds left. It is decremented, shown and re-posted one second
	 * later. Starting from 60 the button shows 59 down to 0, then the message holding 0 becomes
	 * -1, which restores the label and re-enables the button about 60 seconds after the send.
	 */
	private void handleMessage(Message msg){
		int remindSecond = (Integer) msg.obj;
		--remindSecond;
		if (remindSecond < 0) {
			tvSendMessageCodeBtn.setText(R.string.send_message_pw);
			setTvSendMessageCodeBtnStatus(true);
		} else {
			tvSendMessageCodeBtn.setText("( " + remindSecond + "s )");
			cutCownSeconds(remindSecond, 1000);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != mHanlder){
			// Drops pending countdown messages so none fire after the screen is destroyed.
			mHanlder.removeCallbacksAndMessages(null);
			mHanlder = null;
		}
	}

	/**
	 * Enabled shows yellow and disabled shows grey, so the colour tracks whether another code can
	 * be requested.
	 */
	private void setTvSendMessageCodeBtnStatus(boolean enable) {
		tvSendMessageCodeBtn.setEnabled(enable);
		int color = 0;
		if (enable) {
			color = mResources.getColor(R.color.text_color_yellow);
		} else {
			color = mResources.getColor(R.color.text_color_grey);
		}
		tvSendMessageCodeBtn.setTextColor(color);
	}

	/**
	 * Posts seconds as the message payload after delay milliseconds; handleMessage does the
	 * decrement.
	 */
	private void cutCownSeconds(int seconds, int delay) {
		if (null != mHanlder) {
			Message message = mHanlder.obtainMessage();
			message.obj = seconds;
			mHanlder.sendMessageDelayed(message, delay);
		}
	}

	@Override
	public boolean isFinishedWhenReceiverSignOutBroadCastAction() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Starts the main page before the default back handling finishes this screen, so leaving
		// login still lands on the main page.
		if (isForceToMainPageAnyWay) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_left:
				if (isForceToMainPageAnyWay) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
				finish();
				break;
			case R.id.tv_send_messagecode_shower://重新发送
				String phone = etUserName.getText().toString();
				// A code is requested only for a phone number that passes the format check; the
				// text is not trimmed first.
				if (!AppUtils.checkPhone(phone)) {
					showToast(R.string.fill_msg_phone_not_right);
					return;
				}
				showProgress(true);
				sendMessageCode(phone);
				break;
			case R.id.tv_register://注册
				Intent intent = new Intent(this, RegisterAndFindPassWordActivity.class);
				intent.putExtra("type", RegisterAndFindPassWordActivity.TYPE_REGISTER);
				// Passed on so the registration flow keeps the same return-only behaviour after
				// login.
				intent.putExtra("isJustGoBackWhenLoginSuccess", isJustGoBackWhenLoginSuccess);
				startActivity(intent);
				break;
			case R.id.tv_login://登录功能
				doLogin();
				break;
			case R.id.tv_find_pw://找回密码
				Intent mIntent = new Intent(this, RegisterAndFindPassWordActivity.class);
				mIntent.putExtra("isJustGoBackWhenLoginSuccess", isJustGoBackWhenLoginSuccess);
				mIntent.putExtra("type", RegisterAndFindPassWordActivity.TYPE_FIND_PASSWORD);
				// Request code 10090 is matched in onActivityResult to pick up the recovered phone
				// and password.
				startActivityForResult(mIntent, 10090);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10090 && resultCode == RESULT_OK) {//从找回密码的那个界面传值过来没有，有的话就拿去登陆吧
			String phone = data.getStringExtra("phone");
			String pw = data.getStringExtra("password");
			etUserName.setText(phone);
			RadioButton button = findViewById(R.id.rb_username_and_pass);
			button.setChecked(true);
			RadioGroup mRadioGroup = findViewById(R.id.rg_login_type_switch);
			// Called directly because setChecked reports no change when the button is already
			// checked, and doLogin needs type in password mode. The call also clears the password
			// field, so the recovered password is set only after it.
			onCheckedChanged(mRadioGroup, R.id.rb_username_and_pass);
			etPassWord.setText(pw);
			doLogin();
		}
	}

	/**
	 * Both fields are trimmed and must be non-empty. In SMS mode the second field is the code:
	 * smsCode below zero means none was sent, and otherwise the text must match it, so with
	 * smsCode 1042 only "1042" passes. Password mode posts phone and password to passport/login,
	 * while SMS mode posts only the username to passport/login2.
	 */
	private void doLogin() {
		String userName = etUserName.getText().toString().trim();
		String password = etPassWord.getText().toString().trim();
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			showToast(R.string.hint_correct_inout_userName_and_pw);
		} else {
			if (type == TYPE_MESSAGE_PASSWORD && (smsCode < 0 || !password.equals(smsCode + ""))) {//验证码不正确或未发送
				showToast(R.string.fill_msg_messagecode_not_right);
				return;
			}
			HashMap<String, String> param = new HashMap<String, String>();
			StringBuilder sb = new StringBuilder("https://api.school.example/");
			sb.append("index.php/");
			if (type == TYPE_USERNAME_AND_PASSWORD) {
				sb.append("passport/login");
				param.put("password", password);
				param.put("phone", userName);
			} else {
				sb.append("passport/login2");
				param.put("username", userName);
			}
			// The stored jpushId value is sent as vicetag only when it is non-empty.
			String jpushId = SharedPreferencesUtil.getInstance().getString("jpushId");
			if (!TextUtils.isEmpty(jpushId)) {
				param.put("vicetag", jpushId);
			}
			showProgress(true);
			HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, UserInfoModel.class, new NetworkCallBack<UserInfoModel>() {

				@Override
				public void onSuccess(UserInfoModel t) {
					dismissProgress();
					// A response without a result is ignored apart from hiding the progress
					// dialog.
					if (t.result != null) {
						FXApplication.getInstance().saveUserInfoToLocal(t.result);
						if (!isJustGoBackWhenLoginSuccess) {
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
						}
						// Tells screens listening for the login action that a user has signed in,
						// then closes this one, whether or not the main page was opened.
						sendBroadcast(new Intent("fanxue.action.login.login_success"));
						finish();
					}
				}

				@Override
				public void onFailed(Object object) {
					dismissProgress();
					// A null failure object is treated as a network error; otherwise it is cast to
					// BaseModel and its error text is shown.
					if (object == null) {
						showNetWorkErrorToast();
					} else {
						BaseModel bm = (BaseModel) object;
						showToast(bm.error);
					}
				}
			});
		}
	}

	/**
	 * @Describe 发送验证码
	 */
	private void sendMessageCode(String phone) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tagname", "sms_reg");
		map.put("mobile", phone);
		// Stored before the request so doLogin can compare the typed value with it; the same
		// number goes out in the tmpl[code] field.
		smsCode = setCheckCode();
		map.put("tmpl[code]", smsCode + "");
		showProgress(true);
		StringBuilder sb = new StringBuilder("https://api.school.example/");
		sb.append("index.php/");
		sb.append("sms/send");
		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, BaseModel.class, new NetworkCallBack<BaseModel>() {

			@Override
			public void onSuccess(BaseModel t) {
				dismissProgress();
				// Only status 0 disables the button and starts the countdown. A delay of 0 posts
				// the first tick at once with 60 seconds left.
				if (t.status == 0) {
					setTvSendMessageCodeBtnStatus(false);
					DialogUtils.oneButtonShow(LoginActivity.this, R.string.message_pw_isontheway_retry_one_minute_later, null);
					cutCownSeconds(60, 0);
				}
			}

			@Override
			public void onFailed(Object object) {
				dismissProgress();
				if (object == null) {
					showNetWorkErrorToast();
				} else {
					BaseModel bm = (BaseModel) object;
					showToast(bm.error);
				}
			}
		});
	}

	/**
	 * @Describe 随机生成一个四位数的验证码
	 */
	private int setCheckCode() {
		// nextInt(10000) gives 0 to 9999, and values below 1000 are raised by 1000, so the result
		// is always 1000 to 9999. For example, 42 becomes 1042 and 5321 stays. The method also
		// writes smsCode itself as well as returning it.
		if (mRandom == null) {
			mRandom = new SecureRandom();
		}
		smsCode = mRandom.nextInt(10000);
		if (smsCode < 1000) {
			smsCode += 1000;
		}
		return smsCode;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both modes clear the second field so text typed for one mode is never checked as the
		// other. Password mode hides the send-code button and masks input; SMS mode shows the
		// button and uses plain text. type starts at 0, so the screen is in password mode until a
		// change arrives.
		switch (checkedId) {
			case R.id.rb_username_and_pass:
				tvSendMessageCodeBtn.setVisibility(View.GONE);
				type = TYPE_USERNAME_AND_PASSWORD;
				etPassWord.setText("");
				etPassWord.setHint(R.string.login_hint_pw);
				etPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;
			case R.id.rb_message_and_pass:
				tvSendMessageCodeBtn.setVisibility(View.VISIBLE);
				type = TYPE_MESSAGE_PASSWORD;
				etPassWord.setHint(R.string.login_hint_verify_code);
				etPassWord.setText("");
				etPassWord.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			default:
				break;
		}
	}

}
