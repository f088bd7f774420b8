/*
 * Shows one item's video above a paged list of its comments, and lets the user post and like
 * comments, add or remove the item from their collection, and share it. Intent extras fill the
 * text fields. initViewsWhenOnCreate builds the views, starts the video and fires the first
 * comment page and the collection-state requests. getData, onRefresh and onLoadMore share
 * pageIndex to page through comments. The collect button stays disabled until a collection request
 * settles, and every collect or cancel ends by reloading the state. The two WeChat share types
 * first download the image into a cache file, while the QQ types pass the image URL straight
 * through.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.ClassCommentAdapter;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.filemanager.AppFileManager;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.interfaces.OnShareItemSelectedListener;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.ClassListEvaluation;
import com.prilanor.android.app.fanxue.model.ClassListEvaluationModel;
import com.prilanor.android.app.fanxue.model.HotMotherDetailModel;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.share.ShareWebPageEntity;
import com.prilanor.android.app.fanxue.share.ThirtPartUnit;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.dialog.ShareDialog;
import com.prilanor.android.app.fanxue.widget.other.CustomVideoView;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshBase;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click listener, pull-to-refresh listener, adapter callback target and text
 * watcher for the comment box, so one instance handles every interaction on the screen.
 */
public class HotMotherDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, ConnectWithAdapterIF, TextWatcher {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;

	/**
	 * getData clears and appends to this same list object and then notifies the adapter built on
	 * it, so the field should keep this one instance.
	 */
	private ArrayList<ClassListEvaluation> list = new ArrayList<ClassListEvaluation>();
	private ClassCommentAdapter mCommentAdapter;
	private OnLoadingBar mOnLoadingBar = null;
	/**
	 * One-based number of the next page to request; onRefresh resets it to 1 and only a successful
	 * response advances it, so two good loads request p=1 and then p=2.
	 */
	private int pageIndex = 1;
	/**
	 * Sent as len; a returned page shorter than this turns load-more off.
	 */
	private int pageLenLimit = 10;

	private String video_Url;
	private String hotm_school_id;
	private String play_count;
	private String title;
	private String sub_title;
	private String img;

	/**
	 * Read once when the views are built; fullScreen uses these two values in swapped roles.
	 */
	private int screenWidth; // 屏幕的宽度
	private int screenHeigth; // 屏幕的高度

	private View mVideoViewLayout;
	private CustomVideoView mVideoView;

	private View mTitleView;
	private View mOtherLayout;

	private ImageButton ibtnIsCollected;

	private EditText commentText;
	private TextView tvCommentBtn;

	private ShareDialog mShareDialog;

	/**
	 * Only the value 1 counts as collected, and any other value sends the button to doCollection;
	 * collect_id comes from the same response and is the id cancelCollect sends.
	 */
	private int is_collect; // 是否收藏1已收藏
	private String collect_id;

	@Override
	public int getLayoutId() {
		return R.layout.activity_hot_mother_detail;
	}

	@Override
	public void initIntentData(final Intent intent) {
		// Extra keys are case-sensitive, and a missing extra leaves the field null.
		video_Url = intent.getStringExtra("Video_Url");
		hotm_school_id = intent.getStringExtra("hotm_school_id");
		title = intent.getStringExtra("title");
		img = intent.getStringExtra("img");
		play_count = intent.getStringExtra("play_count");
		sub_title = intent.getStringExtra("sub_title");
	}

