/*
 * Full-screen dialog listing how to redeem a grabbed ticket: code, deadline, address, method and
 * phone, filled from a MyRobticket into the dialog_rob_ticket_exchange layout. Every constructor
 * applies R.style.dialog_untran and builds the view in init, then onCreate stretches the window;
 * the rob_exchange_delete view closes it.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.MyRobticket;
import com.prilanor.android.app.fanxue.widget.dialog.Effectstype;

public class RobTicketDialog extends Dialog implements DialogInterface, View.OnClickListener {

    /**
     * init runs here with mMyRobticket still null, so only the bare layout with its close view is
     * shown.
     */
    public RobTicketDialog(Context context, int theme) {
        super(context, R.style.dialog_untran);
        init(context);
    }

    /**
     * Its initializer runs right after super() in each constructor, so the MyRobticket constructor
     * assigns it before calling init.
     */
    private MyRobticket mMyRobticket = null;

    public RobTicketDialog(Context context) {
        this(context, R.style.dialog_untran);
    }

    public RobTicketDialog(Context context, MyRobticket myRobticket) {
        super(context, R.style.dialog_untran);
        mMyRobticket = myRobticket;
        init(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, once the window exists, so the dialog fills the screen in both
        // directions.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    private void init(Context context) {
        View fView = LayoutInflater.from(context).inflate(R.layout.dialog_rob_ticket_exchange, null);
        fView.findViewById(R.id.rob_exchange_delete).setOnClickListener(this);
        // With no ticket data the text views keep their layout defaults.
        if (mMyRobticket == null) {
            setContentView(fView);
            return;
        }
        TextView activityCode = fView.findViewById(R.id.rob_activity_code);
        activityCode.setText(context.getString(R.string.exchange_grap_ticket_code, mMyRobticket.num));
        TextView activityTime = fView.findViewById(R.id.rob_activity_ec_time);
        activityTime.setText(context.getString(R.string.exchange_grap_ticket_end_date, mMyRobticket.exc_time));
        TextView activityAdd = fView.findViewById(R.id.rob_activity_adress);
        activityAdd.setText(context.getString(R.string.exchange_grap_ticket_address, mMyRobticket.address));
        TextView activityWay = fView.findViewById(R.id.rob_activity_way);
        // An empty exc_way shows the exchange_grap_ticket_introduce text formatted with that empty
        // value; otherwise exc_way is shown as is.
        activityWay.setText(TextUtils.isEmpty(mMyRobticket.exc_way) ? context.getString(R.string.exchange_grap_ticket_introduce, mMyRobticket.exc_way):mMyRobticket.exc_way);
        TextView activityPhone = fView.findViewById(R.id.rob_activity_phone);
        activityPhone.setText(context.getString( R.string.exchange_grap_ticket_contact, mMyRobticket.telphone));
        setContentView(fView);
    }

    /**
     * The three build methods ignore their argument and return this, so call chains compile but
     * change nothing.
     */
    public RobTicketDialog buildEffectstype(Effectstype type) {
        return this;
    }

    public RobTicketDialog buildTextHint(int featId) {
        return this;
    }

    public RobTicketDialog buildButtonCount(int type) {
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only rob_exchange_delete has this listener, registered in init.
        switch (v.getId()) {
            case R.id.rob_exchange_delete:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
