/*
 * Lets a user pick an avatar photo and type a nickname, then saves both to the server as one fixed
 * chain: compress the picked image, upload it, store the returned face in the cached UserInfo,
 * then post the nickname and store that too. The picked path and the trimmed nickname are kept in
 * fields so the later network callbacks can read them. A progress indicator shown before
 * compression stays up until the chain ends, either in a failure toast or in toNext. toNext either
 * just closes the screen or opens MainActivity first, chosen by an intent flag.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.main.MainActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.filemanager.ImageManager;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.model.UserInfoModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SetAvatarAndNickNameActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivAvatar;
    private EditText etNickName;
    /**
     * Local path of the picked photo; it stays null until a picked result arrives, and confirm
     * refuses to go on while it is null.
     */
    private String avatarPath;
    /**
     * Read from the intent with a default of false; when true toNext only finishes, otherwise it
     * opens MainActivity first.
     */
    private boolean isJustGoBackWhenLoginSuccess;
    /**
     * UserInfo taken from the application at creation; face and then nickname are written into it
     * as each request succeeds, and it is saved locally after each write.
     */
    private UserInfo userInfo;
    /**
     * Trimmed nickname captured on confirm and read later by the avatar upload callback to start
     * the nickname request.
     */
    private String nickName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_avatar_and_nickname;
    }

    @Override
    public void initIntentData(Intent intent) {
        isJustGoBackWhenLoginSuccess = intent.getBooleanExtra("isJustGoBackWhenLoginSuccess", false);
    }

    @Override
    public void initViewsWhenOnCreate() {
        userInfo = application.getUserInfo();
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.my_account);
        ivAvatar = findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(this);
        etNickName = findViewById(R.id.et_nickname);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back also goes through toNext, so with the flag false it opens MainActivity even
            // though nothing was saved.
            case R.id.ibtn_left://返回
                toNext();
                break;
            case R.id.iv_avatar:
                // The 100 passed here is the same value onActivityResult switches on to read the
                // picked photo.
                AppUtils.pickPhotos(SetAvatarAndNickNameActivity.this, 1, 100, Activity.RESULT_OK);
                break;
            case R.id.tv_confirm://完成
                nickName = etNickName.getText().toString().trim();
                // Both inputs are required: a nickname of only spaces trims to empty and shows the
                // toast, as does confirming with no photo picked yet.
                if (TextUtils.isEmpty(nickName) || avatarPath == null) {
                    showToast(R.string.avatar_or_nickname_not_null);
                } else {
                    compressAvater();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves avatarPath and the preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The path is stored before the preview loads so that confirm can later
                    // compress it.
                    avatarPath = AppUtils.getSinglePhotoPath(data);
                    LoadImageUtil.getInstance().loadLocalImage(avatarPath, ivAvatar, LoadImageUtil.getInstance().defaultLoadImageOptionsSquare);
                    break;
            }
        }
    }

    /**
     * 压缩头像
     */
    private void compressAvater() {
        // Shown here and dismissed only where the request chain ends, so it covers compression and
        // both uploads.
        showProgress(false);
        ImageManager.compressImageFile(application,
                new ImageManager.CompressImageFileCallBack() {
                    @Override
                    public void compressSingleImageFileComplete(File imageFile) {
                        // Only the single-file callback continues the chain, since a single path
                        // is passed in for compression.
                        modifyAvatar(imageFile);
                    }

                    @Override
                    public void compressImageFileListComplete(List<File> imageFileList) {
                    }

                }, avatarPath);
    }

    /**
     * 修改头像
     *
     * @param imageFile
     */
    private void modifyAvatar(File imageFile) {
        StringBuilder sb = new StringBuilder("https://api.learning-app.example/");
        sb.append("index.php/").append("user/up_face");

        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", userInfo.id);

        HashMap<String, File> map = new HashMap<>();
        map.put("file", imageFile);

        // Sends the compressed file under the key file and the user id as a form field; on success
        // the returned face replaces the cached one and the nickname request starts while progress
        // stays shown.
        HttpRequestUtil.doHttpWithFilesWithTimeLineMD5(sb.toString(), map, param, UserInfoModel.class,
                new NetworkCallBack<UserInfoModel>() {
                    @Override
                    public void onSuccess(UserInfoModel t) {
                        if (t.result != null) {
                            userInfo.face = t.result.face;
                            FXApplication.getInstance().saveUserInfoToLocal(userInfo);
                            modifyUserInfo(nickName);
                        } else {
                            // A reply without result ends the chain quietly: progress is hidden,
                            // no toast is shown and the screen stays open.
                            dismissProgress();
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        dismissProgress();
                        // A null failure object is treated as a network error; otherwise it is
                        // cast to BaseModel to show the server's error text.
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
     * 修改昵称
     *
     * @param value
     */
    private void modifyUserInfo(final String value) {
        StringBuilder sb = new StringBuilder("https://api.learning-app.example/");
        sb.append("index.php/").append("user/up_info");

        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", userInfo.id);
        // value is the nickname captured on confirm; it goes into the cached UserInfo only after
        // the server accepts it.
        param.put("nickname", value);

        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, BaseModel.class,
                new NetworkCallBack<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel t) {
                        dismissProgress();
                        userInfo.nickname = value;
                        FXApplication.getInstance().saveUserInfoToLocal(userInfo);
                        // The screen is left only after both requests have succeeded.
                        toNext();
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
     * 返回
     */
    private void toNext() {
        // Both branches finish this activity; the flag only decides whether MainActivity is opened
        // first.
        if (isJustGoBackWhenLoginSuccess) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
