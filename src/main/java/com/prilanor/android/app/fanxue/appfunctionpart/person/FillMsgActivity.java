/*
 * A generic single-field input screen configured entirely by intent extras: title, hint, initial
 * text, single-line mode, length limits and input type. On confirm it validates the trimmed text
 * and hands it back to the caller under the "value" extra, using the result code the caller
 * supplied, then closes. On a failed check it shows a toast and stays open.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.utils.AppUtils;

/**
 * 填写信息
 */
public class FillMsgActivity extends BaseActivity implements View.OnClickListener {

    private EditText etInput;

    private TextView tvTitle;

    /**
     * 提示
     */
    private String hint;

    /**
     * 标题
     */
    private String title;

    /**
     * 当前文本内容
     */
    private String oldValue;

    /**
     * Passed straight to setResult. It defaults to -1, which equals Activity.RESULT_OK.
     */
    private int resultCode;

    private boolean singleLine;

    /**
     * A value of -1 (absent) or any non-positive value means no cap, because only positive values
     * install a LengthFilter.
     */
    private int maxLength;

    /**
     * Only a positive value is enforced, and only when confirm is pressed, not while typing.
     */
    private int minLength;

    //输入类型
    private int inputType;

    //操作类型：设置密码
    public static final int TYPE_PASSWORD = 11;
    //操作类型：设置手机
    public static final int TYPE_PHONE = 12;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fill_msg;
    }

    @Override
    public void initIntentData(Intent intent) {

        hint = intent.getStringExtra("hint");
        title = intent.getStringExtra("title");
        oldValue = intent.getStringExtra("oldValue");
        singleLine = intent.getBooleanExtra("singleLine", false);
        maxLength = intent.getIntExtra("maxLength", -1);
        resultCode = intent.getIntExtra("resultCode", -1);
        minLength = intent.getIntExtra("minLength", -1);
        inputType = intent.getIntExtra("inputType", -1);
    }

    @Override
    public void initViewsWhenOnCreate() {

        findViewById(R.id.ibtn_left).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_center);

        etInput = findViewById(R.id.et_input);

        // Without a title extra, the default hint string is shown as the title.
        String s = (title == null) ? mResources.getString(R.string.fill_msg_default_hint) : title;
        tvTitle.setText(s);

        if (maxLength > 0) {
            // The filter stops typing beyond maxLength, so doNext needs no upper-length check.
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        if (!TextUtils.isEmpty(hint)) {
            etInput.setHint(hint);
        }

        if (!TextUtils.isEmpty(oldValue)) {
            etInput.setText(oldValue);
        }

        if (singleLine) {
            etInput.setSingleLine();
        }
        setInputType();
    }

    private void setInputType() {
        // Any value other than the two type constants leaves the layout's input type unchanged.
        switch (inputType) {
            case TYPE_PASSWORD:
                etInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                        InputType.TYPE_CLASS_TEXT);
                break;
            case TYPE_PHONE:
                etInput.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_confirm:
                doNext();
                break;
            case R.id.ibtn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order (empty, too short, invalid phone number), and the first failing
     * check sets the message. Example: with minLength 6, "abc" yields the length message formatted
     * with 6.
     */
    private void doNext() {

        String input = etInput.getText().toString().trim();
        // This local shadows the hint field, and null here means the input passed every check.
        String hint = null;

        if (TextUtils.isEmpty(input)) {

            hint = mResources.getString(R.string.fill_msg_default_hint);
        } else if (minLength > 0 && input.length() < minLength) {

            hint = mResources.getString(R.string.fill_msg_length_not_enough, minLength);
        }else if(inputType == TYPE_PHONE && !AppUtils.checkPhone(input)){

            hint = mResources.getString(R.string.fill_msg_phone_not_right);
        }

        if (hint != null) {

            showToast(hint);
        } else {

            Intent intent = new Intent();
            intent.putExtra("value", input);
            setResult(resultCode, intent);
            finish();
        }
    }
}
