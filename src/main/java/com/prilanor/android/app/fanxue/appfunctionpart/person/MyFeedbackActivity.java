/*
 * Collects feedback text and an optional contact, rejects empty feedback with a hint toast, and
 * posts both with the user id to user/add_msg. Both fields are cleared after a successful submit,
 * and a failure shows either a network-error toast or the server's error text.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.ToastUtil;

import java.util.HashMap;

import org.apache.http.util.TextUtils;

public class MyFeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_content;
    private EditText et_contact;
    private String content;
    private String contact;

    @Override
    public int getLayoutId() {
        return R.layout.activity_myfeedback;
    }

    @Override
    public void initIntentData(Intent intent) {

    }

    @Override
    public void initViewsWhenOnCreate() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.my_reback);
        findViewById(R.id.myfeedback_tv).setOnClickListener(this); // 提交
        et_content = findViewById(R.id.myfeedback_content);
        et_contact = findViewById(R.id.myfeedback_contact);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibtn_left:
            finish();
            break;
        case R.id.myfeedback_tv:
            if (verifyContent()) {
                submit();
            }
            break;
        }
    }

    // 验证内容
    private boolean verifyContent() {
        // Stores the text in the content field that submit reads, so verifyContent must run before
        // submit. Whitespace-only text counts as non-empty and passes.
        content = et_content.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, R.string.my_reback_submit_hint);
            return false;
        }
        return true;
    }

    private void submit() {
        String userId = FXApplication.getInstance().getUserInfo().id;
        contact = et_contact.getText().toString();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("user_id", userId);
        param.put("content", content);
        // Contact is optional: the key is left out entirely when the field is empty instead of
        // being sent blank.
        if (!TextUtils.isEmpty(contact)) {
            param.put("contact", contact);
        }
        StringBuilder url = new StringBuilder("https://api.service.example/").append("index.php/").append("user/add_msg");
        showProgress(true);
        HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, BaseModel.class, new NetworkCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel t) {
                dismissProgress();
                showToast(R.string.my_reback_submit_success);
                // Fields are cleared only on success, so after a failure the user's text stays in
                // place for another try.
                et_content.setText("");
                et_contact.setText("");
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
