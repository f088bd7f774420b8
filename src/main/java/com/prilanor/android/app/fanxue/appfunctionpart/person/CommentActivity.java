/*
 * Collects a star rating, a trimmed review text of at least five characters and optional photos,
 * then posts them to the server as a multipart request, compressing any photos first. The photo
 * grid and this class share photoList: the adapter's delete and add callbacks and onActivityResult
 * edit it, and a null entry stays in it while there is room for more photos, which the submit path
 * strips before compression. After a successful post, a non-default order id triggers an order
 * status request and an order broadcast; otherwise a plan or activity broadcast is sent. The
 * screen then closes.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.MarkWithPhotosAdapter;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.filemanager.ImageManager;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.other.RatingLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评论Activity
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener, ConnectWithAdapterIF {

    /**
     * getRating() returning 0 means no star was chosen, and submission stops there.
     */
    private RatingLayout mRatingLayout;

    private MarkWithPhotosAdapter mMarkWithPhotosAdapter;

    /**
     * Holds picked photo paths plus at most one null entry, and the adapter reads this same list.
     * Any change here must be followed by notifyDataSetChanged.
     */
    private ArrayList<String> photoList = new ArrayList<>();

    private EditText etMark;

    /**
     * Upper bound on grid entries. addPhotos derives how many more photos the picker may return
     * from it.
     */
    private int maxCount = 4;

    /**
     * Stays -1 when the caller passes no order id, and that value decides which branch runs after
     * a successful post. activity_id and plan_id are null when their extras are absent.
     */
    private int order_id;
    private String activity_id, plan_id;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    public void initIntentData(Intent intent) {
        this.activity_id = intent.getStringExtra("activity_id");
        this.plan_id = intent.getStringExtra("plan_id");
        this.order_id = intent.getIntExtra("order_id", -1);
    }

    @Override
    public void initViewsWhenOnCreate() {

        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.comment);

        mRatingLayout = findViewById(R.id.rating_layout);
        mRatingLayout.setButtonImg(R.drawable.icon_mark_unchecked, R.drawable.icon_mark);

        GridView mGridView = findViewById(R.id.NoScrollGridView);

        // The grid starts with only the null entry, so a list size of 1 means no real photo has
        // been picked. perpareToSubmit relies on this with its size > 1 test.
        photoList.add(null);
        mMarkWithPhotosAdapter = new MarkWithPhotosAdapter(this, photoList, this);
        mGridView.setAdapter(mMarkWithPhotosAdapter);

        etMark = findViewById(R.id.et_mark);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
        return false;
    }

    @Override
    public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
        // Sizes the spacer view to the status bar height and makes it visible.
        View view_fit_statusbar = findViewById(R.id.view_fit_statusbar);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) view_fit_statusbar.getLayoutParams());

        lp.height = statusBarHeight;
        view_fit_statusbar.setLayoutParams(lp);
        view_fit_statusbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:

                perpareToSubmit();
                break;
            case R.id.ibtn_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void perpareToSubmit() {
        final int markScore = mRatingLayout.getRating();
        LogUtil.printLogI("markScore=" + markScore);
        if (markScore == 0) {
            showToast(R.string.mark_grade_hint);
            return;
        }

        // Trimmed first, so leading and trailing spaces count neither as content nor toward the
        // five-character minimum.
        final String mark = etMark.getText().toString().trim();
        if (TextUtils.isEmpty(mark)) {
            showToast(R.string.mark_hint);
        } else if (mark.length() < 5) {
            showToast(R.string.mark_hint_b);
        } else if (photoList.size() > 1) {
            // Works on a copy so the grid's own list keeps its null entry. remove(Object) drops
            // only the first null.
            ArrayList<String> list = new ArrayList<>();
            list.addAll(photoList);
            if (list.contains(null)) {
                list.remove(null);
            }
            showProgress(true);
            // Only the list callback continues the flow, passing the compressed files on to
            // uploadComment. The single-file callback is left empty.
            ImageManager.compressImageFile(application, new ImageManager.CompressImageFileCallBack() {
                @Override
                public void compressSingleImageFileComplete(File mFile) {

                }

                @Override
                public void compressImageFileListComplete(List<File> fileList) {
                    uploadComment(markScore, mark, fileList);
                }
            }, list);
        } else {
            uploadComment(markScore, mark, null);
        }
    }

    private void uploadComment(int markScore, String mark, List<File> fileList) {
        // With no logged-in user, nothing is sent.
        final UserInfo userInfo = FXApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("user_id", userInfo.id);
            param.put("star", String.valueOf(markScore));
            param.put("content", mark);
            // The plan and activity ids are each sent only when non-empty, so either one, both or
            // neither may appear in the request.
            if (!TextUtils.isEmpty(plan_id)) {
                param.put("plan_id", plan_id);
            }
            if (!TextUtils.isEmpty(activity_id)) {
                param.put("activity_id", activity_id);
            }

            HashMap<String, File> filesMap = null;
            // Files are keyed file0, file1 and so on, in list order. filesMap stays null when
            // there are no photos.
            if (fileList != null && fileList.size() > 0) {
                filesMap = new HashMap<>();
                for (int i = 0; i < fileList.size(); i++) {
                    filesMap.put("file" + i, fileList.get(i));
                }
            }

            showProgress(true);
            StringBuilder sb = new StringBuilder("https://api.studyapp.example/");
            sb.append("index.php/").append("activity/add_evaluate");
            HttpRequestUtil.doHttpWithFilesWithTimeLineMD5(sb.toString(), filesMap, param, BaseModel.class, new NetworkCallBack<BaseModel>() {
                @Override
                public void onSuccess(BaseModel t) {
                    dismissProgress();


                    // The order id is checked first, so the plan or activity broadcast is sent
                    // only when no order id was passed. modifyOrderStatus has no callback, so the
                    // broadcast goes out without waiting for that request.
                    if(order_id != -1) {
                        modifyOrderStatus();
                        Intent outIntent = new Intent("fanxue.action.order.modify.order");
                        outIntent.putExtra("modifyType", 4);
                        outIntent.putExtra("orderId", order_id);
                        sendBroadcast(outIntent);
                    }else if(plan_id != null) {
                        sendBroadcast(new Intent("fanxue.action.plan.may.changed"));
                    }else if(activity_id != null) {
                        sendBroadcast(new Intent("fanxue.action.activity.comment.success"));
                    }
                    finish();
                }

                @Override
                public void onFailed(Object object) {
                    dismissProgress();
                    // A null failure object is shown as a network error. Otherwise it is cast to
                    // BaseModel and its error text is shown.
                    if (object == null) {
                        showNetWorkErrorToast();
                    } else {
                        BaseModel baseModel = (BaseModel) object;
                        showToast(baseModel.error);
                    }
                }
            });
        }
    }

    @Override
    public void connectWithAdapter(int connectId, Object data, View view) {

        switch (connectId) {
            // delete a photo
            case 1:
                // data carries the adapter position of the photo to delete. Positions at or past
                // the list end are ignored.
                int position = (int) data;
                if (position < photoList.size()) {
                    photoList.remove(position);
                    // If the list had been full, with no null entry, the null entry is appended
                    // again so the add cell returns.
                    if (!photoList.contains(null)) {
                        photoList.add(null);
                    }
                    mMarkWithPhotosAdapter.notifyDataSetChanged();
                }
                break;
            // add photos
            case 2:
                addPhotos();
                break;
            default:
                break;
        }

    }

    private void addPhotos() {
        // Example: with maxCount 4 and photoList [a, null], size is 2, so max = 4 - 2 + 1 = 3 more
        // photos.
        int max = maxCount - photoList.size() + 1;
        AppUtils.pickPhotos(this, max, 101, RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the request code passed to the picker in addPhotos.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // A single-photo path takes precedence; otherwise the list of multiple paths is
            // appended.
            String str = AppUtils.getSinglePhotoPath(data);
            ArrayList<String> list = AppUtils.getMultiplePhotoPaths(data);

            // The null entry is removed before appending so it ends up last again. Example: [a,
            // null] plus [b, c] becomes [a, b, c], and since 3 < 4 the list becomes [a, b, c,
            // null].
            if (photoList.contains(null)) {
                photoList.remove(null);
            }
            if (str != null) {
                photoList.add(str);
            } else {
                photoList.addAll(list);
            }

            if (photoList.size() < maxCount) {
                photoList.add(null);
            }
            mMarkWithPhotosAdapter.notifyDataSetChanged();
        }
    }

    private void modifyOrderStatus() {
        UserInfo userInfo = application.getUserInfo();
        if (userInfo != null) {
            StringBuilder sb = new StringBuilder("https://api.studyapp.example/");
            sb.append("index.php/").append("user/order_status");
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", userInfo.id);
            map.put("order_id", String.valueOf(order_id));
            map.put("status", "3");

            // The callback is null, so the response is not handled here.
            HttpRequestUtil.doHttpPostWithTimeLineMD5( sb.toString(), map,BaseModel.class,null);
        }
    }
}
