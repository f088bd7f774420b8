/*
 * Form screen that adds or edits one traveller for the logged-in user: the intent's type picks
 * between the add and the update endpoint, and a passed Traveller prefills the fields. doNext
 * checks name, phone and the optional ID number in that order, then posts them with the user id.
 * On success an edited traveller is written back into the cached UserInfo's traveller list, saved
 * locally and returned to the caller with RESULT_OK. connectWithAdapter lets an adapter open this
 * same screen in edit mode for a tapped traveller.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.Traveller;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;

import java.util.HashMap;

/**
 * type = 1:表示新添加旅客
 * type = 2:表示修改旅客信息
 */
public class EditBookerMsgActivity extends BaseActivity implements View.OnClickListener, ConnectWithAdapterIF {
    private static final int TYPE_ADD_TRAVELLER = 1;
    private static final int TYPE_EDIT_TRAVELLER = 2;
    private EditText etUserName, etUserPhone, etUserIDCARD;
    /**
     * Comes from the intent extra type; a missing extra defaults to adding.
     */
    private int type;
    /**
     * The application's cached user; when it is null, doNext still validates but sends nothing.
     */
    private UserInfo info;
    /**
     * Traveller from the intent extra, null when adding; when present its id is sent and its
     * fields are overwritten after a successful save.
     */
    private Traveller needBeModifyedTraveler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_booker_msg;
    }

    @Override
    public void initIntentData(Intent intent) {
        type = intent.getIntExtra("type", TYPE_ADD_TRAVELLER);
        needBeModifyedTraveler = (Traveller) intent.getSerializableExtra("traveller");
    }

    @Override
    public void initViewsWhenOnCreate() {
        info = FXApplication.getInstance().getUserInfo();
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_center);
        etUserName = findViewById(R.id.et_user_name);
        etUserPhone = findViewById(R.id.et_user_phone);
        etUserIDCARD = findViewById(R.id.et_user_idCard);

        findViewById(R.id.tv_next).setOnClickListener(this);
        // Both known types use the same title; the three fields are prefilled only when editing
        // with a passed traveller.
        if (type == TYPE_ADD_TRAVELLER || type == TYPE_EDIT_TRAVELLER) {
            tvTitle.setText(R.string.fill_booker_msg);
            if (type == TYPE_EDIT_TRAVELLER) {
                if (needBeModifyedTraveler != null) {
                    etUserName.setText(needBeModifyedTraveler.name);
                    etUserPhone.setText(needBeModifyedTraveler.phone);
                    etUserIDCARD.setText(needBeModifyedTraveler.identity);
                }
            }
        } else {
            tvTitle.setText(R.string.fill_booker_msg);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                doNext();
                break;
            case R.id.ibtn_left:
                finish();
                break;
        }
    }

    /**
     * 开始新加/修改下一步
     */
    private void doNext() {
        final String userName = etUserName.getText().toString().trim();
        // Checks run in order and stop at the first failure: name, then phone, then ID number.
        if (TextUtils.isEmpty(userName)) {
            showToast(R.string.booker_name_hint);
            return;
        } else {
            final String userPhone = etUserPhone.getText().toString().trim();
            // Phone is required and must pass checkPhone; an empty or invalid value falls through
            // to the phone toast at the end.
            if (!TextUtils.isEmpty(userPhone) && AppUtils.checkPhone(userPhone)) {
                final String idcard = etUserIDCARD.getText().toString().trim();
                // The ID number is optional: empty passes, but a non-empty value must pass
                // checkIsIdCard.
                if (!TextUtils.isEmpty(idcard) && !AppUtils.checkIsIdCard(idcard)) {
                    showToast(R.string.booker_id_hint);
                    return;
                } else {
                    // With no cached user nothing is sent and no message is shown.
                    if (info != null) {
                        HashMap<String, String> param = new HashMap<>();
                        StringBuilder sb = new StringBuilder("https://api.learning-app.example/");
                        sb.append("index.php/");

                        // Any type other than edit posts to the add endpoint.
                        if (type == TYPE_EDIT_TRAVELLER) {
                            sb.append("user/up_traveler");
                        } else {
                            sb.append("user/add_traveler");
                        }
                        param.put("user_id", info.id);
                        param.put("name", userName);
                        param.put("phone", userPhone);
                        // Omits identity when empty: for example, name and phone filled with no ID
                        // number sends only user_id, name and phone, plus id when a traveller was
                        // passed in.
                        if (!TextUtils.isEmpty(idcard)) {
                            param.put("identity", idcard);
                        }
                        if (needBeModifyedTraveler != null) {
                            param.put("id", needBeModifyedTraveler.id);
                        }
                        showProgress(true);
                        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, BaseModel.class,
                                new NetworkCallBack<BaseModel>() {
                                    @Override
                                    public void onSuccess(BaseModel t) {
                                        dismissProgress();
                                        // The passed object is updated in place with the sent
                                        // values, so an empty ID field stores an empty identity.
                                        if (needBeModifyedTraveler != null) {
                                            needBeModifyedTraveler.name = userName;
                                            needBeModifyedTraveler.phone = userPhone;
                                            needBeModifyedTraveler.identity = idcard;
                                            if (info.travelers != null) {
                                                for (int i = 0; i < info.travelers.size(); i++) {
                                                    // Replaces the first cached traveller with the same
                                                    // id so the local copy matches what was sent without
                                                    // a refetch; a null id matches nothing and leaves
                                                    // the list unchanged.
                                                    if (needBeModifyedTraveler.id != null && needBeModifyedTraveler.id.equals(info.travelers.get(i).id)) {
                                                        info.travelers.set(i, needBeModifyedTraveler);
                                                        break;
                                                    }
                                                }
                                            }
                                            FXApplication.getInstance().saveUserInfoToLocal(info);
                                        }
                                        if (needBeModifyedTraveler != null) {
                                            Intent intent = new Intent();
                                            // The caller gets the updated traveller back under the
                                            // same extra key that was used to pass it in.
                                            intent.putExtra("traveller", needBeModifyedTraveler);
                                            setResult(Activity.RESULT_OK, intent);
                                        } else {
                                            setResult(Activity.RESULT_OK);
                                        }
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
            } else {
                showToast(R.string.booker_tel_hint);
            }
        }
    }

    @Override
    public void connectWithAdapter(int connectId, Object data, View view) {
        // The data is cast to Traveller before the switch, so it must be a Traveller for any
        // connectId.
        Traveller traveller = (Traveller) data;
        switch (connectId) {
            // Opens this same screen in edit mode for the tapped traveller, with request code 301.
            case 0:
                Intent intentAddTraveller = new Intent(this, EditBookerMsgActivity.class);
                intentAddTraveller.putExtra("type", TYPE_EDIT_TRAVELLER);
                intentAddTraveller.putExtra("traveller", traveller);
                startActivityForResult(intentAddTraveller, 301);
                break;
        }
    }
}
