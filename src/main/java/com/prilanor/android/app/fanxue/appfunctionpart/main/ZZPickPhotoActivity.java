/*
 * Lets the user choose JPEG and PNG images from the device media store in a three-column grid, or
 * take a new photo with the camera, and returns the chosen file paths to the caller. FindImageTask
 * loads the paths in the background and puts a null entry in front of them in photoList;
 * PickPhotoAdapter draws that entry as the camera cell and the rest as selectable thumbnails. Taps
 * update each ImageData.isSelected and currentChoisedCount, which limit selection to maxCount and
 * enable the confirm button. Confirming or a finished camera shot calls setResultBack and then
 * finishes.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.filemanager.AppFileManager;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZZPickPhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that identifies the camera result in onActivityResult.
	 */
	private static final int CODE_TAKE_PHOTO = 9878;

	private GridView mGridView = null;
	private PickPhotoAdapter mPhotoAdapter = null;

	/**
	 * Index 0 is null once loading ends and stands for the camera cell; the rest are images,
	 * newest first.
	 */
	private ArrayList<ImageData> photoList = new ArrayList<ImageData>();

	private TextView tvRight;
	/** 用于存放照相返回的图片 */
	private String file_take_photo = null;

	/** 从上个页面传递过来的最大允许选择的图片数量，小于等于0，则不限制数量 */
	private int maxCount = 0;
	/** 当前已经选择了多少张图片 */
	private int currentChoisedCount = 0;

	/**
	 * Result code from the caller, used for setResult in place of a fixed code; defaults to 0 when
	 * the extra is missing.
	 */
	private int resultOkCode;

	@Override
	public int getLayoutId() {
		return R.layout.zz_layout_pick_photo;
	}

	@Override
	public void initIntentData(Intent data) {
		resultOkCode = data.getIntExtra("resultCode", 0);
		maxCount = data.getIntExtra("maxCount", 0);
	}

	@Override
	public void initViewsWhenOnCreate() {
		initViews();
	}

	private void initViews() {
		ImageButton ibtn = findViewById(R.id.ibtn_left);
		ibtn.setOnClickListener(this);
		tvRight = findViewById(R.id.tv_right);
		tvRight.setOnClickListener(this);
		tvRight.setVisibility(View.VISIBLE);
		// Confirm starts disabled because nothing is selected yet.
		setSureStatus(false);
		mGridView = findViewById(R.id.gv);
		mPhotoAdapter = new PickPhotoAdapter();
		mGridView.setAdapter(mPhotoAdapter);
		((TextView) findViewById(R.id.tv_center)).setText(R.string.zz_pick_photos);
		// Grid stays empty, without even the camera cell, until the task's onPostExecute runs.
		new FindImageTask().execute();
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
		view_fit_statusbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Greys out the confirm text and makes it unclickable when false; called after each selection
	 * change.
	 */
	private void setSureStatus(boolean ok) {
		if (ok) {
			tvRight.setClickable(true);
			tvRight.setTextColor(mResources.getColor(R.color.text_black));
		} else {
			tvRight.setClickable(false);
			tvRight.setTextColor(mResources.getColor(R.color.text_color_grey));
		}
	}

	/**
	 * Collects selected paths in grid order; the null camera entry is skipped.
	 */
	private List<String> getUrlList() {
		List<String> urlList = new ArrayList<String>();
		for (int i = 0; i < photoList.size(); i++) {
			ImageData mImageData = photoList.get(i);
			if (mImageData != null && mImageData.isSelected) {
				urlList.add(mImageData.url);
			}
		}
		return urlList;
	}

	private void doTakePhotos() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// File name is the current time in milliseconds; if no file is returned the camera is not
		// opened.
		File file = AppFileManager.getDataFile(this, null, String.valueOf(System.currentTimeMillis()));
		if (file != null) {
			file_take_photo = file.getAbsolutePath();
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, CODE_TAKE_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo was written to the path saved in doTakePhotos, so that path is returned as a
		// single url.
		if (requestCode == CODE_TAKE_PHOTO && resultCode == RESULT_OK) {
			setResultBack(file_take_photo, null);
			finish();
		}
	}

	/**
	 * Puts a direct path or a single selected path in "url"; two or more go to "urlList" as a
	 * Serializable list, and an empty list is stored there as well.
	 */
	private void setResultBack(String url, List<String> urlList) {
		Intent intent = new Intent();
		if (url != null) {
			intent.putExtra("url", url);
		} else if (urlList != null) {
			if (urlList.size() == 1) {
				intent.putExtra("url", urlList.get(0));
			} else {
				intent.putExtra("urlList", (Serializable) urlList);
			}
		}
		setResult(resultOkCode, intent);
	}

	private void onViewClick(View v, int viewId) {
		switch (viewId) {
			case R.id.ibtn_left:
				finish();
				break;
			case R.id.tv_right:
				// 返回的是图片的url列表
				List<String> urlList = getUrlList();
				setResultBack(null, urlList);
				finish();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		onViewClick(v, v.getId());
	}

	private class PickPhotoAdapter extends BaseAdapter implements View.OnClickListener {

		private int width = 0;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		/**
		 * Camera icon shown for the placeholder cell while loading, on failure and for an empty
		 * uri.
		 */
		private DisplayImageOptions defaultAddImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_take_photo).showImageOnFail(R.drawable.icon_take_photo).showImageOnLoading(R.drawable.icon_take_photo)
				.cacheInMemory(true).cacheOnDisc(true).build();

		public PickPhotoAdapter() {
			// Cell side is a third of the screen width after 4 dp of spacing: a 1080 px screen at
			// density 3 gives (1080 - 12) / 3 = 356 px.
			width = (AppUtils.getDeviceScreenWidth(application) - AppUtils.dp2px(application, 4.0f)) / 3;
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.zz_pick_photo_item, null);
				mViewHolder.iv = convertView.findViewById(R.id.image);
				mViewHolder.view = convertView.findViewById(R.id.view);
				mViewHolder.isSelected = convertView.findViewById(R.id.iv_isselected);
				AppUtils.resetViewSize(mViewHolder.iv, width, width);
				AppUtils.resetViewSize(mViewHolder.view, width, width);
				convertView.setTag(mViewHolder);
				convertView.setOnClickListener(this);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Recycled cells may still show another item's selection, so indicators are cleared
			// before being set again.
			mViewHolder.isSelected.setVisibility(View.INVISIBLE);
			mViewHolder.view.setVisibility(View.GONE);
			ImageData mImageData = photoList.get(position);
			// The null entry is the camera cell, drawn fitted from a drawable instead of from a
			// file.
			if (mImageData == null) {
				mViewHolder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
				mImageLoader.displayImage("drawable://" + R.drawable.icon_take_photo, mViewHolder.iv, defaultAddImageOptions);
			} else {
				mViewHolder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageLoader.displayImage("file://" + mImageData.url, mViewHolder.iv, LoadImageUtil.getInstance().defaultLoadImageOptions);
				if (mImageData.isSelected) {
					mViewHolder.isSelected.setVisibility(View.VISIBLE);
					mViewHolder.view.setVisibility(View.VISIBLE);
				}
			}
			// Stores the position on the image so the shared click listener can find which item
			// the recycled cell now shows.
			mViewHolder.iv.setTag(Integer.valueOf(position));
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The cell's tag is the ViewHolder set in getView; its image tag gives the current
			// position.
			ViewHolder mViewHolder = (ViewHolder) v.getTag();
			int position = ((Integer) mViewHolder.iv.getTag()).intValue();
			ImageData mImageData = photoList.get(position);
			if (mImageData != null) {
				if (mImageData.isSelected) {// 如果是点击了已选择的，则取消选中
					mImageData.isSelected = false;
					mViewHolder.isSelected.setVisibility(View.INVISIBLE);
					mViewHolder.view.setVisibility(View.INVISIBLE);
					// Deselecting always frees a place, even when the limit was reached.
					currentChoisedCount--;
				} else {
					boolean canAdd = false;
					// maxCount>0 表示有最大允许选择数量的限制，此处为 true 表示还可以继续选择
					if (maxCount <= 0) {
						canAdd = true;
					} else if (maxCount > 0 && currentChoisedCount < maxCount) {
						canAdd = true;
					}
					// With maxCount 3 and three selected, a fourth tap selects nothing and shows a
					// toast with the number 3 between two strings; with maxCount 0 or less there
					// is no limit.
					if (canAdd) {
						currentChoisedCount++;
						mImageData.isSelected = true;
						mViewHolder.isSelected.setVisibility(View.VISIBLE);
						mViewHolder.view.setVisibility(View.VISIBLE);
					} else {
						if (maxCount > 0) {
							String hint = mResources.getString(R.string.pick_photo_limit_a) + maxCount + mResources.getString(R.string.pick_photo_limit_b);
							ToastUtil.showToast(ZZPickPhotoActivity.this, hint);
						}
					}
				}
				// Confirm is enabled exactly while at least one image is selected.
				if (currentChoisedCount == 0) {
					setSureStatus(false);
				} else {
					setSureStatus(true);
				}
			} else {
				// Tapping the camera cell opens the camera instead of toggling a selection.
				doTakePhotos();
			}
		}
	}

	private class ViewHolder {
		ImageView iv;
		View view;
		ImageView isSelected;
	}

	private class FindImageTask extends AsyncTask<Void, Void, ArrayList<ImageData>> {
		@Override
		protected ArrayList<ImageData> doInBackground(Void... params) {
			ArrayList<ImageData> list = new ArrayList<ImageData>();
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver mContentResolver = application.getContentResolver();
			// Matches either MIME type and sorts by modification date, oldest first.
			Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					ImageData data = new ImageData();
					data.url = path;
					list.add(data);
				}
			}
			if (mCursor != null) {
				mCursor.close();
			}
			// Reversed so the newest image is shown first.
			Collections.reverse(list);
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ImageData> result) {
			super.onPostExecute(result);
			if (photoList != null && mGridView != null && mPhotoAdapter != null) {
				// The null goes in first so the camera cell is always position 0.
				photoList.add(null);
				photoList.addAll(result);
				mPhotoAdapter.notifyDataSetChanged();
			}
		}
	}

	private class ImageData {
		public String url;// url : Uri.parse("file://" + url)
		public boolean isSelected;
	}
}
