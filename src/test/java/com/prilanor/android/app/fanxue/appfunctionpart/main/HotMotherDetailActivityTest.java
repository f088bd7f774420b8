/*
 * Opens class 1's HotMotherDetailActivity as logged-in user 1 and checks comments, posting a
 * comment, liking one, collecting the class and sharing it, against the test server's in-memory
 * store. The @Before step saves the user, starts the activity with the extras the class list
 * sends, and waits until the list shows exactly as many comments as the store holds for class 1,
 * so each test starts from a loaded list. Every read of server.store here is synchronized on it.
 * collectOfClassOne finds user 1's collect record for class 1, so whether it exists tracks the
 * collect button.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.ClassListEvaluation;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.widget.dialog.ShareDialog;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A class's page: comments, adding one, liking one, collecting the class, sharing it (more than once). */
public class HotMotherDetailActivityTest extends ServerTestBase {
    private HotMotherDetailActivity activity;
    private ListView comments;

    @Before
    public void openClassOneLoggedIn() {
        // The user is saved before the activity is built, so comments and likes are made as user 1
        // and show the nickname 乐乐妈妈.
        UserInfo user = new UserInfo();
        user.id = "1";
        user.username = "13800000001";
        user.nickname = "乐乐妈妈";
        FXApplication.getInstance().saveUserInfoToLocal(user);
        // The intent uses the keys the class list sends (hotm_school_id, Video_Url, sub_title)
        // plus title, img and play_count.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotMotherDetailActivity.class)
                .putExtra("Video_Url", server.baseUrl() + "/files/class1.mp4").putExtra("hotm_school_id", "1")
                .putExtra("title", "如何陪孩子读绘本").putExtra("img", server.baseUrl() + "/img/class1.png")
                .putExtra("play_count", "12:30").putExtra("sub_title", "绘本共读的三个小方法");
        activity = Robolectric.buildActivity(HotMotherDetailActivity.class, intent).setup().get();
        comments = ((PullToRefreshListView) activity.findViewById(R.id.PullToRefreshListView)).getRefreshableView();
        int count = 0;
        // The store is read under its own lock, so the count is not taken while another thread is
        // changing classComments.
        synchronized (server.store) {
            for (JSONObject c : server.store.classComments) {
                count += "1".equals(c.getString("class_id")) ? 1 : 0;
            }
        }
        // The count is copied to an effectively final local because the lambda cannot capture the
        // variable the loop changes.
        int expected = count;
        waitUntil(() -> comments.getCount() == expected);
    }

    private JSONObject collectOfClassOne() {
        synchronized (server.store) {
            for (JSONObject c : server.store.collects) {
                // Returns the store record itself, or null when there is no match; the test reads
                // null as uncollected and non-null as collected.
                if ("1".equals(c.getString("user_id")) && c.getIntValue("kind") == 2 && "1".equals(c.getString("target"))) {
                    return c;
                }
            }
            return null;
        }
    }

    @Test
    public void commentLikeAndCollect() {
        int before = comments.getCount();
        ((EditText) activity.findViewById(R.id.class_detail_comment)).setText("讲得真好");
        activity.findViewById(R.id.comment_button).performClick();
        // A new comment must grow the list by one, appear at position 0, and carry the saved
        // user's nickname.
        waitUntil(() -> comments.getCount() == before + 1);
        ClassListEvaluation mine = (ClassListEvaluation) comments.getAdapter().getItem(0);
        assertEquals("讲得真好", mine.evaluate_content);
        assertEquals("乐乐妈妈", mine.nickname);

        // Comment 52 is found by id rather than by position because the new comment shifted every
        // row down by one.
        int row = -1;
        for (int i = 0; i < comments.getCount(); i++) {
            if ("52".equals(((ClassListEvaluation) comments.getAdapter().getItem(i)).id)) {
                row = i;
            }
        }
        ClassListEvaluation other = (ClassListEvaluation) comments.getAdapter().getItem(row);
        assertEquals(0, other.is_evaluate);
        // getView builds a row for the item so its like button can be clicked without being on
        // screen; the click must update this same ClassListEvaluation object, which is why the
        // wait polls other.
        comments.getAdapter().getView(row, null, comments).findViewById(R.id.comment_favor_count).performClick();
        waitUntil(() -> other.is_evaluate == 1);
        assertEquals("1", other.praise);
        synchronized (server.store) {
            // user 1 in praised_by shows the like reached the server, not just the row.
            assertTrue(server.store.byId(server.store.classComments, "52").getJSONArray("praised_by").contains("1"));
        }

        // the seed has user 1 collecting class 1: uncollect, then collect again
        ImageButton collect = (ImageButton) activity.findViewById(R.id.ibtn_collection);
        // Waits for the button to be enabled and to show the expected drawable before each click,
        // so every click starts from a settled state.
        waitUntil(() -> collect.isEnabled() && shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.circle_has_collection);
        collect.performClick();
        waitUntil(() -> collect.isEnabled() && shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.icon_collection);
        // Uncollecting removes the store record, and collecting again creates a new one.
        assertNull(collectOfClassOne());
        collect.performClick();
        waitUntil(() -> collect.isEnabled() && shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.circle_has_collection);
        assertNotNull(collectOfClassOne());
    }

    @Test
    public void shareOpensEveryTimeAndReachesQQ() {
        activity.findViewById(R.id.ibtn_share).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof ShareDialog && first.isShowing());
        first.findViewById(R.id.tv_cancel).performClick();
        assertFalse(first.isShowing());

        activity.findViewById(R.id.ibtn_share).performClick();
        // The second tap must reuse the same dialog instance, shown again after cancel hid it.
        assertSame(first, ShadowDialog.getLatestDialog());
        assertTrue(first.isShowing());
        // lastShareToQQ is cleared so the later assertion proves that this share set it.
        Tencent.lastShareToQQ = null;
        GridView items = (GridView) first.findViewById(R.id.NoScrollGridView);
        // TYPE_QQ is both the position and the id of the QQ item; choosing it must hide the dialog
        // and send the class title plus a share link for id 1.
        items.performItemClick(null, ShareDialog.TYPE_QQ, ShareDialog.TYPE_QQ);
        assertFalse(first.isShowing());
        assertNotNull(Tencent.lastShareToQQ);
        assertEquals("如何陪孩子读绘本", Tencent.lastShareToQQ.getString(QQShare.SHARE_TO_QQ_SUMMARY));
        assertEquals("http://m.appbackend.example/index.php/Hotmschool/show?id=1",
                Tencent.lastShareToQQ.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
    }
}
