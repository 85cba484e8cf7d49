/*
 * Tests of Logic and AnnarAPI against the stub: logins, the retry that follows a 1001 answer, and
 * the search cache, checked through the order of calls the stub recorded.
 */
package ks.app.Annar;

import static org.junit.Assert.*;

import java.util.Collections;

import ks.app.Annar.activity.Test;
import ks.app.Annar.logic.Logic;
import ks.app.AnnarAPI.AnnarAPI;
import ks.app.AnnarAPI.AnnarAPIExceptionNoLogin;

import org.json.JSONObject;
import org.robolectric.Robolectric;

public class ApiTest extends AppTest {
    @org.junit.Before
    public void host() {
        Robolectric.buildActivity(Test.class).setup();
    }

    @org.junit.Test
    public void loginChecksThePasswordAndKeepsTheSession() throws Exception {
        // A wrong password answers errno 1002 and leaves chkLogin false; the right one answers 0,
        // and later calls run under the new session.
        assertEquals(1002, Logic.login("demo", "wrong").getInt("errno"));
        assertFalse(Logic.chkLogin());
        assertEquals(0, Logic.login("demo", "demo123").getInt("errno"));
        assertEquals("小明", Logic.getInfo().getJSONObject("user").getString("name"));
    }

    @org.junit.Test
    public void callAnswered1001LogsInWithTheStoredLoginAndIsRepeated() throws Exception {
        // With no stored login AnnarAPI throws. Once a login is stored, the recorded calls show a
        // call answered 1001, a login with the stored pair, then the same call repeated.
        try {
            AnnarAPI.api("user", "show");
            fail("no stored login");
        } catch (AnnarAPIExceptionNoLogin expected) {
        }
        storeLogin("lili", "lili123");
        // Cleared after storeLogin has settled, so only this call's traffic is counted.
        stub.calls.clear();
        JSONObject info = AnnarAPI.api("user", "show");
        assertEquals("丽丽", info.getJSONObject("user").getString("name"));
        assertEquals(java.util.Arrays.asList("user/show", "user/login", "user/show"), stub.calls);
    }

    @org.junit.Test
    public void repeatedSearchWithinTheHourIsAnsweredFromTheCache() throws Exception {
        JSONObject first = Logic.getMassagesByKeyword("痛");
        assertEquals(3, first.getJSONArray("list").length());
        assertEquals(2, Logic.getMassagesByPart(1100).getJSONArray("list").length());
        // Repeats of both searches come from Logic's cache, so the stub still saw only two
        // massage/search calls; an empty keyword gives an object with no keys.
        Logic.getMassagesByKeyword("痛");
        Logic.getMassagesByPart(1100);
        assertEquals(2, Collections.frequency(stub.calls, "massage/search"));
        assertEquals(0, Logic.getMassagesByKeyword("").length());
    }
}
