/*
 * Lets the user pick a phone contact and returns its name and number to the calling screen. On
 * creation, a background task queries every phone entry from the contacts provider. It drops
 * numbers shorter than 11 characters and strips spaces, dashes, a leading plus and a leading 86
 * from the rest. When the task finishes it builds the list adapter from the collected travellers.
 * Tapping a row sets RESULT_OK with "name" and "phone" extras and finishes.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.ContactBookAdapter;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.Traveller;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import java.util.ArrayList;

public class ContactBookActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ContactBookAdapter mContactBookAdapter;

	/**
	 * Filled on the background thread and read on the main thread only after onPostExecute, so it
	 * should not be read by the UI before the task completes.
	 */
	private ArrayList<Traveller> travelers = new ArrayList<Traveller>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_contact_book;
	}

	@Override
	public void initIntentData(Intent intent) {

	}

	@Override
	public void initViewsWhenOnCreate() {
		findViewById(R.id.ibtn_left).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_center)).setText(R.string.contact_book);

		mPullToRefreshListView = findViewById(R.id.PullToRefreshListView);

		mPullToRefreshListView.setRefreshEnable(false);
		mPullToRefreshListView.setLoadMoreEnable(false);

		mListView = mPullToRefreshListView.getRefreshableView();

		mListView.setOnItemClickListener(this);

		// The application context is passed in so the query does not depend on the activity.
		new ReadContactBookTask().execute(application);
	}

	// Reads the phone contacts in the background and keeps numbers of at least 11 characters, normalized
	private class ReadContactBookTask extends AsyncTask<Application, Void, Void> {

		@Override
		protected Void doInBackground(Application... params) {

			Application contex = params[0];

			Uri phonesUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String[] phoneProjection = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
					ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };

			// A null selection and sort order return every phone row in the provider's default
			// order; a contact with several numbers gives several rows.
			Cursor phonesCursor = contex.getContentResolver().query(phonesUri, phoneProjection, null, null, null);
			// An empty or null cursor leaves the list empty, and the adapter is still built in
			// onPostExecute.
			if (phonesCursor != null && phonesCursor.getCount() > 0) {
				while (phonesCursor.moveToNext()) {
					final Traveller traveller = new Traveller();
					traveller.name = phonesCursor.getString(phonesCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					traveller.phone = phonesCursor.getString(phonesCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					if (traveller.phone == null) {
						continue;
					}
					// The length check runs on the raw text before cleanup, so "138 0000 00"
					// passes with 11 characters but is stored as 9 digits.
					if (traveller.phone.length() < 11) {
						continue;
					}
					if (traveller.phone.contains(" ")) {
						// Worked example: "+86 138-0000-0000" becomes "+86138-0000-0000", then
						// "+8613800000000", then "8613800000000", and finally "13800000000".
						traveller.phone = traveller.phone.replaceAll(" ", "");
					}
					if (traveller.phone.contains("-")) {
						traveller.phone = traveller.phone.replaceAll("-", "");
					}
					if (traveller.phone.startsWith("+")) {
						// replace removes every plus sign, not only the leading one.
						traveller.phone = traveller.phone.replace("+", "");
					}
					if (traveller.phone.startsWith("86")) {
						// Because of the startsWith test, replaceFirst removes exactly the leading
						// 86.
						traveller.phone = traveller.phone.replaceFirst("86", "");
					}
					travelers.add(traveller);
				}
				// Closed on both return paths so the cursor is released whether or not rows were
				// found.
				phonesCursor.close();
				return null;
			}
			if (phonesCursor != null) {
				phonesCursor.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The isFinishing check skips binding when the user left while the query was still
			// running.
			if (travelers != null && !isFinishing()) {
				mContactBookAdapter = new ContactBookAdapter(ContactBookActivity.this, travelers);
				mListView.setAdapter(mContactBookAdapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts header rows so the position indexes travelers directly.
		position = position - mListView.getHeaderViewsCount();
		// Taps past the end of the list, such as on a footer, are ignored.
		if (position < travelers.size()) {
			Traveller traveller = travelers.get(position);

			Intent intent = new Intent();
			intent.putExtra("name", traveller.name);
			intent.putExtra("phone", traveller.phone);
			// The caller reads the result through the "name" and "phone" extra keys.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

	}

}
