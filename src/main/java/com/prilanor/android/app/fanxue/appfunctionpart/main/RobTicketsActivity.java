/*
 * initIntentData reads the id, name, times and type; initViewsWhenOnCreate then starts the
 * CutDownView with the times and calls getDetail. getDetail posts to the ticket or red-pack show
 * endpoint and fills the screen through showTicket or showRedPack. Each of those, and each
 * countdown phase, calls updateGrabButton, which sets the button from the clock and refusedText.
 * grab posts to the matching grab endpoint and, on success, calls getDetail again so counts and
 * refusedText are refreshed.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.person.RobTicketDialog;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.HBDetail;
import com.prilanor.android.app.fanxue.model.HBModel;
import com.prilanor.android.app.fanxue.model.MyRobTicketModel;
import com.prilanor.android.app.fanxue.model.RobTickDetail;
import com.prilanor.android.app.fanxue.model.RobTicketModel;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.widget.other.CutDownView;

import java.util.HashMap;

/**
 * 限时抢票 / 抢红包（type 为 2 时是红包）。倒计时到开始，开始后到结束前、还有名额时登录用户可以抢；
 * 抢到的票弹出兑换信息，红包的中奖和参与的人在 SuccessUserActivity 中查看。
 */
public class RobTicketsActivity extends BaseActivity implements View.OnClickListener {
    private static final String HOST = "https://api.app-host.example/index.php/";

    private String id;
    private String name;
    /** 开始、结束时间，单位秒 */
    private long startTime, endTime;
    /**
     * Set once from the intent: type 2 means red pack, and any other value means ticket, including
     * a missing one, which defaults to 1.
     */
    private boolean isRedPack;
    /** 不能抢的原因（已抢光、已参与），0 表示可以抢 */
    private int refusedText;
    /**
     * Set only by showRedPack, so the winners and takers buttons do nothing in ticket mode or
     * before the detail arrives.
     */
    private HBModel mHbModel;

