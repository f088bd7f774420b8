/*
 * Drives the order review screen under Robolectric against the test server. Setup saves user 1,
 * creates an order of status 2 through OrdersTest.order and opens CommentActivity for activity 112
 * and that order. Photos reach the screen by tapping the grid's last tile and answering the
 * captured picker intent with paths of PNGs written to temp files. photoCount reads the grid back,
 * and each test submits and then checks what the server store kept, reading the store under its
 * own lock.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.appfunctionpart.main.ZZPickPhotoActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Reviewing an order: stars, at least five characters, up to four photos, then the order is reviewed. */
public class CommentActivityTest extends ServerTestBase {
    private CommentActivity activity;
    private GridView photos;
    /**
     * Id from OrdersTest.order, read back later to see the stored status become 3 after a
     * successful review.
     */
    private int orderId;

    /**
     * Runs before each test, so every test gets a new status-2 order and a freshly set-up screen.
     * The user is saved before the order is created and the screen is built.
     */
    @Before
    public void openReviewOfAnExchangedOrder() {
        UserInfo user = new UserInfo();
        user.id = "1";
        FXApplication.getInstance().saveUserInfoToLocal(user);
        orderId = OrdersTest.order(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("activity_id", "112").putExtra("order_id", orderId);
        activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        photos = (GridView) activity.findViewById(R.id.NoScrollGridView);
    }

    /**
     * Writes count 80x60 PNGs to temp files that are removed when the JVM exits, and returns their
     * absolute paths. Pixel (0,0) is red plus i, so each file's content differs from the others.
     */
    private static ArrayList<String> pictures(int count) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File f = File.createTempFile("photo" + i, ".png");
            f.deleteOnExit();
            BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, 0xFF0000 + i);
            ImageIO.write(image, "png", f);
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    /** Taps the "add photo" tile and answers the picker with these photos; returns how many it was allowed. */
    private int pick(ArrayList<String> paths) {
        ListAdapter cells = photos.getAdapter();
        // The add tile is the adapter's last cell. Passing a null convertView makes getView build
        // it fresh rather than reuse a cell.
        View addTile = cells.getView(cells.getCount() - 1, null, photos);
        addTile.findViewById(R.id.iv_pic).performClick();
        // The click records the picker intent instead of opening a real screen, and that intent
        // must target ZZPickPhotoActivity.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZZPickPhotoActivity.class.getName(), picker.getComponent().getClassName());
        // Hands the paths back under urlList as the picker's OK result, so the screen adds them.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("urlList", paths));
        // maxCount is read from the request, so it is the room left before these paths were added:
        // 4 with no photos, 1 with three.
        return picker.getIntExtra("maxCount", -1);
    }

    /**
     * Counts only cells whose delete icon is visible. The add tile is not counted, so three photos
     * give 3 even though the grid shows 4 cells.
     */
    private int photoCount() {
        int n = 0;
        for (int i = 0; i < photos.getAdapter().getCount(); i++) {
            View cell = photos.getAdapter().getView(i, null, photos);
            n += cell.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the newest stored comment. With no comments, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private JSONObject lastComment() {
        synchronized (server.store) {
            return server.store.comments.get(server.store.comments.size() - 1);
        }
    }

    @Test
    public void reviewWithStarsTextAndFourPhotosIsKeptAndTheOrderIsReviewed() throws Exception {
        // Worked case: the first pick is offered 4 slots and adds 3, so the second is offered 4 -
        // 3 = 1.
        assertEquals(4, pick(pictures(3)));
        assertEquals(3, photoCount());
        assertEquals(1, pick(pictures(1)));
        assertEquals(4, photoCount());
        assertEquals("no add tile once four photos are in", 4, photos.getAdapter().getCount());

        // Star buttons count from zero: rating_3 is stored as star 4, and in the next test
        // rating_4 is stored as 5.
        activity.findViewById(R.id.rating_3).performClick();
        ((EditText) activity.findViewById(R.id.et_mark)).setText("孩子玩得很开心");
        // Counted before submitting, so the check below sees exactly one new comment.
        int before = server.store.comments.size();
        activity.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> activity.isFinishing());
        // Finishing the screen and the order moving to status 3 are separate outcomes of
        // submitting, so each gets its own wait.
        waitUntil(() -> OrdersTest.stored(orderId).getIntValue("status") == 3);

        assertEquals(before + 1, server.store.comments.size());
        JSONObject c = lastComment();
        assertEquals("112", c.getString("activity_id"));
        assertEquals(4, c.getIntValue("star"));
        assertEquals("孩子玩得很开心", c.getString("content"));
        assertEquals(4, c.getJSONArray("imgs").size());
    }

    @Test
    public void deletingAPhotoBringsTheAddTileBack() throws Exception {
        // Four photos fill the grid, leaving 4 cells and no add tile.
        pick(pictures(4));
        assertEquals(4, photos.getAdapter().getCount());
        // Deletes the first cell's photo through its own delete icon.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_delete).performClick();
        assertEquals(3, photoCount());
        // Three photos plus the returned add tile make 4 cells again, and the next pick is offered
        // the single freed slot.
        assertEquals(4, photos.getAdapter().getCount());
        assertEquals(1, pick(pictures(1)));
    }

    @Test
    public void aReviewNeedsStarsAndFiveCharacters() {
        int before = server.store.comments.size();
        ((EditText) activity.findViewById(R.id.et_mark)).setText("很好玩啊呀");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals(activity.getString(R.string.mark_grade_hint), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rating_4).performClick();
        ((EditText) activity.findViewById(R.id.et_mark)).setText(" 很好玩 ");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals(activity.getString(R.string.mark_hint_b), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_mark)).setText("");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals(activity.getString(R.string.mark_hint), ShadowToast.getTextOfLatestToast());

        // None of the three failures finishes the screen, starts another screen or, after the
        // wait, adds a comment.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitUntil(() -> true);
        assertEquals(before, server.store.comments.size());

        ((EditText) activity.findViewById(R.id.et_mark)).setText("很好玩啊呀");
        activity.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> activity.isFinishing());
        assertTrue(server.store.comments.size() == before + 1);
        assertEquals(5, lastComment().getIntValue("star"));
        assertEquals(0, lastComment().getJSONArray("imgs").size());
    }

    @Test
    public void aPhotoLargerThanTheLimitIsSentScaledDownWithinIt() throws Exception {
        File f = File.createTempFile("photo", ".png");
        f.deleteOnExit();
        // A 600x450 image, larger on both sides than the 400 bound checked below.
        ImageIO.write(new BufferedImage(600, 450, BufferedImage.TYPE_INT_RGB), "png", f);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getAbsolutePath());
        pick(paths);
        activity.findViewById(R.id.rating_3).performClick();
        ((EditText) activity.findViewById(R.id.et_mark)).setText("孩子玩得很开心");
        activity.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> activity.isFinishing());

        byte[] sent;
        synchronized (server.store) {
            // The comment's first imgs entry is the key of the raw uploaded bytes in the store.
            sent = server.store.uploads.get(lastComment().getJSONArray("imgs").getString(0));
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(sent));
        // On failure the message shows the actual size. Both sides of the uploaded image must be
        // 400 or less.
        assertTrue(image.getWidth() + "x" + image.getHeight(), image.getWidth() <= 400 && image.getHeight() <= 400);
    }
}
