/*
 * Base for every Robolectric test here. Before each test it starts or reuses one stub server and
 * lets earlier calls finish. It then resets AnnarAPI's cookie, Logic's login flag and cache,
 * Base's progress dialog and wait object, and AlarmService's handle. Its helpers let tests store a
 * login, wait for background calls through settle or waitFor, and find or click dialogs while the
 * main looper runs their callbacks.
 */
package ks.app.Annar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import ks.app.Annar.activity.Index;
import ks.app.Annar.core.Base;
import ks.app.Annar.logic.Logic;
import ks.app.Annar.service.AlarmService;
import ks.app.AnnarAPI.AnnarAPI;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.ApiStub;

/** Starts the API stand-in on this machine, points AnnarAPI at it, and clears the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so that one server serves every test in the JVM; it is started only on the first test
     * and reset before each one.
     */
    protected static ApiStub stub;

    @Before
    public void startStub() throws Exception {
        if (stub == null) {
            stub = new ApiStub(Paths.get("stubs/data.txt"));
            // Port 0 lets the system pick a free port, and apiUrl then carries the real one to
            // AnnarAPI through the annar.api property.
            stub.start(0);
            System.setProperty("annar.api", stub.apiUrl());
        } else {
            // An earlier test's calls finish first, one still waiting for a login let go without a
            // tip, so none holds AsyncTask's serial executor or hands AnnarAPI a cookie store later.
            synchronized (Base.waitLogin) {
                Base.waitLogin.noTip = true;
                Base.waitLogin.notifyAll();
            }
            settle();
        }
        // Runs after the settle above, so no call from the previous test lands in the freshly
        // reset stub or state.
        stub.reset();
        ReflectionHelpers.setStaticField(AnnarAPI.class, "__cookie", null);
        ReflectionHelpers.setStaticField(Logic.class, "isLogin", false);
        // The static map is cleared in place, so no answer from an earlier test is reused.
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(Logic.class, "cache").clear();
        ReflectionHelpers.setStaticField(Base.class, "mProgressDialog", null);
        ReflectionHelpers.setStaticField(AlarmService.class, "service", null);
        // A new wait object, so the noTip flag set above never reaches this test.
        Base.waitLogin = new Base.WaitLogin();
    }

    /**
     * Stores the login that AnnarAPI uses when a call is answered 1001, as a past login would,
     * once the calls already started are answered: setLoginData drops the cookie store, and a
     * call still running between its login and its repeat would go on without the session.
     */
    protected static void storeLogin(String userid, String passwd) {
        settle();
        AnnarAPI.setLoginData(userid, passwd);
    }

    /** Index opened by a user whose login was stored by an earlier session. */
    protected static Index indexLoggedIn(String userid, String passwd) {
        // The first Index is only created, like an earlier session, before the login is stored;
        // the Index returned is a second one set up afterwards.
        Robolectric.buildActivity(Index.class).create();
        storeLogin(userid, passwd);
        return Robolectric.buildActivity(Index.class).setup().get();
    }

    /**
     * Runs the main looper until no thread is inside AnnarAPI and the API stand-in has answered
     * no new call for 200 ms, as a user reading the screen would wait.
     */
    private static void settle() {
        // answered starts at -1, so the first pass never returns. Each pass idles the looper and
        // sleeps 200 ms. It returns only when no thread has an AnnarAPI frame and the count
        // matches the last pass, for example 3 calls and then 3 calls again.
        for (int answered = -1; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(200); } catch (InterruptedException e) { throw new AssertionError(e); }
            boolean calling = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement frame : stack)
                    calling |= frame.getClassName().equals(AnnarAPI.class.getName());
            synchronized (stub) {
                if (!calling && stub.calls.size() == answered) return;
                answered = stub.calls.size();
            }
        }
    }

    /** The dialog on screen that holds the view id. */
    protected static Dialog dialogWith(int id) {
        // Returns the first showing dialog that contains the view, or null when none does, so
        // callers can poll for it with waitFor.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    /** Runs the main looper until the condition holds, while worker threads do their calls. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms, idling the main looper each time so posted results land, and fails
        // after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Clicks a dialog button, whose listener runs from the main looper. */
    protected static void click(android.app.AlertDialog dialog, int which) {
        // The click is followed by an idle so that work the listener posts has run before the test
        // checks.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(android.view.View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
