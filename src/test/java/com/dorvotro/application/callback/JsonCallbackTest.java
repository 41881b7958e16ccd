/*
 * Sends real OkGo requests to TestBackend through JsonCallback and checks what reaches the
 * callbacks. Each callback stores its Response in result, and the test blocks on TestBackend.await
 * until that field is set before asserting. A good answer is parsed into the nested generic type,
 * and an error code arrives at onError as a CustomExcepiton carrying the server's message. A token
 * that was logged out is refused.
 */
package com.dorvotro.application.callback;

import com.dorvotro.application.TestBackend;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.CustomApplication;
import com.dorvotro.application.model.AddressBean;
import com.dorvotro.application.model.BaseBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The network layer against the backend stand-in: parsing, error codes, the token. */
@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {

    /**
     * Written from the callback and polled by await; JUnit makes a new test object for each test,
     * so it starts null each time.
     */
    private Response<?> result;

    @Before
    public void setUp() {
        // No fixture is named here; the tests need only the seeded accounts and their addresses.
        TestBackend.reset();
    }

    @Test
    public void answerIsParsedIntoTheCallersType() {
        // Signing in leaves a token in the app, which the request sends.
        TestBackend.signIn("13800000001", "123456");
        OkGo.<BaseBean<List<AddressBean>>>get(Api.URL_MINE_ADDRESS_LIST).tag(this)
                .execute(new JsonCallback<BaseBean<List<AddressBean>>>(CustomApplication.getInstance()) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<AddressBean>>> response) {
                        result = response;
                    }
                });
        // await holds the test until the answer is delivered; asserting earlier would find result
        // still null.
        TestBackend.await(() -> result != null);
        @SuppressWarnings("unchecked")
        List<AddressBean> addresses = ((BaseBean<List<AddressBean>>) result.body()).data;
        assertEquals(2, addresses.size());
        assertTrue(addresses.get(0).getName().length() > 0);
    }

    @Test
    public void errorCodeBecomesCustomExceptionWithMsg() {
        // No sign-in is needed to try a login, and the wrong password draws an error code.
        OkGo.<BaseBean<String>>post(Api.URL_MINE_LOGIN).tag(this)
                .params("name", "13800000001").params("password", "wrong")
                .execute(new JsonCallback<BaseBean<String>>(CustomApplication.getInstance()) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        result = response;
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        result = response;
                    }
                });
        TestBackend.await(() -> result != null);
        // On error there is no parsed body, only the exception.
        assertNull(result.body());
        assertEquals("密码错误", ((CustomExcepiton) result.getException()).getMsg());
    }

    @Test
    public void callWithoutValidTokenIsRefused() {
        TestBackend.signIn("13800000001", "123456");
        // The server drops the token that the app still holds, so the next request sends a token
        // it no longer accepts.
        TestBackend.call("mine/logout", com.dorvotro.application.utils.UserUtils.getUserToken());
        OkGo.<BaseBean<List<AddressBean>>>get(Api.URL_MINE_ADDRESS_LIST).tag(this)
                .execute(new JsonCallback<BaseBean<List<AddressBean>>>(CustomApplication.getInstance()) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<AddressBean>>> response) {
                        result = response;
                    }

                    @Override
                    public void onError(Response<BaseBean<List<AddressBean>>> response) {
                        result = response;
                    }
                });
        TestBackend.await(() -> result != null);
        assertEquals("请先登录", ((CustomExcepiton) result.getException()).getMsg());
    }
}
