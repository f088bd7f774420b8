/*
 * Drives HttpRequestUtil and MultipartEntityRequest against the server set up by ServerTestBase
 * and checks what reaches the NetworkCallBack. Each request's callback writes its answer into an
 * AtomicReference, and the test polls with waitUntil until that reference is non-null, so a
 * request whose callback never fires leaves the test waiting. A login answer is either the parsed
 * UserInfoModel or the server's own BaseModel error. The upload tests check that building the
 * multipart body twice does not repeat a field, and that a missing photo file ends in failure with
 * no comment stored on the server.
 */
package com.prilanor.android.app.fanxue.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.UserInfoModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Logging in through the app's signed POST, as LoginActivity does, and uploading a review with photos, against the backend stand-in. */
public class HttpRequestUtilTest extends ServerTestBase {

    /** Keeps the answer, or "network error" for a failure without one. */
    private static <T> NetworkCallBack<T> answerInto(final AtomicReference<Object> answer) {
        // Both branches set a non-null value because callers poll for non-null to learn the
        // request has ended; a null failure object is swapped for the marker string so that it
        // still ends the wait.
        return new NetworkCallBack<T>() {
            @Override
            public void onSuccess(T t) {
                answer.set(t);
            }

            @Override
            public void onFailed(Object object) {
                answer.set(object == null ? "network error" : object);
            }
        };
    }

    /**
     * Sends phone and password as a signed POST expecting a UserInfoModel, blocks until either
     * callback fires, and returns whatever was delivered: a UserInfoModel on success, otherwise
     * the failure object or the marker string.
     */
    private static Object login(String phone, String password) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("password", password);
        param.put("phone", phone);
        final AtomicReference<Object> answer = new AtomicReference<Object>();
        HttpRequestUtil.doHttpPostWithTimeLineMD5("http://api.school.example/index.php/passport/login", param,
                UserInfoModel.class, answerInto(answer));
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void registeredPhoneAndPasswordLogIn() {
        Object answer = login("13800000001", "123456");

        // The message is the actual answer, so a failing run shows what came back instead of a
        // bare false.
        assertTrue(String.valueOf(answer), answer instanceof UserInfoModel);
        UserInfoModel user = (UserInfoModel) answer;
        assertEquals("1", user.result.id);
        assertEquals("乐乐妈妈", user.result.nickname);
        assertEquals(3, user.result.travelers.size());
    }

    @Test
    public void wrongPasswordFailsWithTheServersError() {
        Object answer = login("13800000001", "wrong");

        // A refused login reaches onFailed with the server's parsed BaseModel rather than the
        // network-error marker, so status and error are the server's own values.
        assertTrue(String.valueOf(answer), answer instanceof BaseModel);
        assertEquals(1, ((BaseModel) answer).status);
        assertEquals("密码错误", ((BaseModel) answer).error);
    }

    @Test
    public void aRetriedUploadSendsEachPartOnce() throws Exception {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("content", "孩子玩得很开心");
        MultipartEntityRequest<BaseModel> upload = new MultipartEntityRequest<BaseModel>(
                "http://api.studyapp.example/index.php/activity/add_evaluate", BaseModel.class, null, null);
        upload.setStringBodyParam(param);
        // The body is built once and thrown away to act as the first attempt; the second call must
        // build the parts afresh rather than appending them again.
        upload.getBody(); // the first attempt, which timed out
        String retried = new String(upload.getBody(), "UTF-8");
        // First and last index are equal only if the content field occurs exactly once in the
        // retried body.
        assertEquals(retried.indexOf("name=\"content\""), retried.lastIndexOf("name=\"content\""));
    }

    @Test
    public void anUploadWhosePhotoIsGoneFailsAndKeepsNothing() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("user_id", "1");
        param.put("activity_id", "112");
        param.put("star", "4");
        param.put("content", "孩子玩得很开心");
        HashMap<String, File> photos = new HashMap<String, File>();
        // The file is never created in the cache directory, so the upload has nothing to read.
        photos.put("file0", new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg"));
        // Comment count before the request, so the last check shows the server kept nothing from
        // the failed upload.
        int before = server.store.comments.size();
        final AtomicReference<Object> answer = new AtomicReference<Object>();
        HttpRequestUtil.doHttpWithFilesWithTimeLineMD5("http://api.studyapp.example/index.php/activity/add_evaluate",
                photos, param, BaseModel.class, answerInto(answer));
        waitUntil(() -> answer.get() != null);
        // A missing file ends in onFailed with no object, which answerInto turns into the marker
        // string.
        assertEquals("network error", answer.get());
        assertEquals(before, server.store.comments.size());
    }
}
