/*
 * Runs the account settings screen. At creation it reads the signed-in user from FXApplication and
 * fills a list header with avatar, nickname and phone. A footer holds change-password and
 * sign-out. The list's adapter gets no data and pull actions are off, so header and footer are the
 * whole content. An avatar change goes pick photo (request 100), then compress, upload, store the
 * returned face URL, save, reload and broadcast. A nickname change goes edit (request 101), then
 * post only if changed, and update and save on success. Sign-out clears user and merchant data in
 * FXApplication, opens login and broadcasts a sign-out action.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.AccountAdapter;
import com.prilanor.android.app.fanxue.appfunctionpart.login.LoginActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.login.RegisterAndFindPassWordActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.filemanager.ImageManager;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.model.UserInfoModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 账号设置
 * 
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private AccountAdapter mAccountAdapter;

	/**
	 * Read from FXApplication once in initViewsWhenOnCreate; the edits below change its fields and
	 * then save it with saveUserInfoToLocal.
	 */
	private UserInfo userInfo;
	private ImageView ivAvatar;
	private TextView tvNickName;
	private TextView tvCellphone;
	/**
	 * Set from the picker result in onActivityResult, then read by compressAvater, so it always
	 * holds the latest picked photo.
	 */
	private String avatarPath;

	@Override
	public int getLayoutId() {
		return R.layout.activity_account;
	}
	
	@Override
	public void initIntentData(Intent intent) {		
	}

	@Override
	public void initViewsWhenOnCreate() {
		userInfo = FXApplication.getInstance().getUserInfo();

		findViewById(R.id.ibtn_left).setOnClickListener(this);

		TextView tvCenter = findViewById(R.id.tv_center);
		tvCenter.setText(R.string.my_account);

		mPullToRefreshListView = findViewById(R.id.PullToRefreshListView);
		// Refresh and load-more are both off because the list only hosts the header and footer
		// rows.
		mPullToRefreshListView.setRefreshEnable(false);
		mPullToRefreshListView.setLoadMoreEnable(false);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		// Header and footer are added before setAdapter; older Android versions reject
		// addHeaderView once an adapter is set.
		addHeadview();
		addFootview();
		mAccountAdapter = new AccountAdapter(this, null);
		mListView.setAdapter(mAccountAdapter);
	}

    @Override
	public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
		return false;
	}
	
	@Override
	public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
		View view_fit_statusbar = findViewById(R.id.view_fit_statusbar);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_fit_statusbar.getLayoutParams();
		lp.height = statusBarHeight;
		view_fit_statusbar.setLayoutParams(lp);
		view_fit_statusbar.setVisibility(View.VISIBLE);	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
	}

	/**
	 * 组装头部
	 */
	private void addHeadview() {
		View headview = getLayoutInflater().inflate(R.layout.headview_account_list_avatar_nickname_cellphone, null);
		headview.findViewById(R.id.rl_avatar).setOnClickListener(this);
		headview.findViewById(R.id.rl_nickName).setOnClickListener(this);
		headview.findViewById(R.id.rl_cellphone).setOnClickListener(this);
		// Hides the add-traveller entry, which this screen does not use.
		headview.findViewById(R.id.tv_add_traveller).setVisibility(View.GONE);

		ivAvatar = headview.findViewById(R.id.iv_avatar);
		tvNickName = headview.findViewById(R.id.tv_nickName);
		tvCellphone = headview.findViewById(R.id.tv_cellphone);

		mListView.addHeaderView(headview);

		// With no signed-in user the header keeps the texts and image from its layout.
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.nickname)) {
				tvNickName.setText(userInfo.nickname);
			}
			if (!TextUtils.isEmpty(userInfo.phone)) {
				tvCellphone.setText(userInfo.phone);
			}
			// The face URL is passed even when empty; what then shows is left to LoadImageUtil
			// with the default avatar options.
			LoadImageUtil.getInstance().loadWebImage(userInfo.face, ivAvatar, LoadImageUtil.getInstance().defaultAvatarOptions);
		}
	}

	private void addFootview() {
		View footview = getLayoutInflater().inflate(R.layout.footview_account_list_modifyps_exist, null);
		footview.findViewById(R.id.tv_modify_pw).setOnClickListener(this);
		footview.findViewById(R.id.tv_sign_out).setOnClickListener(this);
		mListView.addFooterView(footview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ibtn_left:
			finish();
			break;
		case R.id.tv_modify_pw:
			Intent intent_re = new Intent(this, RegisterAndFindPassWordActivity.class);
			// Opens the password screen in reset mode, and the second extra tells it to simply
			// return after success.
			intent_re.putExtra("type", RegisterAndFindPassWordActivity.TYPE_RESTRT_PASSWORD);
			intent_re.putExtra("isJustGoBackWhenLoginSuccess", true);
			startActivity(intent_re);
			break;
		case R.id.tv_sign_out:
			DialogUtils.twoButtonShow(this, R.string.confirm_to_sign_out, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the in-memory user and merchant data and then the saved copy, so a
					// later start finds no signed-in user.
					FXApplication.getInstance().setUserInfo(null);
					FXApplication.getInstance().setMerchantData(null);
					FXApplication.getInstance().saveUserInfoToLocal(null);
					Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
					// The login screen is told to go to the main page afterwards, and the
					// broadcast then lets any registered receivers react to the sign-out.
					intent.putExtra("isForceToMainPageAnyWay", true);
					startActivity(intent);
					sendBroadcast(new Intent("fanxue.action.all.sign.out"));
				}
			}, null);

			break;
		case R.id.rl_avatar:
			// Request code 100 brings the picked photo back to onActivityResult.
			AppUtils.pickPhotos(this, 1, 100, RESULT_OK);
			break;
		case R.id.rl_nickName:
			// Request code 101 brings the edited text back to onActivityResult; the editor opens
			// with the current nickname taken from the header text.
			AppUtils.fillMsg(this, 101, RESULT_OK, 20, -1, -1, tvNickName.getText().toString().trim(),
					mResources.getString(R.string.nickname), null, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so backing out of the picker or editor changes
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				avatarPath = AppUtils.getSinglePhotoPath(data);
				compressAvater();
				break;
			case 101:
				String nickName = AppUtils.getMsg(data);
				// The request is sent only for a new non-empty name; for example, if the current
				// name is "Ann", returning "Ann" or "" sends nothing.
				if (!TextUtils.isEmpty(nickName) && !nickName.equals(userInfo.nickname)) {
					modifyUserInfo(1, nickName);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 压缩头像
	 */
	private void compressAvater() {
		// The progress shown before compression is dismissed only in the upload callbacks, so it
		// covers both compression and upload.
		showProgress(false);
		ImageManager.compressImageFile(application, new ImageManager.CompressImageFileCallBack() {

			@Override
			public void compressSingleImageFileComplete(File file) {
				modifyAvatar(file);
			}

			@Override
			public void compressImageFileListComplete(List<File> fileList) {
			}
		}, avatarPath);
	}

	/**
	 * 修改用户头像
	 * 
	 * @param file
	 */
	private void modifyAvatar(File file) {
	    StringBuilder sb = new StringBuilder("https://api.app-server.example/");
		sb.append("index.php/").append("user/up_face");
		HashMap<String, String> param = new HashMap<String, String>(); // 网络请求必要的参数
		param.put("user_id", userInfo.id);

		HashMap<String, File> map = new HashMap<String, File>(); // 图片文件
		// The compressed image goes in a part named "file", alongside the user_id field.
		map.put("file", file);
		HttpRequestUtil.doHttpWithFilesWithTimeLineMD5(sb.toString(),map, param, UserInfoModel.class,
				new NetworkCallBack<UserInfoModel>() {

					@Override
					public void onSuccess(UserInfoModel t) {
						dismissProgress();
						// A reply without a result dismisses progress and leaves the old avatar as
						// it was.
						if (t.result != null) {
							// The field is updated and saved before the image reload, and the
							// broadcast comes last so listeners read the new face URL.
							userInfo.face = t.result.face;
							FXApplication.getInstance().saveUserInfoToLocal(userInfo);
						    LoadImageUtil.getInstance().loadWebImage(userInfo.face, ivAvatar, 
						    		LoadImageUtil.getInstance().defaultAvatarOptions);
						    Intent intent = new Intent("fanxue.action.account_modify_avatar");
						    sendBroadcast(intent);
						}
					}


					@Override
					public void onFailed(Object object ) {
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
	 * 修改用户信息，昵称或者手机号
	 * @param type
	 * @param value
	 */
	private void modifyUserInfo(final int type,final String value){
		// Type 1 sends the nickname and type 2 the phone; any other type sends only user_id. This
		// screen only calls it with type 1.
		StringBuilder sb = new StringBuilder("https://api.app-server.example/");
		sb.append("index.php/").append("user/up_info");
		HashMap<String, String> param = new HashMap<String, String>(); // 网络请求必要的参数
		param.put("user_id", userInfo.id);
		switch (type) {
		case 1:
			param.put("nickname", value);
			break;
		case 2:
			param.put("phone", value);
			break;
		default:
			break;
		}
		showProgress(false);
		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, BaseModel.class, new NetworkCallBack<BaseModel>() {

			@Override
			public void onSuccess(BaseModel t) {
				dismissProgress();
				// The local copy and header change only after the server accepts, and the response
				// body itself is not read.
				switch (type) {
				case 1:
					userInfo.nickname = value;
					tvNickName.setText(value);
					break;
				case 2:
					userInfo.phone = value;
					tvCellphone.setText(value);
					break;
				default:
					break;
				}
				// The user is saved after any success, even for a type that changed nothing.
				FXApplication.getInstance().saveUserInfoToLocal(userInfo);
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
