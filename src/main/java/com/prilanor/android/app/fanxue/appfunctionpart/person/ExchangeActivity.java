/*
 * Screen for entering an exchange code: confirm trims the input and shows a hint toast when
 * nothing remains, and the left title button closes the screen.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseActivity;

public class ExchangeActivity extends BaseActivity implements View.OnClickListener {

	private EditText etExchangeCode;

	@Override
	public int getLayoutId() {
		return R.layout.activity_exchange;
	}

	@Override
	public void initIntentData(Intent intent) {

	}

	@Override
	public void initViewsWhenOnCreate() {
		findViewById(R.id.ibtn_left).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_center)).setText(R.string.exchange);
		etExchangeCode = findViewById(R.id.et_exchange_code);
		findViewById(R.id.tv_confirm).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_confirm:
			// Trimming makes input of only spaces count as empty.
			String exchangeCode = etExchangeCode.getText().toString().trim();
			if (TextUtils.isEmpty(exchangeCode)) {
				showToast(R.string.hb_exchange_hint);
				break;
			}

			break;
		// Clicks on any other view match no case and do nothing.
		case R.id.ibtn_left:
			finish();
			break;
		}

	}

}
