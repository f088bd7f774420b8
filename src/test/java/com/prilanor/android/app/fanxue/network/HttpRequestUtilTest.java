package com.prilanor.android.app.fanxue.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.UserInfoModel;

import org.junit.Test;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Logging in through the app's signed POST, as LoginActivity does, against the backend stand-in. */
public class HttpRequestUtilTest extends ServerTestBase {

    private static Object login(String phone, String password) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("password", password);
        param.put("phone", phone);
        final AtomicReference<Object> answer = new AtomicReference<Object>();
        HttpRequestUtil.doHttpPostWithTimeLineMD5("http://api.school.example/index.php/passport/login", param,
                UserInfoModel.class, new NetworkCallBack<UserInfoModel>() {
                    @Override
                    public void onSuccess(UserInfoModel t) {
                        answer.set(t);
                    }

                    @Override
                    public void onFailed(Object object) {
                        answer.set(object == null ? "network error" : object);
                    }
                });
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void registeredPhoneAndPasswordLogIn() {
        Object answer = login("13800000001", "123456");

        assertTrue(String.valueOf(answer), answer instanceof UserInfoModel);
        UserInfoModel user = (UserInfoModel) answer;
        assertEquals("1", user.result.id);
        assertEquals("乐乐妈妈", user.result.nickname);
        assertEquals(3, user.result.travelers.size());
    }

    @Test
    public void wrongPasswordFailsWithTheServersError() {
        Object answer = login("13800000001", "wrong");

        assertTrue(String.valueOf(answer), answer instanceof BaseModel);
        assertEquals(1, ((BaseModel) answer).status);
        assertEquals("密码错误", ((BaseModel) answer).error);
    }
}
