/*
 * Drives MyPresenter's userSigned and getUserInfo against the test server through Reporter, a view
 * stub that records each call it gets as a string. Each test first sets the server's state with
 * direct calls. It then runs the presenter and reads three reports from it: loading, hidden, and
 * either success or "failed <code>". Finally it checks the server again. Reporter answers getUid,
 * getDreamId and getBidId from the inherited uid, did and bid fields, so these must be set before
 * any presenter runs.
 */
package com.meldelin.lesson;

import static org.junit.Assert.assertEquals;

import com.android.volley.VolleyError;
import com.meldelin.bean.User;
import com.meldelin.biz.BizImpl;
import com.meldelin.biz.listener.OnMyListener;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.ui.IUserGetInfoView;
import com.meldelin.ui.IUserSignedView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PresenterCallsTest extends Lessons {

    /** The caller's part no screen plays yet: a view that reports what the presenter tells it. */
    private class Reporter implements IUserSignedView, IUserGetInfoView {
        final List<String> told = new ArrayList<>();

        public int getUid() { return uid; }
        public int getDreamId() { return did; }
        public int getBidId() { return bid; }
        public int getUserType() { return 1; }
        public void showLoading() { told.add("loading"); }
        public void hideLoading() { told.add("hidden"); }
        public void handleSuccess() { told.add("success"); }
        public void handleFailed(int errorCode) { told.add("failed " + errorCode); }

        /**
         * Blocks until exactly three reports have arrived, returns a copy of them and clears the
         * list, so one Reporter can serve several presenter runs in a row.
         */
        List<String> await() {
            waitUntil("the presenter's report", () -> told.size() == 3);
            List<String> out = new ArrayList<>(told);
            told.clear();
            return out;
        }
    }

    @Test
    public void userSignedCompletesTheDreamOnceItsLessonIsRated() throws Exception {
        acceptedBid(2, "100#180");
        // The lesson is attended but not yet rated, so the first userSigned is expected to end
        // with error 2018; rating it with user/comments below makes the second run succeed.
        call("user/attendclass", true, "uid", uid, "cid", 2);
        Reporter view = new Reporter();
        new MyPresenter(app()).userSigned(view);
        assertEquals(Arrays.asList("loading", "hidden", "failed 2018"), view.await());

        call("user/comments", true, "uid", uid, "dreamId", did, "coachId", 2, "score", 5, "multi_select", "", "content", "");
        new MyPresenter(app()).userSigned(view);
        assertEquals(Arrays.asList("loading", "hidden", "success"), view.await());
        // After that success the user's cash is expected to be 180, and dream/dreaminfo is
        // expected to report status 0.
        assertEquals(180f, call("user/getinfo", true, "uid", uid, "uType", 1).getJSONObject("data").getFloatValue("cash"), 0.001);
        assertEquals(0, call("dream/dreaminfo", true, "uid", uid, "uType", 1, "aType", 1).getJSONObject("data").getIntValue("status"));
    }

    @Test
    public void getUserInfoReportsSuccessAndAnEndedLogin() throws Exception {
        uid = signIn(newPhone(), "123456");
        Reporter view = new Reporter();
        new MyPresenter(app()).getUserInfo(view);
        assertEquals(Arrays.asList("loading", "hidden", "success"), view.await());
        Object[] got = new Object[1];
        // Calls the biz layer directly to check that a successful getinfo hands the listener a
        // User carrying the signed-in uid; got[0] holds whichever of the three callbacks fired.
        new BizImpl(app()).userGetInfo(uid, 1, new OnMyListener() {
            public void operateSuccess(Object user) { got[0] = user; }
            public void operateFailed(int errorCode) { got[0] = errorCode; }
            public void networkError(VolleyError error) { got[0] = error; }
        });
        waitUntil("the user", () -> got[0] != null);
        assertEquals(uid, ((User) got[0]).getUid());

        // Once the user's tokens are expired, the same presenter call is expected to report error
        // 2001 instead of success.
        server.expireTokens(uid);
        new MyPresenter(app()).getUserInfo(view);
        assertEquals(Arrays.asList("loading", "hidden", "failed 2001"), view.await());
    }
}
