package ks.app.Annar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ks.app.Annar.activity.Alarm;
import ks.app.Annar.activity.Index;
import ks.app.Annar.activity.Reply;
import ks.app.Annar.core.Base;
import ks.app.Annar.logic.Logic;
import ks.app.AnnarAPI.AnnarAPI;
import ks.app.AnnarAPI.AnnarAPIExceptionNoLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Covers the login dialog that appears when a call is answered 1001 while no login is stored.
 * After a good login the waiting call goes on; cancel and back end the wait with a tip; register
 * sends an SMS; and a tap that needs a login must not block the UI thread. Also checks logout, the
 * exit prompt and the update offer.
 */
public class LoginTest extends AppTest {
    /**
     * Set by askLogin and by the tests that build their own Index, so later steps can look up its
     * views and menu.
     */
    private Index index;

    /** Opens the my tab without a stored login: the call is answered 1001 and the login dialog shows. */
    private Dialog askLogin() {
        // The my tab's call runs on a worker, gets 1001 and waits, so the dialog holding txtPass
        // is polled for until it shows.
        index = Robolectric.buildActivity(Index.class).setup().get();
        index.findViewById(R.id.tabMy).performClick();
        waitFor(() -> dialogWith(R.id.txtPass) != null);
        return dialogWith(R.id.txtPass);
    }

    /**
     * AppTest nulls mProgressDialog before each test, so null here means the progress dialog has
     * been closed.
     */
    private static boolean progressEnded() {
        return ReflectionHelpers.getStaticField(Base.class, "mProgressDialog") == null;
    }

    @Test
    public void loginGoesOnWithTheWaitingCallThenOffersToFollow() {
        Dialog login = askLogin();
        ((EditText) login.findViewById(R.id.txtName)).setText("demo");
        ((EditText) login.findViewById(R.id.txtPass)).setText("nope");
        // A wrong password shows the failure toast and keeps the dialog open for another try.
        login.findViewById(R.id.btnOK).performClick();
        assertEquals("登录失败，用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());

        ((EditText) login.findViewById(R.id.txtPass)).setText("demo123");
        // The right password closes the dialog and lets the waiting call repeat, filling the my
        // list with one post. A follow offer then shows, and accepting it makes chkFollowYoloho
        // true.
        login.findViewById(R.id.btnOK).performClick();
        LinearLayout mine = index.findViewById(R.id.listMyBlogs);
        waitFor(() -> mine.getChildCount() == 1);
        assertFalse(login.isShowing());

        AlertDialog follow = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(follow).getTitle().toString().startsWith("是否要关注"));
        click(follow, AlertDialog.BUTTON_POSITIVE);
        assertTrue(Logic.chkFollowYoloho());
    }

    @Test
    public void cancelAndBackEndTheWaitWithATip() {
        askLogin().findViewById(R.id.btnCancel).performClick();
        waitFor(() -> "您请求的操作需要登录".equals(ShadowToast.getTextOfLatestToast()));

        // Forces the my tab to load again; the toast is reset so the tip from cancel cannot
        // satisfy the second wait.
        Index.reloadMyData();
        ShadowToast.reset();
        index.findViewById(R.id.tabAll).performClick();
        index.findViewById(R.id.tabMy).performClick();
        waitFor(() -> dialogWith(R.id.txtPass) != null);
        dialogWith(R.id.txtPass).onBackPressed();
        waitFor(() -> "您请求的操作需要登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTapThatNeedsALoginLeavesTheScreenFreeForTheDialogThenGoesThrough() throws Exception {
        Reply reply = Robolectric.buildActivity(Reply.class, new Intent().putExtra("blogid", 1L)).setup().get();
        ((EditText) reply.findViewById(R.id.txtContent)).setText("谢谢大家");
        // A watchdog: if the tap has not returned within 5 s, it sets blocked and notifies the
        // wait object, freeing a UI thread that waits for the login, so the assertion fails
        // instead of hanging.
        AtomicBoolean returned = new AtomicBoolean(), blocked = new AtomicBoolean();
        // Captured now because AppTest replaces Base.waitLogin before the next test.
        Base.WaitLogin wait = Base.waitLogin;
        new Thread(() -> {
            try { Thread.sleep(5000); } catch (InterruptedException e) { }
            if (!returned.get()) synchronized (wait) { blocked.set(true); wait.notifyAll(); }
        }).start();
        reply.findViewById(R.id.btnReply).performClick();
        returned.set(true);
        assertFalse("the tap waited for the login on the UI thread", blocked.get());

        waitFor(() -> dialogWith(R.id.txtPass) != null);
        Dialog login = dialogWith(R.id.txtPass);
        ((EditText) login.findViewById(R.id.txtName)).setText("demo");
        ((EditText) login.findViewById(R.id.txtPass)).setText("demo123");
        login.findViewById(R.id.btnOK).performClick();
        // After the login the reply goes through, closes the screen and becomes the lastreply of
        // the third post.
        waitFor(reply::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals("谢谢大家", Logic.getAllBlogs(new ArrayList<>()).getJSONArray("list").getJSONObject(2).getString("lastreply"));
    }

    @Test
    public void registerSendsTheSmsAndEndsTheWaitQuietly() {
        askLogin().findViewById(R.id.btnRegister).performClick();
        // Register sends its SMS and ends the wait with no tip; the progress dialog closes and the
        // sent toast shows.
        assertEquals("10000000000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        waitFor(LoginTest::progressEnded);
        assertEquals("注册申请已发送，请耐心等待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutForgetsTheLoginAndExitAsksOnIndexOnly() throws Exception {
        index = Robolectric.buildActivity(Index.class).setup().get();
        LinearLayout feed = index.findViewById(R.id.indexBlogs);
        waitFor(() -> feed.getChildCount() == 2);
        // The login is stored after the feed's calls, so none is still running. Menu item 1 logs
        // out, after which a call throws for lack of a stored login.
        storeLogin("demo", "demo123");
        assertTrue(Logic.chkLogin());
        shadowOf(index).clickMenuItem(1);
        try {
            AnnarAPI.api("user", "show");
            fail("login kept");
        } catch (AnnarAPIExceptionNoLogin expected) {
        }

        // Back on Index asks before exiting and finishes only on the positive button; on Alarm,
        // menu item 2 finishes at once.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", shadowOf(exit).getTitle().toString());
        assertFalse(index.isFinishing());
        click(exit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(index.isFinishing());

        Alarm alarm = Robolectric.buildActivity(Alarm.class).setup().get();
        shadowOf(alarm).clickMenuItem(2);
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void newerVersionOffersItsDownload() {
        // The stub reports a newer version, so Index shows an update dialog with 1.1, and OK opens
        // a VIEW intent to the stub's download path for that version.
        index = Robolectric.buildActivity(Index.class).setup().get();
        waitFor(() -> dialogWith(R.id.txtVer) != null);
        Dialog update = dialogWith(R.id.txtVer);
        assertEquals("1.1", text(update, R.id.txtVer));
        update.findViewById(R.id.btnOK).performClick();
        Intent view = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(stub.apiUrl().replace("/api/", "/download/annar-1.1.apk"), view.getDataString());
    }

    private static String text(Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }
}