    private TextView tvName, tvSubTitle, tvCount, tvIntro, tvTimeHint;
    private ImageView ivPic;
    private Button btnGrab;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rob_tickets;
    }

    @Override
    public void initIntentData(Intent intent) {
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        startTime = intent.getLongExtra("startTime", 0);
        endTime = intent.getLongExtra("endTime", 0);
        isRedPack = intent.getIntExtra("type", 1) == 2;
    }

    @Override
    public void initViewsWhenOnCreate() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText(isRedPack ? R.string.start_rob_title_hb : R.string.start_rob_title_ticket);
        tvName = findViewById(R.id.rob_name);
        tvName.setText(name);
        tvSubTitle = findViewById(R.id.rob_sub_title);
        tvCount = findViewById(R.id.rob_count);
        tvIntro = findViewById(R.id.rob_intro);
        tvTimeHint = findViewById(R.id.rob_time_hint);
        ivPic = findViewById(R.id.rob_pic);
        btnGrab = findViewById(R.id.rob_grab);
        btnGrab.setOnClickListener(this);
        findViewById(R.id.rob_winners).setOnClickListener(this);
        findViewById(R.id.rob_takers).setOnClickListener(this);

        CutDownView cutDownView = findViewById(R.id.rob_cutdown);
        // Each phase callback sets the hint and re-runs updateGrabButton, which checks the clock
        // itself rather than relying on which callback fired.
        cutDownView.setTimeCutDownIF(new CutDownView.TimeCutDownIF() {
            @Override
            public void startTimesStart() {
                tvTimeHint.setText(R.string.start_rob_before_start);
                updateGrabButton();
            }

            @Override
            public void startTimesEnd() {
            }

            @Override
            public void endTimesStart() {
                tvTimeHint.setText(R.string.start_rob_before_end);
                updateGrabButton();
            }

            @Override
            public void endTimesEnd() {
                tvTimeHint.setText(R.string.start_rob_ended);
                updateGrabButton();
            }
        });
        // The detail request starts after the countdown, so until it returns refusedText is 0 and
        // the button state depends on time alone.
        cutDownView.startCutDown(startTime, endTime);
        getDetail();
    }

    /**
     * 开始前、结束后或不能抢时按钮不可点，并显示原因
     */
    private void updateGrabButton() {
        // startTime and endTime are in seconds, so the millisecond clock is divided by 1000: 5,250
        // ms becomes 5 s.
        long now = System.currentTimeMillis() / 1000;
        int text;
        // The time checks come before refusedText. With startTime 100, endTime 200 and now 150, a
        // no-quota refusedText is shown and the button is disabled; at now 250 the ended text is
        // shown whatever refusedText holds.
        if (now < startTime) {
            text = R.string.start_rob_not_started;
        } else if (now >= endTime) {
            text = R.string.start_rob_ended;
        } else if (refusedText != 0) {
            text = refusedText;
        } else {
            text = isRedPack ? R.string.start_rob_grab_hb : R.string.start_rob_grab_ticket;
        }
        btnGrab.setText(text);
        // Only the two grab strings enable the button, so every reason text, refusedText included,
        // leaves it disabled.
        btnGrab.setEnabled(text == R.string.start_rob_grab_hb || text == R.string.start_rob_grab_ticket);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.rob_grab:
                grab();
                break;
            case R.id.rob_winners:
            case R.id.rob_takers:
                // isSuccessUser is true only for the rob_winners button, and the loaded red pack
                // travels along as the data extra.
                if (mHbModel != null) {
                    Intent intent = new Intent(this, SuccessUserActivity.class);
                    intent.putExtra("isSuccessUser", v.getId() == R.id.rob_winners);
                    intent.putExtra("data", mHbModel);
                    startActivity(intent);
                }
                break;
        }
    }

    private void getDetail() {
        HashMap<String, String> param = new HashMap<>();
        param.put("id", id);
        if (isRedPack) {
            UserInfo userInfo = application.getUserInfo();
            // user_id is sent only when a logged-in user with a non-empty id exists; otherwise the
            // request carries only id.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.id)) {
                param.put("user_id", userInfo.id);
            }
            HttpRequestUtil.doHttpPostWithTimeLineMD5(HOST + "redpack/show", param, HBDetail.class, new NetworkCallBack<HBDetail>() {
                @Override
                public void onSuccess(HBDetail t) {
                    // A null result leaves the screen and the button as they were.
                    if (t.result != null) {
                        showRedPack(t.result);
                    }
                }

                @Override
                public void onFailed(Object object) {
                    showError(object);
                }
            });
        } else {
            HttpRequestUtil.doHttpPostWithTimeLineMD5(HOST + "ticket/show", param, RobTicketModel.class, new NetworkCallBack<RobTicketModel>() {
                @Override
                public void onSuccess(RobTicketModel t) {
                    if (t.result != null) {
                        showTicket(t.result);
                    }
                }

                @Override
                public void onFailed(Object object) {
                    showError(object);
                }
            });
        }
    }

    private void showTicket(RobTickDetail detail) {
        tvName.setText(detail.name);
        tvIntro.setText(detail.intro);
        // The ticket count string is formatted with get_num first and num second.
        tvCount.setText(getString(R.string.start_rob_ticket_left, detail.get_num, detail.num));
        LoadImageUtil.getInstance().loadWebImage(detail.img, ivPic);
        // Only a get_num of exactly the string "0" blocks grabbing; any other value, null
        // included, allows it.
        refusedText = "0".equals(detail.get_num) ? R.string.start_rob_no_quota : 0;
        updateGrabButton();
    }

    private void showRedPack(HBModel hbModel) {
        mHbModel = hbModel;
        tvName.setText(hbModel.title);
        tvSubTitle.setText(hbModel.rep_title);
        tvIntro.setText(hbModel.content);
        tvCount.setText(getString(R.string.start_rob_hb_joined, hbModel.join_num, hbModel.get_num));
        LoadImageUtil.getInstance().loadWebImage(hbModel.img, ivPic);
        // The winners and takers row is made visible only for red packs.
        findViewById(R.id.rob_users_layout).setVisibility(View.VISIBLE);
        // An ordered value of 1 means this user already joined, which disables the button.
        refusedText = hbModel.ordered == 1 ? R.string.start_rob_joined : 0;
        updateGrabButton();
    }

    private void grab() {
        // Returns without a request when checkLoginStatus reports false, so the user id below is
        // read only after that check passes.
        if (!application.checkLoginStatus(this, true)) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", application.getUserInfo().id);
        param.put("id", id);
        // The progress indicator is dismissed in both callbacks of either request.
        showProgress(false);
        if (isRedPack) {
            HttpRequestUtil.doHttpPostWithTimeLineMD5(HOST + "redpack/grab", param, BaseModel.class, new NetworkCallBack<BaseModel>() {
                @Override
                public void onSuccess(BaseModel t) {
                    dismissProgress();
                    showToast(R.string.start_rob_hb_success);
                    // Reloading the detail refreshes the counts and refusedText from the server's
                    // new data.
                    getDetail();
                }

                @Override
                public void onFailed(Object object) {
                    dismissProgress();
                    showError(object);
                }
            });
        } else {
            HttpRequestUtil.doHttpPostWithTimeLineMD5(HOST + "ticket/grab", param, MyRobTicketModel.class, new NetworkCallBack<MyRobTicketModel>() {
                @Override
                public void onSuccess(MyRobTicketModel t) {
                    dismissProgress();
                    if (t.result != null && t.result.size() > 0) {
                        // Only the first element of result is shown, in a dialog that the back key
                        // cannot cancel.
                        RobTicketDialog dialog = new RobTicketDialog(RobTicketsActivity.this, t.result.get(0));
                        dialog.setCancelable(false);
                        // An exception from show is printed and swallowed, so getDetail still runs
                        // afterwards.
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    getDetail();
                }

                @Override
                public void onFailed(Object object) {
                    dismissProgress();
                    showError(object);
                }
            });
        }
    }

    /**
     * A null failure object means a network error; anything else is read as a BaseModel and its
     * error text is shown in a toast.
     */
    private void showError(Object object) {
        if (object == null) {
            showNetWorkErrorToast();
        } else {
            showToast(((BaseModel) object).error);
        }
    }
}
