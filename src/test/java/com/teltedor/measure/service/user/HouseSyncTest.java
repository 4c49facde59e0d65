/*
 * Drives SyncManager and ActiveCodeApi's house calls end to end against the Backend server. login
 * registers a mobile with the SMS code the server prints and saves the returned UserInfo, which
 * later SyncManager calls use. saveLocal inserts HouseLayout rows straight into the local database
 * through BaseDao, and upload and list go through SyncManager.uploadLocal and
 * ActiveCodeApi.fetchList. The tests cover per-user listing, merging server rows into the local
 * table on refreshList, remote delete, the once-per-user sample house, and the replies to a stale
 * token. Every asynchronous result lands in an AtomicReference that Backend.await polls while
 * pumping the main looper.
 */
package com.teltedor.measure.service.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.UserInfo;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HouseSyncTest {
    @Rule
    public final Backend backend = new Backend();

    private final Context app = RuntimeEnvironment.getApplication();
    private final BaseDao<HouseLayout> db = new BaseDao<>();
    /**
     * Mobiles that have already asked for a code; JUnit makes a new instance per test, so this
     * only spans logins within one test.
     */
    private final java.util.Set<String> registered = new java.util.HashSet<>();

    @Test
    public void aSavedHouseIsUploadedAndListedForItsUserOnly() throws Exception {
        String owner = login("13800000001");
        // Prefixing to the user id keeps the house number distinct per user.
        HouseLayout house = saveLocal("HL1" + owner, owner, "客厅", "20180101000000");
        assertEquals("同步成功", upload(house));

        List<HouseLayout> listed = list(owner);
        assertEquals(1, listed.size());
        assertEquals(house.getNo(), listed.get(0).getNo());
        // The listed row carries the logged-in user's numeric id.
        assertEquals(Integer.parseInt(owner), listed.get(0).getUserid());

        String other = login("13800000002");
        // The second login replaces the saved session, and its list holds none of the first user's
        // houses.
        assertEquals(0, list(other).size());
    }

    @Test
    public void aNewerServerRowReplacesTheLocalOneAndServerOnlyRowsAreAdded() throws Exception {
        String user = login("13800000003");
        HouseLayout house = saveLocal("HL2" + user, user, "新名字", "20180101000000");
        HouseLayout serverOnly = saveLocal("HL3" + user, user, "别处画的", "20180101000000");
        assertEquals("同步成功", upload(house, serverOnly));
        // From here serverOnly exists on the server alone.
        db.deleteByEq(HouseLayout.class, "no", serverOnly.getNo());
        // Puts an old name back locally while keeping the same modify time, so the local and
        // server copies differ only in name before the refresh.
        android.content.ContentValues old = new android.content.ContentValues();
        old.put("name", "旧名字");
        old.put("modify_time", "20180101000000");
        db.updateByEq(HouseLayout.class, old, "no", house.getNo());

        final AtomicReference<ArrayList<HouseLayout>> merged = new AtomicReference<>();
        SyncManager sync = new SyncManager(app);
        sync.setCallback(new Callback() {
            @Override
            public void onListLoadedWithFlag(int type, ArrayList<HouseLayout> list, boolean notify) {
                // Other list deliveries are ignored and only the two-row merged list is kept, so
                // await keeps waiting until that one arrives.
                if (list != null && list.size() == 2) {
                    merged.set(list);
                }
            }
        });
        sync.refreshList();

        ArrayList<HouseLayout> list = Backend.await(merged);
        assertNotNull(list);
        // After the refresh, the local row carries the server's name again and the server-only row
        // has been inserted.
        assertEquals("新名字", db.queryByEq(HouseLayout.class, "no", house.getNo()).get(0).getName());
        assertEquals("别处画的", db.queryByEq(HouseLayout.class, "no", serverOnly.getNo()).get(0).getName());
    }

    @Test
    public void deleteRemovesTheHouseLocallyAndOnTheServer() throws Exception {
        String user = login("13800000004");
        HouseLayout house = saveLocal("HL4" + user, user, "书房", "20180101000000");
        assertEquals("同步成功", upload(house));

        final AtomicReference<Object> reply = new AtomicReference<>();
        // Both callbacks write into the one reference, so a failure message is compared against
        // the success text too.
        new SyncManager(app).deleteRemote(house, new SyncManager.ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {
                reply.set(result);
            }

            @Override
            public void onFailure(String error) {
                reply.set(error);
            }
        });

        assertEquals("删除成功", Backend.await(reply));
        // The local row is gone, as is the server copy checked next.
        assertEquals(0, db.queryByEq(HouseLayout.class, "no", house.getNo()).size());
        assertEquals(0, list(user).size());
    }

    @Test
    public void theSampleHouseComesFromTheAssetOncePerUser() throws Exception {
        String user = login("13800000005");
        SyncManager sync = new SyncManager(app);

        ArrayList<HouseLayout> defaults = sync.loadDefaultData();
        assertEquals(1, defaults.size());
        HouseLayout sample = defaults.get(0);
        // The sample's number ends with the user id, which ties it to this user.
        assertTrue(sample.getNo().endsWith(user));
        assertTrue(sample.getData().contains("\"walls\""));
        assertEquals(1, db.queryByEq(HouseLayout.class, "no", sample.getNo()).size());
        // A second call for the same user returns null instead of another copy.
        assertNull(sync.loadDefaultData());
    }

    @Test
    public void anExpiredSessionGets11111FromTheHouseCalls() throws Exception {
        String user = login("13800000006");
        HouseLayout house = saveLocal("HL6" + user, user, "厨房", "20180101000000");
        // Token of the first session, read before the second login replaces it.
        String staleToken = new UserManager(app).getLoginToken();
        login("13800000006"); // a new login ends the previous session
        // Writes the stale token back into the saved user info, so the following calls send it.
        UserInfo stale = new UserManager(app).getUserInfo();
        stale.token = staleToken;
        new UserManager(app).saveUserInfo(stale);

        // The callback's message here is the code itself.
        assertEquals("11111", upload(house));

        final AtomicReference<Integer> type = new AtomicReference<>();
        SyncManager sync = new SyncManager(app);
        sync.setCallback(new Callback() {
            @Override
            public void onListLoaded(int t, ArrayList<HouseLayout> list) {
                type.set(t);
            }
        });
        sync.syncRemote();
        // syncRemote reports the stale session to onListLoaded with type 5.
        assertEquals(Integer.valueOf(5), Backend.await(type));
    }

    /** Registers the mobile with the SMS code from the server's log (first time), logs in. */
    private String login(final String mobile) throws Exception {
        // Derived from the last four digits of an 11-digit mobile: 13800000001 gives secret0001,
        // so repeated logins of one mobile agree.
        final String password = "secret" + mobile.substring(7);
        final AtomicReference<Object> reply = new AtomicReference<>();
        final ResultMsgListener listener = new ResultMsgListener(reply);
        // The server prints the SMS code to standard out, which is captured here as UTF-8 with
        // autoflush so the log can be searched.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            if (registered.add(mobile)) { // a used code ends the resend interval: ask once
                ActiveCodeApi.sendVerifyCode(System.currentTimeMillis() + "", mobile, listener, listener);
                Backend.await(reply);
            }
        } finally {
            // Restored in finally, so a failing await cannot leave output redirected.
            System.setOut(out);
        }
        // When no code was asked for in this call, find fails and registration is skipped, leaving
        // only the login.
        Matcher code = Pattern.compile("SMS to " + mobile + ": verification code (\\d+)").matcher(log.toString("UTF-8"));
        if (code.find()) {
            // Clears the previous reply, or await would return it at once.
            reply.set(null);
            ActiveCodeApi.registerUser(System.currentTimeMillis() + "", mobile, password, code.group(1), listener, listener);
            assertEquals("10000", ((ResultMsg) Backend.await(reply)).getcode());
        }
        reply.set(null);
        ActiveCodeApi.requestLogin(System.currentTimeMillis() + "", mobile, password, "", listener, listener);
        ResultMsg<UserInfo> login = (ResultMsg<UserInfo>) Backend.await(reply);
        // A fresh login is expected to carry if_active 0.
        assertEquals(0, login.getdata().if_active);
        // Saved so that UserManager and SyncManager send this session.
        new UserManager(app).saveUserInfo(login.getdata());
        return login.getdata().user_id;
    }

    private HouseLayout saveLocal(String no, String user, String name, String modifyTime) {
        HouseLayout house = new HouseLayout();
        house.setNo(no);
        house.setName(name);
        house.setUserid(Integer.parseInt(user));
        // Minimal drawing data with no corners and no walls.
        house.setData("{\"corners\":[],\"walls\":[]}");
        house.setModify_time(modifyTime);
        db.insert(house);
        return house;
    }

    /** Uploads through SyncManager; returns the message its callback got. */
    private String upload(HouseLayout... houses) throws Exception {
        final AtomicReference<Object> reply = new AtomicReference<>();
        // Copied into a new ArrayList, which is what uploadLocal takes.
        new SyncManager(app).uploadLocal(new ArrayList<>(Arrays.asList(houses)),
                new DesignEvaluateService.DesignCallback<String, String>() {
                    @Override
                    public void onSuccess(String result) {
                        reply.set(result);
                    }

                    @Override
                    public void onFailure(String error) {
                        reply.set(error);
                    }
                });
        // The callback's message, either the success text or an error code; the cast throws if
        // anything but a String arrives.
        return (String) Backend.await(reply);
    }

    private List<HouseLayout> list(String user) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        ResultMsgListener listener = new ResultMsgListener(reply);
        ActiveCodeApi.fetchList(user, "WIFI", System.currentTimeMillis() + "", 0, 15, listener, listener);
        ResultMsg<ArrayList<HouseLayout>> result = (ResultMsg<ArrayList<HouseLayout>>) Backend.await(reply);
        assertEquals("10000", result.getcode());
        // A null data field counts as an empty list, so a user without houses gives size 0.
        return result.getdata() == null ? new ArrayList<HouseLayout>() : result.getdata();
    }

    /**
     * Raw listener pair that stores whatever arrives, reply or VolleyError, so the callers' casts
     * fail on an error.
     */
    private static class ResultMsgListener implements com.android.volley.Response.Listener,
            com.android.volley.Response.ErrorListener {
        private final AtomicReference<Object> reply;

        ResultMsgListener(AtomicReference<Object> reply) {
            this.reply = reply;
        }

        @Override
        public void onResponse(Object response) {
            reply.set(response);
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            reply.set(error);
        }
    }

    /**
     * No-op SyncCallback, so each test overrides only the method it waits on.
     */
    private static class Callback implements SyncManager.SyncCallback {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onListLoaded(int type, ArrayList<HouseLayout> list) {
        }

        @Override
        public void onListLoadedWithFlag(int type, ArrayList<HouseLayout> list, boolean notify) {
        }

        @Override
        public void onSyncFinished() {
        }
    }
}
