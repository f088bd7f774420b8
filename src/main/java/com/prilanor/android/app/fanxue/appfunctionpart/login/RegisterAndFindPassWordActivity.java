/*
 * Runs three flows chosen by the type extra: registration, password recovery and password change,
 * all on one form with phone, SMS code and password. A four-digit code is generated locally, sent
 * through sms/send with a template chosen by type, kept in smsCode and checked in doSubmit before
 * anything is posted, while a shared static handler runs a one-minute countdown on the send
 * button. Registration posts to passport/register and the other types post to passport/up_pwd.
 * After a successful registration the user is saved, broadcasts close the login screen and the
 * avatar and nickname screen opens. A recovery response without a user result hands phone and
 * password back to the caller.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.login;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.main.BrowserActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.base.BaseHanlder;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.UserInfoModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

/**
 * @Describe 注册和找回密码界面
 */
public class RegisterAndFindPassWordActivity extends BaseActivity implements OnClickListener {

	/**
	 * Selects the flow; the title, button text, agreement row, SMS template and endpoint all
	 * follow this value.
	 */
	public static final int TYPE_REGISTER = 1;//注册
	public static final int TYPE_FIND_PASSWORD = 2;//找回密码
	public static final int TYPE_RESTRT_PASSWORD = 3;//修改密码

	private EditText etPhone;//手机号输入框
	private EditText etPassword;//密码输入框
	private TextView tvSendMessageCode;//发送验证码
	private EditText etMessageCode;//验证码
	private CheckBox cbAgreement;//同意《放学APP用户协议》
	
	/** 随机生成验证码 */
	private Random mRandom;
	/** 方式注册还是忘记密码 */
	private int type;
	/** 短信验证码，发送时随机生成一个四位数 */
	private int smsCode = -1;
	/** 外部启动是否只是为了登录，而不是为了跳转其他界面，传值回去就够了 */
	private boolean isJustGoBackWhenLoginSuccess;