	@Override
	public void initViewsWhenOnCreate() {
		// Keeps the soft keyboard hidden on entry even though the comment box is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		screenWidth = AppUtils.getDeviceScreenWidth(application);
		screenHeigth = AppUtils.getDeviceScreenHeight(application);
		mVideoView = findViewById(R.id.videoView);
		mVideoViewLayout = findViewById(R.id.videoView_layout);
		ViewGroup.LayoutParams lp = mVideoViewLayout.getLayoutParams();
		lp.width = screenWidth;
		// Fixed 2:1 box for the player; a 1080-pixel-wide screen gives 1080 by 540.
		lp.height = (int) (screenWidth * 0.5f);
		mVideoViewLayout.setLayoutParams(lp);

		mOtherLayout = findViewById(R.id.other_layout);

		mTitleView = findViewById(R.id.rl_titlebar);

		findViewById(R.id.ibtn_back).setOnClickListener(this);
		findViewById(R.id.ibtn_share).setOnClickListener(this);

		TextView titleView = findViewById(R.id.tv_title);
		titleView.setText(title);

		TextView playCountView = findViewById(R.id.tv_play_count);
		playCountView.setText(play_count + getResources().getString(R.string.play_time));

		TextView subTitleView = findViewById(R.id.tv_sub_title);
		subTitleView.setText(sub_title);

		ibtnIsCollected = findViewById(R.id.ibtn_collection);
		// Disabled until loadCollectState answers, so a tap cannot act on an is_collect that has
		// not been loaded yet.
		setCollectBtnEnable(false);
		ibtnIsCollected.setOnClickListener(this);

		commentText = findViewById(R.id.class_detail_comment);
		commentText.addTextChangedListener(this);
		tvCommentBtn = findViewById(R.id.comment_button);
		tvCommentBtn.setOnClickListener(this);

		mOnLoadingBar = findViewById(R.id.hotmother_onLoadingBar);
		// Retry shows loading again and goes through onRefresh, which restarts from page 1.
		mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
			@Override
			public void onRetry() {
				mOnLoadingBar.startLoad();
				onRefresh();
			}
		});
		// getData decides later whether the bar shows the empty message, the retry panel, or is
		// removed.
		mOnLoadingBar.setVisibility(View.INVISIBLE);

		mPullToRefreshListView = findViewById(R.id.PullToRefreshListView);
		mPullToRefreshListView.setRefreshEnable(true);
		mPullToRefreshListView.setLoadMoreEnable(true);
		mPullToRefreshListView.setOnRefreshListener(this);

		mListView = mPullToRefreshListView.getRefreshableView();
		mCommentAdapter = new ClassCommentAdapter(this, list);
		mCommentAdapter.setConnectWithAdapterIF(this);
		mListView.setAdapter(mCommentAdapter);

		// Playback starts only with a non-empty URL; otherwise the player box stays at its size
		// but plays nothing.
		if (!TextUtils.isEmpty(video_Url)) {
			mVideoView.setUriAddress(video_Url);
			mVideoView.start();
		}

		mVideoView.setOnChangeScreenListener(new CustomVideoView.OnChangeScreenListener() {
			@Override
			public void fullScreen() {
				mTitleView.setVisibility(View.GONE);
				mOtherLayout.setVisibility(View.GONE);
				ViewGroup.LayoutParams params = AppUtils.getLayoutParams(mVideoViewLayout);
				// Width and height swap, so on a 1080 by 1920 screen the box becomes 1920 wide and
				// 1080 tall while the title bar and lower layout are hidden.
				params.height = screenWidth;
				params.width = screenHeigth;
				mVideoViewLayout.setLayoutParams(params);
			}

			@Override
			public void shrinkScreen() {
				mTitleView.setVisibility(View.VISIBLE);
				mOtherLayout.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = AppUtils.getLayoutParams(mVideoViewLayout);
				params.width = screenWidth;
				// Restores the same 2:1 size the box had when the views were built.
				params.height = (int) (screenWidth * 0.5f);
				mVideoViewLayout.setLayoutParams(params);
			}
		});
		// Both requests start together and their callbacks may arrive in either order; they touch
		// separate views.
		getData();
		loadCollectState();
	}

	@Override
	public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
		return false;
	}

	/**
	 * Asks the server for this item's collected flag and collect id, adding user_id only for a
	 * user with a non-empty id. Success sets both fields and the icon, while failure keeps the old
	 * state and only re-enables the button.
	 */
	private void loadCollectState() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("hotm_school_id", hotm_school_id);
		UserInfo user = FXApplication.getInstance().getUserInfo();
		if (user != null) {
			if (!TextUtils.isEmpty(user.id)) {
				param.put("user_id", user.id);
			}
		}
		StringBuilder url = new StringBuilder();
		url.append("https://api.appbackend.example/").append("index.php/").append("hotmschool").append("/").append("show");
		HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, HotMotherDetailModel.class, new NetworkCallBack<HotMotherDetailModel>() {
			@Override
			public void onSuccess(HotMotherDetailModel data) {
				is_collect = data.result.is_collect;
				collect_id = data.result.collect_id;
				// Filled icon for the value 1 and outline icon for anything else.
				int iconRes = (1 == is_collect ? R.drawable.circle_has_collection : R.drawable.icon_collection);
				ibtnIsCollected.setImageResource(iconRes);
				// Re-enables the button that onClick or initViewsWhenOnCreate disabled.
				setCollectBtnEnable(true);
			}

			@Override
			public void onFailed(Object object) {
				setCollectBtnEnable(true);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			// Any exception from releasing the player is ignored so teardown carries on to the
			// share dialog.
			try {
				mVideoView.release();
			} catch (Exception e) {
			}
		}
		if (mShareDialog != null) {
			mShareDialog.destroyDrawables();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses playback whenever the screen leaves the foreground.
		mVideoView.pause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.ibtn_share:
			showShare(v);
			break;
		case R.id.comment_button:
			// 提交评论
			if (FXApplication.getInstance().checkLoginStatus(this, true)) {
				// Trims before the check, so a comment of only spaces is rejected here even though
				// afterTextChanged made the button clickable.
				String text = commentText.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					showToast(R.string.comment_content_can_not_null);
				} else {
					addComment(text);
				}
			}
			break;
		case R.id.ibtn_collection:
			// 收藏
			if (FXApplication.getInstance().checkLoginStatus(this, true)) {
				// Disabled before the request so repeat taps cannot send duplicates;
				// loadCollectState or the failure handlers turn it back on.
				setCollectBtnEnable(false);
				if (is_collect == 1) {
					// 取消收藏
					cancelCollect(collect_id);
				} else {
					doCollection();
				}
			}
			break;
		default:
			break;
		}
	}

	private void setCollectBtnEnable(boolean enabled) {
		ibtnIsCollected.setEnabled(enabled);
	}

	private void showShare(View v) {
		// With no image extra the share dialog never opens.
		if (img != null) {
			// Built once and then reused, so the listener and its captured fields come from the
			// first tap.
			if (mShareDialog == null)
			mShareDialog = new ShareDialog(this, R.style.share_dialog, new OnShareItemSelectedListener() {
				@Override
				public void onShareItemSelected(final int type) {
					switch (type) {
					// WeChat shares need a local thumbnail file, so they go through the image
					// download first.
					case ShareDialog.TYPE_WEI_CHAT:
					case ShareDialog.TYPE_FRIEND_CIRCLE:
						loadThumbImage(type);
						break;
					case ShareDialog.TYPE_QQ:
						ShareWebPageEntity mShareWebPageEntity = buildShareWebPageEntity(img, null);
						// After the entity is built, its title field is replaced with the app
						// name.
						mShareWebPageEntity.title = mResources.getString(R.string.app_name);
						ThirtPartUnit.shareToQQFriend(HotMotherDetailActivity.this, null, mShareWebPageEntity);
						break;
					case ShareDialog.TYPE_QQ_ZONE:
						ArrayList<String> imageUrls = new ArrayList<String>();
						imageUrls.add(img);
						// Qzone gets the app name, the item title, the item's detail page link and
						// a one-element image URL list.
						ShareWebPageEntity mShareWebPageEntity2 = ShareWebPageEntity.createQzoneNewOne(mResources.getString(R.string.app_name), title,
								"http://m.appbackend.example/index.php/Hotmschool/show?id=" + hotm_school_id, imageUrls);
						ThirtPartUnit.shareToQZONE(HotMotherDetailActivity.this, null, mShareWebPageEntity2);
						break;
					default:
						break;
					}
				}
			});
			mShareDialog.show();
		}
	}

	/**
	 * With a non-null url, builds an entity that refers to the image by URL; otherwise builds one
	 * around a local file path. Both link to the item's detail page through hotm_school_id.
	 */
	private ShareWebPageEntity buildShareWebPageEntity(final String url, final String path) {
		ShareWebPageEntity mShareWebPageEntity;
		if (url != null) {
			mShareWebPageEntity = ShareWebPageEntity
					.createNewOne(null, title, "http://m.appbackend.example/index.php/Hotmschool/show?id=" + hotm_school_id, url);
		} else {
			mShareWebPageEntity = ShareWebPageEntity.createNewOne(null, title, "http://m.appbackend.example/index.php/Hotmschool/show?id=" + hotm_school_id, path,
					null);
		}
		return mShareWebPageEntity;
	}

	/**
	 * type微信-好友列表；微信-朋友圈
	 * 
	 * @param type
	 *            0,1
	 */
	private void loadThumbImage(final int type) {
		// Progress is shown until the load fails, is cancelled or completes; each of those three
		// callbacks dismisses it.
		showProgress(false);
		ImageLoader.getInstance().loadImage(img, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(final String imageUri, final View view) {

			}

			@Override
			public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
				dismissProgress();
			}

			@Override
			public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
				dismissProgress();
				if (loadedImage != null) {
					// Stores the bitmap as a JPEG at quality 100 in a cache file, going through an
					// in-memory buffer, and closes the stream in finally while ignoring close
					// errors.
					File file = AppFileManager.getCacheFile(application, null);
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						fos.write(baos.toByteArray());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
							}
						}
					}
					// Runs only when a bitmap came back; after a write exception, the share still
					// goes ahead with the file's path.
					weichatShare(type, file.getAbsolutePath());
				}

			}

			@Override
			public void onLoadingCancelled(final String imageUri, final View view) {
				dismissProgress();
			}
		});
	}

	/**
	 * Shares the downloaded thumbnail by file path to a WeChat contact or the friend circle; other
	 * type values do nothing.
	 */
	private void weichatShare(final int type, final String path) {
		ShareWebPageEntity mShareWebPageEntity = buildShareWebPageEntity(null, path);
		switch (type) {
		case ShareDialog.TYPE_WEI_CHAT:
			ThirtPartUnit.shareToWeiChatContacter(this, null, mShareWebPageEntity);
			break;
		case ShareDialog.TYPE_FRIEND_CIRCLE:
			ThirtPartUnit.shareToWeiChatFriendCircle(this, null, mShareWebPageEntity);
			break;
		default:
			break;
		}
	}

	/*
	 * 获取评论数据
	 */
	private void getData() {
		// Requests page pageIndex of size pageLenLimit, adding user_id only when a user with a
		// non-empty id is logged in.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("p", String.valueOf(pageIndex));
		param.put("len", String.valueOf(pageLenLimit));
		param.put("hotm_school_id", hotm_school_id);
		UserInfo user = FXApplication.getInstance().getUserInfo();
		if (user != null) {
			if (!TextUtils.isEmpty(user.id)) {
				param.put("user_id", user.id);
			}
		}
		StringBuilder url = new StringBuilder();
		url.append("https://api.appbackend.example/").append("index.php/").append("hotmschool").append("/").append("show_evaluate");
		HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, ClassListEvaluationModel.class, new NetworkCallBack<ClassListEvaluationModel>() {

			@Override
			public void onSuccess(final ClassListEvaluationModel t) {
				// Ends the pull animation first so it stops on every outcome.
				mPullToRefreshListView.onRefreshComplete();
				// Page 1 replaces the whole list, and later pages append to it.
				if (pageIndex == 1) {
					list.clear();
				}
				if (t != null && t.result != null) {
					list.addAll(t.result.list);
					mCommentAdapter.notifyDataSetChanged();
					// A full page of 10 leaves load-more on, while a page of 7 turns it off
					// because nothing is left.
					boolean isAbleLoadMore = (t.result.list.size() >= pageLenLimit);
					mPullToRefreshListView.setLoadMoreEnable(isAbleLoadMore);
				}
				// An empty first page shows the no-comment text in the loading bar instead of the
				// list.
				if (pageIndex == 1 && list.size() == 0) {
					mOnLoadingBar.failedLoad(mResources.getString(R.string.no_comment));
				} else {
					mOnLoadingBar.stopWithRemoveViews();
				}
				// Advances even when the body was null, so the next load-more asks for the
				// following page.
				pageIndex++;
			}

			@Override
			public void onFailed(final Object object) {
				mPullToRefreshListView.onRefreshComplete();
				// The retry panel appears only when nothing is on screen; otherwise a toast alone
				// reports the failure.
				if (pageIndex == 1 && list.size() == 0) {
					mOnLoadingBar.errorLoadWithRetry(null);
				}
				// A null object stands for a network error; anything else is cast to BaseModel and
				// its server error text is shown.
				if (object == null) {
					showNetWorkErrorToast();
				}else{
				BaseModel bm=(BaseModel)object;
				showToast(bm.error);	
				}
			}
		});
	}

	/*
	 * 添加评论
	 */
	private void addComment(final String evaluate_content) {
		// The user object read next is non-null only when this check passes, so its id can be read
		// directly.
		if (FXApplication.getInstance().checkLoginStatus(this, true)) {
			UserInfo user = FXApplication.getInstance().getUserInfo();
			String userID = user.id;
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("hotm_school_id", "" + hotm_school_id);
			param.put("user_id", userID);
			param.put("evaluate_content", evaluate_content);
			StringBuilder url = new StringBuilder();
			url.append("https://api.appbackend.example/").append("index.php/").append("hotmschool").append("/").append("add_evaluate");
			showProgress(true);
			HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, BaseModel.class, new NetworkCallBack<BaseModel>() {

				@Override
				public void onSuccess(final BaseModel t) {
					dismissProgress();
					// Clearing the box fires afterTextChanged, which greys the button out, and
					// onRefresh reloads page 1 so the new comment shows.
					commentText.setText("");
					onRefresh();
				}

				@Override
				public void onFailed(final Object object) {
					dismissProgress();
					if (object == null) {
						showNetWorkErrorToast();
					}else{
					BaseModel bm=(BaseModel)object;
					 showToast(bm.error);	
					}
				}
			});
		}
	}

	/*
	 * 添加收藏
	 */
	private void doCollection() {
		// The request goes out only for a non-empty item id.
		if (!TextUtils.isEmpty(hotm_school_id)) {
			UserInfo user = FXApplication.getInstance().getUserInfo();
			String userID = user.id;
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("hotm_school_id", hotm_school_id);
			param.put("user_id", userID);
			StringBuilder url = new StringBuilder();
			url.append("https://api.appbackend.example/").append("index.php/").append("hotmschool").append("/").append("collect");
			showProgress(true);
			HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, BaseModel.class, new NetworkCallBack<BaseModel>() {

				@Override
				public void onSuccess(final BaseModel t) {
					dismissProgress();
					showToast(R.string.collection_success);
					// Reloads the state to get the new collect_id and filled icon; that reload
					// also re-enables the button.
					loadCollectState();
				}

				@Override
				public void onFailed(final Object object) {
					dismissProgress();
					setCollectBtnEnable(true);
					if (object == null) {
						showNetWorkErrorToast();
					}else{
					BaseModel bm=(BaseModel)object;
					showToast(bm.error);
					// 已收藏
					if (mResources.getString(R.string.has_collection).equals(bm.error)) {
						loadCollectState();
					}
					}
				}
			});
		}
	}

	/**
	 * @param id
	 *            收藏id
	 */
	private void cancelCollect(final String id) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Identifies the collection record by collect_id, not by the item id.
		param.put("id", id);
		param.put("type", "2");
		param.put("user_id", FXApplication.getInstance().getUserInfo().id);
		StringBuilder url = new StringBuilder();
		url.append("https://api.appbackend.example/").append("index.php/").append("user").append("/").append("del_act_hotm_collect");
		showProgress(true);
		HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, BaseModel.class, new NetworkCallBack<BaseModel>() {

			@Override
			public void onSuccess(final BaseModel t) {
				dismissProgress();
				// Reloading clears the icon and collect_id and re-enables the button.
				loadCollectState();
				showToast(R.string.cancel_collect_success);
			}

			@Override
			public void onFailed(final Object object) {
				dismissProgress();
				setCollectBtnEnable(true);
				if (object == null) {
					showNetWorkErrorToast();
				}else{
				BaseModel bm=(BaseModel)object;
				showToast(bm.error);
				}
			}
		});
	}

	/*
	 * 点赞
	 */
	private void doCommentFavor(final ClassListEvaluation classListEvaluation) {
		if (FXApplication.getInstance().checkLoginStatus(this, true)) {
			final int evaluateType;
			// Toggles the like: a comment with is_evaluate 0 sends type 1, and any other value
			// sends type 0.
			if (classListEvaluation.is_evaluate == 0) {
				evaluateType = 1;
			} else {
				evaluateType = 0;
			}
			UserInfo user = FXApplication.getInstance().getUserInfo();
			String userID = user.id;
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("user_id", userID);
			param.put("type", String.valueOf(evaluateType));
			param.put("id", classListEvaluation.id);
			StringBuilder url = new StringBuilder();
			url.append("https://api.appbackend.example/").append("index.php/").append("hotmschool").append("/").append("praise");
			showProgress(true);
			HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, BaseModel.class, new NetworkCallBack<BaseModel>() {

				@Override
				public void onSuccess(final BaseModel t) {
					dismissProgress();
					int priseCount = 0;
					// Only an all-digit count is parsed and anything else starts from 0. With "5"
					// and type 1 the result is "6"; with "0" and type 0 it becomes -1 and is
					// clamped to "0"; with "1k" and type 1 it becomes "1".
					if (classListEvaluation.praise != null && classListEvaluation.praise.matches("[0-9]+")) {
						try {
							priseCount = Integer.parseInt(classListEvaluation.praise);
							LogUtil.printLogD("priseCount:::" + priseCount);
						} catch (Exception e) {
						}
					}
					if (evaluateType == 0) {
						priseCount = (priseCount - 1);
					} else {
						priseCount = (priseCount + 1);
					}
					LogUtil.printLogD("priseCount:::" + priseCount);
					if (priseCount < 0) {
						priseCount = 0;
					}
					classListEvaluation.praise = String.valueOf(priseCount);
					// Updates the row in place and refreshes the adapter without reloading from
					// the server.
					classListEvaluation.is_evaluate = (evaluateType == 1 ? 1 : 0);
					LogUtil.printLogD("is_evaluate:::" + classListEvaluation.is_evaluate);
					mCommentAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailed(final Object object) {
					dismissProgress();
					if (object == null) {
						showNetWorkErrorToast();
					} else {
					BaseModel bm=(BaseModel)object;
					showToast(bm.error);
					}
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// Restarts paging so getData replaces the list instead of appending to it.
		pageIndex = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Uses the page number that the last successful load left behind.
		getData();
	}

	@Override
	public void connectWithAdapter(final int connectId, final Object data, final View view) {
		// Id 1 from the adapter is the like action, and other ids are ignored.
		switch (connectId) {
		case 1:
			// 点赞
			ClassListEvaluation classListEvaluation = (ClassListEvaluation) data;
			doCommentFavor(classListEvaluation);
			break;
		}
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Any character, including a space, makes the button active.
		updateCommentBntStatus(s.length() > 0);
	}

	/**
	 * Switches the button between white text on yellow, clickable, and black text on a grey
	 * outline, not clickable.
	 */
	private void updateCommentBntStatus(final boolean isOk) {
		int textColor = isOk ? mResources.getColor(android.R.color.white) : mResources.getColor(R.color.text_black);
		tvCommentBtn.setTextColor(textColor);
		int backgroundRes = isOk ? R.drawable.shape_rc_5_stoken_yellow_solid_yellow : R.drawable.shape_rc_5_stoken_grey;
		tvCommentBtn.setBackgroundResource(backgroundRes);
		tvCommentBtn.setClickable(isOk);
	}

}
