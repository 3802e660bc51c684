/*
 * Runs the request layer against the backend provided by AppTest: each test starts a request,
 * waits until its Answer holds either a result or an error code, and then checks what was parsed,
 * what was toasted, or how a list was paged.
 */
package cn.tallatra.frame.request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.tallatra.frame.bean.WhawkScrollBean2;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.bean.UserBean;
import cn.tallatra.qsjs.request.UserRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BaseRequestTest extends AppTest {

    /** Records what the request layer hands back. */
    private static class Answer<T> implements BaseRequest.CallBack<T> {
        T obj;
        Integer code;
        Object message;

        @Override
        public void onSuccess(T obj) {
            this.obj = obj;
        }

        @Override
        public void onError(int code, Object message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Used as the condition each await polls; whichever callback fires first ends the wait.
         */
        boolean done() {
            return obj != null || code != null;
        }
    }

    @Test
    public void successIsParsedToTheSubclassType() {
        signIn("13800000001", true);
        Answer<Map<String, Object>> map = new Answer<>();
        new MapRequest(RuntimeEnvironment.getApplication(), map).requestNoLoad("trainApp/indexStat");
        await("indexStat", map::done);
        // Compared with the Double 1.0, so the number arrives in the map as a Double, not as
        // Integer 1.
        assertEquals(1.0, map.obj.get("stat"));

        Answer<UserBean> user = new Answer<>();
        new UserRequest(RuntimeEnvironment.getApplication(), user).getUserInfo();
        await("userInfo", user::done);
        assertEquals("小明", user.obj.getNick());
        assertEquals("170", user.obj.getStature());
        assertEquals(1, user.obj.getGender());
    }

    @Test
    public void errorAnswerIsToastedAndPassedToOnError() {
        Answer<UserBean> wrongCode = new Answer<>();
        // The code "000000" is refused: onError gets code 1 with the server's text, and the same
        // text is shown as a toast.
        new UserRequest(RuntimeEnvironment.getApplication(), wrongCode).login("13800000001", "000000");
        await("login", wrongCode::done);
        assertNull(wrongCode.obj);
        assertEquals(Integer.valueOf(1), wrongCode.code);
        assertEquals("验证码错误", wrongCode.message);
        assertEquals("验证码错误", toast());

        Answer<String> noSession = new Answer<>();
        // Sent without signing in first, so the answer is 401 and the toast asks the user to log
        // in.
        new SimpleRequest(RuntimeEnvironment.getApplication(), noSession).requestNoLoad("msgApp/info");
        await("msgApp/info", noSession::done);
        assertEquals(Integer.valueOf(401), noSession.code);
        assertEquals("请先登录", toast());
    }

    @Test
    public void pagedAnswerGivesListAndPageCount() {
        signIn("13800000001", true);
        // Eleven messages plus the welcome one make 12, which at 10 per page gives 2 pages: 10 on
        // the first page and 2 on the second.
        for (int i = 1; i <= 11; i++) {
            backend.sendMessage("13800000001", 1, "通知" + i, "内容" + i);
        }
        Answer<WhawkScrollBean2> first = page(1);
        assertEquals(10, ((List<?>) first.obj.getResult().get("list")).size());
        assertEquals(2, first.obj.getPage().getTotalPage());
        List<?> second = (List<?>) page(2).obj.getResult().get("list");
        // 11 sent plus the welcome message given at the first login.
        assertEquals(2, second.size());
        // The welcome message, the oldest, is last on the last page, so the list runs newest
        // first.
        assertEquals("欢迎加入", ((Map<?, ?>) second.get(1)).get("title"));
    }

    /**
     * Requests one page of type-1 messages; the url travels inside the parameter map, and the call
     * returns only once the Answer is done.
     */
    private static Answer<WhawkScrollBean2> page(int currentPage) {
        Map<String, Object> param = new HashMap<>();
        param.put("url", "msgApp/list");
        param.put("type", 1);
        param.put("currentPage", currentPage);
        Answer<WhawkScrollBean2> answer = new Answer<>();
        new WhawkScrollRequest2(RuntimeEnvironment.getApplication(), answer).requestNoLoad(param);
        await("msgApp/list page " + currentPage, answer::done);
        return answer;
    }
}