	/**
	 * Static, so countdown messages reach the instance that last ran initHandler. It is cleared in
	 * onDestroy, and cutCownSeconds does nothing while it is null.
	 */
	private static BaseHanlder<RegisterAndFindPassWordActivity> mHanlder = null;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_register_or_find_pw;
	}

	@Override
	public void initIntentData(Intent intent) {
		// With no type extra the screen behaves as registration.
		type = intent.getIntExtra("type", TYPE_REGISTER);
		isJustGoBackWhenLoginSuccess = intent.getBooleanExtra("isJustGoBackWhenLoginSuccess", false);
	}

	@Override
	public void initViewsWhenOnCreate() {
		TextView tvTitle = findViewById(R.id.tv_center);
		etPhone = findViewById(R.id.et_input_phone);
		etMessageCode = findViewById(R.id.et_input_message_code);
		cbAgreement = findViewById(R.id.cb_agreement);
		etPassword = findViewById(R.id.et_input_pw);
		// Registration keeps the title and button text from the layout; only the other two types
		// replace them.
		if (type == TYPE_FIND_PASSWORD) {
			tvTitle.setText(R.string.find_pw);
			((TextView) findViewById(R.id.tv_next)).setText(R.string.resert_pw_and_login);
		} else if(type == TYPE_RESTRT_PASSWORD){
			tvTitle.setText(R.string.modify_pw);
			TextView tv = findViewById(R.id.tv_next);
			tv.setText(R.string.modify_pw);
		}
		// The agreement link and its row are shown only for registration.
		if (type == TYPE_REGISTER) {
			findViewById(R.id.tv_rule).setOnClickListener(this);
			findViewById(R.id.rl_rule).setVisibility(View.VISIBLE);
		}
		tvSendMessageCode = findViewById(R.id.tv_send_checkcode_shower);
		tvSendMessageCode.setOnClickListener(this);
		findViewById(R.id.ibtn_left).setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
		initHandler();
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_next:
				doSubmit();
				break;
			case R.id.ibtn_left:
				finish();
				break;
			case R.id.tv_send_checkcode_shower:
				goToSendMessageCode();
				break;
			case R.id.tv_rule:
				Intent mIntent = new Intent(this, BrowserActivity.class);
				mIntent.putExtra("isReadRule", true);
				startActivity(mIntent);
				break;
			default:
				break;
		}
	}
	
	private void initHandler() {
		mHanlder = new BaseHanlder<RegisterAndFindPassWordActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (null != mRefrence && null != mRefrence.get() && !mRefrence.get().isFinishing()) {
					mRefrence.get().handleMessage(msg);
				}
			}
		};
	}
	
	/**
	 * Counts down as on the login screen: the payload is decremented each second from 60, and once
	 * it falls below zero the label is restored and the button re-enabled.
	 */
	private void handleMessage(Message msg){
		int remindSecond = (Integer) msg.obj;
		--remindSecond;
		if (remindSecond < 0) {
			tvSendMessageCode.setText(R.string.send_message_pw);
			setTvSendMessageCodeBtnStatus(true);
		} else {
			tvSendMessageCode.setText("( " + remindSecond + "s )");
			cutCownSeconds(remindSecond, 1000);
		}
	}
	
	private void setTvSendMessageCodeBtnStatus(boolean enable) {
		tvSendMessageCode.setEnabled(enable);
		int color = 0;
		if (enable) {
			color = mResources.getColor(R.color.text_color_yellow);
		} else {
			color = mResources.getColor(R.color.text_color_grey);
		}
		tvSendMessageCode.setTextColor(color);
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

	
	/**
	 * 提交注册或找回密码
	 */
	private void doSubmit() {
		String hint = null;
		String phone = etPhone.getText().toString().trim();
		String messageCode = etMessageCode.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		// Checks run in the order phone, code, password, agreement, and only the first failure's
		// message is shown. The code must equal smsCode as text, and a value below zero means no
		// code was sent from this screen.
		if (TextUtils.isEmpty(phone) || !AppUtils.checkPhone(phone)) {
			hint = mResources.getString(R.string.fill_msg_phone_not_right);
		} else if (TextUtils.isEmpty(messageCode) || smsCode < 0 || !messageCode.equals(smsCode + "")) {//验证码不正确或未发送
			hint = mResources.getString(R.string.fill_msg_messagecode_not_right);
		} else if (TextUtils.isEmpty(password)) {
			hint = mResources.getString(R.string.fill_msg_pw_not_right);
		} else if (cbAgreement.getVisibility() == View.VISIBLE && !cbAgreement.isChecked()) {//协议勾选框显示时必须勾选
			hint = mResources.getString(R.string.please_agree_rule);
		}
		if (hint != null) {
			showToast(hint);
		} else {
			HashMap<String, String> param = new HashMap<String, String>();//提交的表单
			StringBuilder sb = new StringBuilder("https://api.school.example/");
			sb.append("index.php/");
			// Registration sends the phone as both username and phone. Any other type, password
			// change included, goes to up_pwd with the password as new_pwd.
			if (type == TYPE_REGISTER) {
				param.put("username", phone);
				param.put("phone", phone);
				param.put("password", password);
				sb.append("passport/register");
			} else {
				param.put("phone", phone);
				param.put("new_pwd", password);
				sb.append("passport/up_pwd");
			}
			showProgress(true);
			HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, UserInfoModel.class, new NetworkCallBack<UserInfoModel>() {

				@Override
				public void onSuccess(UserInfoModel t) {
					dismissProgress();
					// A non-null result is saved as the local user info. For registration, two
					// broadcasts close the login screen and announce the login, and the avatar and
					// nickname screen opens with the return-only flag passed on.
					if (t.result != null) {
						FXApplication.getInstance().saveUserInfoToLocal(t.result);
						if (type == TYPE_REGISTER) {
							//注册成功，通知登陆界面销毁自己
							sendBroadcast(new Intent("fanxue.action.rigister_or_findpw_success"));
							sendBroadcast(new Intent("fanxue.action.login.login_success"));
							Intent intent = new Intent(RegisterAndFindPassWordActivity.this, SetAvatarAndNickNameActivity.class);
							intent.putExtra("isJustGoBackWhenLoginSuccess", isJustGoBackWhenLoginSuccess);
							startActivity(intent);
						}
					} else {
						//更新密码成功
						if (type == TYPE_FIND_PASSWORD) {
							// For recovery the caller gets the phone and new password with
							// RESULT_OK, and LoginActivity uses them to sign in at once.
							Intent dateIntent = new Intent();
							dateIntent.putExtra("phone", phone);
							dateIntent.putExtra("password", password);
							setResult(RESULT_OK, dateIntent);
						}
					}
					// Every successful response closes the screen, whichever branch ran.
					finish();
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
	}

	/**
	 * @Describe 随机生成验证码
	 */
	private int setCheckCode() {
		// nextInt(10000) gives 0 to 9999, and values below 1000 are raised by 1000, so 42 becomes
		// 1042 and the result is always four digits. Unlike the login screen, this method leaves
		// assigning smsCode to its caller.
		if (mRandom == null) {
			mRandom = new SecureRandom();
		}
		int randomCheckCode = mRandom.nextInt(10000);
		if (randomCheckCode < 1000) {
			randomCheckCode += 1000;
		}
		return randomCheckCode;
	}

	/**
	 * 发送验证码前检测手机号
	 */
	private void goToSendMessageCode() {
		// The text is trimmed before the format check, whereas the login screen checks it
		// untrimmed.
		String phone = etPhone.getText().toString().trim();
		if (!AppUtils.checkPhone(phone)) {
			showToast(R.string.fill_msg_phone_not_right);
		} else {
			showProgress(true);
			sendMessageCode(phone);
		}
	}

	/**
	 * @Describe 发送验证码
	 */
	private void sendMessageCode(String phone) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Stored before the request so doSubmit can compare it. Recovery and password change use
		// the sms_newpwd template with the code under tmpl[newpwd], registration uses sms_reg with
		// tmpl[code], and each sends its own ischeke value.
		smsCode = setCheckCode();
		if (type == TYPE_FIND_PASSWORD || type == TYPE_RESTRT_PASSWORD) {
			map.put("tagname", "sms_newpwd");
			map.put("tmpl[newpwd]", smsCode + "");
			map.put("ischeke", "[notis]::用户不存在");
		} else {
			map.put("tagname", "sms_reg");
			map.put("tmpl[code]", smsCode + "");
			map.put("ischeke", "[is]::用户已经注册");
		}
		map.put("mobile", phone);
		showProgress(true);
		StringBuilder sb = new StringBuilder("https://api.school.example/");
		sb.append("index.php/");
		sb.append("sms/send");
		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, BaseModel.class, new NetworkCallBack<BaseModel>() {

			@Override
			public void onSuccess(BaseModel t) {
				dismissProgress();
				// Only status 0 disables the button and starts the countdown, with the first tick
				// posted at once.
				if (t.status == 0) {
					setTvSendMessageCodeBtnStatus(false);
					DialogUtils.oneButtonShow(RegisterAndFindPassWordActivity.this, R.string.message_pw_isontheway_retry_one_minute_later, null);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != mHanlder){
			// Drops pending countdown messages so none fire after the screen is destroyed.
			mHanlder.removeCallbacksAndMessages(null);
			mHanlder = null;
		}
	}

}
