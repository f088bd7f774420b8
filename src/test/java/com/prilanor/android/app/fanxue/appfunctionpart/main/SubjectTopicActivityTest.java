/*
 * Opens SubjectTopicActivity for topic 42 of type 1 and waits for its three rows. It then checks
 * the title, the first row's activity_id and its name against the server store, and that tapping
 * the row starts the detail page for activity 431.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.model.Subject;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A topic (an ad's theme page): its title and activities; a row opens the activity. */
public class SubjectTopicActivityTest extends ServerTestBase {

    @Test
    public void topicShowsItsActivities() {
        // subjectId and subjectType are both passed as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectTopicActivity.class)
                .putExtra("subjectId", "42").putExtra("subjectType", "1");
        SubjectTopicActivity activity = Robolectric.buildActivity(SubjectTopicActivity.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.tv_center);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.PullToRefreshListView)).getRefreshableView();
        waitUntil(() -> list.getCount() == 3);
        assertEquals("深圳亲子精选", title.getText().toString());
        Subject first = (Subject) list.getAdapter().getItem(0);
        assertEquals("431", first.activity_id);
        // The expected name is read from product 431 in the store, so the row must show the
        // product's name; getView with a null convertView builds the row fresh.
        assertEquals(server.store.byId(server.store.products, "431").getString("name"),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name_shower)).getText().toString());

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VenuesOrActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("431", detail.getStringExtra("activity_id"));
    }
}
