/*
 * Tests posting features as a logged-in user: the replies list with follow, share and answer on a
 * row, responding to a home post, applying as a helper and picking tags, and the emoticon picker
 * with the length counter. Results are checked on screen and in the stub's calls and records,
 * which list each write with its fields.
 */
package ks.app.Annar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ks.app.Annar.activity.HelperTags;
import ks.app.Annar.activity.Index;
import ks.app.Annar.activity.Replies;
import ks.app.Annar.activity.Reply;
import ks.app.Annar.activity.ReplyShare;
import ks.app.Annar.activity.YolohoShare;
import ks.app.Annar.logic.Logic;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RepliesTest extends AppTest {
    private Index index;

    /**
     * Index is built first and the login stored after, since storeLogin waits for the calls Index
     * starts.
     */
    @Before
    public void loggedIn() {
        index = Robolectric.buildActivity(Index.class).setup().get();
        storeLogin("demo", "demo123");
    }

    @Test
    public void repliesListFollowReplyAndShareARow() throws Exception {
        // The replies load from a worker call, so the test waits for the row.
        Replies replies = Robolectric.buildActivity(Replies.class, new Intent().putExtra("blogid", 1L)).setup().get();
        LinearLayout list = replies.findViewById(R.id.listReplies);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("王医生", text(row, R.id.listRepliesItemNick));
        assertEquals("试试按揉肩井穴，每次三分钟。", text(row, R.id.listRepliesItemContent));

        // Follow goes to user/focus, and the button text changes to 已关注 once it answers.
        row.findViewById(R.id.listRepliesItemFocus).performClick();
        waitFor(() -> "已关注".equals(text(row, R.id.listRepliesItemFocus)));
        assertTrue(stub.calls.contains("user/focus"));

        // Share prefills the repost text as a space, //@, the nick, a full-width colon and the
        // reply. The stub records the method, user 10001, post 1 and that text, whose leading
        // space gives two spaces in a row.
        row.findViewById(R.id.listRepliesItemShare).performClick();
        Intent share = shadowOf(replies).getNextStartedActivity();
        assertEquals(" //@王医生：试试按揉肩井穴，每次三分钟。", share.getStringExtra("content"));
        ReplyShare sharing = Robolectric.buildActivity(ReplyShare.class, share).setup().get();
        sharing.findViewById(R.id.btnShare).performClick();
        waitFor(sharing::isFinishing);
        assertEquals("blog/sharereply 10001 1  //@王医生：试试按揉肩井穴，每次三分钟。", stub.records.get(0));

        // Tapping the row answers that reply, with commentid 1 and the content prefilled with 回复@
        // and the nick.
        row.performClick();
        Intent answer = shadowOf(replies).getNextStartedActivity();
        assertEquals(1L, answer.getLongExtra("commentid", 0));
        Reply reply = Robolectric.buildActivity(Reply.class, answer).setup().get();
        EditText content = reply.findViewById(R.id.txtContent);
        assertEquals("回复@王医生：", content.getText().toString());
        // Empty content is refused with a toast and nothing is sent.
        content.setText("");
        reply.findViewById(R.id.btnReply).performClick();
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        content.setText("回复@王医生：谢谢！");
        // The sent reply becomes the third post's lastreply, with lastposter 10001, the logged-in
        // user.
        reply.findViewById(R.id.btnReply).performClick();
        waitFor(reply::isFinishing);
        org.json.JSONObject post = Logic.getAllBlogs(new java.util.ArrayList<>()).getJSONArray("list").getJSONObject(2);
        assertEquals("回复@王医生：谢谢！", post.getString("lastreply"));
        assertEquals(10001, post.getLong("lastposter"));

        // The help button opens Reply with nothing prefilled.
        replies.findViewById(R.id.btnHelp).performClick();
        Reply help = Robolectric.buildActivity(Reply.class, shadowOf(replies).getNextStartedActivity()).setup().get();
        assertEquals("", ((EditText) help.findViewById(R.id.txtContent)).getText().toString());
    }

    @Test
    public void respondingToAHomePostSendsTheActionBitsOrShowsTheRefusal() {
        YolohoShare share = Robolectric.buildActivity(YolohoShare.class, new Intent().putExtra("blogid", 2L)).setup().get();
        // Empty content is refused; with text entered and both repost and reply checked, the
        // record carries 3 after the post id.
        share.findViewById(R.id.btnShare).performClick();
        assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) share.findViewById(R.id.txtContent)).setText("说得好");
        ((CheckBox) share.findViewById(R.id.chkRepost)).setChecked(true);
        ((CheckBox) share.findViewById(R.id.chkReply)).setChecked(true);
        share.findViewById(R.id.btnShare).performClick();
        waitFor(share::isFinishing);
        assertEquals("blog/yolohoshare 10001 2 3 说得好", stub.records.get(0));

        // Post 99 is unknown to the stub, whose refusal shows as a toast while the screen stays
        // open.
        YolohoShare unknown = Robolectric.buildActivity(YolohoShare.class, new Intent().putExtra("blogid", 99L)).setup().get();
        ((EditText) unknown.findViewById(R.id.txtContent)).setText("说得好");
        unknown.findViewById(R.id.btnShare).performClick();
        waitFor(() -> "没有这条动态".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void applyingMakesAHelperWhosePickedTagsShowInTheProfile() {
        index.findViewById(R.id.tabInfo).performClick();
        GridView icons = index.findViewById(R.id.infoIcons);
        waitFor(() -> icons.getAdapter() != null);
        // Icon 1 on the info tab asks for confirmation; after the positive button a worker call
        // runs and HelperTags opens.
        icons.performItemClick(null, 1, 1);
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
        Intent tags = shadowOf(index).getNextStartedActivity();
        assertEquals(HelperTags.class.getName(), tags.getComponent().getClassName());

        HelperTags helperTags = Robolectric.buildActivity(HelperTags.class, tags).setup().get();
        // Saving with no tag picked is refused.
        helperTags.findViewById(R.id.button).performClick();
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        ListView list = helperTags.findViewById(R.id.listview);
        // After taps on rows 0, 1, 2, 3 and 1 again, only rows 0 and 2 stay checked, and saving
        // them closes the screen.
        for (int i : new int[] {0, 1, 2, 3, 1})
            list.performItemClick(list.getChildAt(i), i, i);
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(i == 0 || i == 2, ((CheckedTextView) list.getChildAt(i)).isChecked());
        helperTags.findViewById(R.id.button).performClick();
        assertTrue(helperTags.isFinishing());

        // A new Index's info tab shows the saved tags joined by a comma and the starting level
        // with its count of 0.
        Index again = Robolectric.buildActivity(Index.class).setup().get();
        again.findViewById(R.id.tabInfo).performClick();
        waitFor(() -> text(again, R.id.txtTag).length() > 0);
        assertEquals("饮食,疾病", text(again, R.id.txtTag));
        assertEquals("初级热心人(0)", text(again, R.id.txtLevel));
    }

    @Test
    public void emoticonGoesInAtTheCursorAndTheCounterWeighsCjkAndUrls() {
        Reply reply = Robolectric.buildActivity(Reply.class, new Intent().putExtra("blogid", 1L)).setup().get();
        EditText content = reply.findViewById(R.id.txtContent);
        // The face goes in at the cursor, after 你; the grid has 32 faces, and position 2 inserts
        // [哈哈].
        content.setText("你好");
        content.setSelection(1);
        reply.findViewById(R.id.btnEmotion).performClick();
        GridView faces = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        assertEquals(32, faces.getCount());
        faces.performItemClick(null, 2, 2);
        assertEquals("你[哈哈]好", content.getText().toString());
        // The counter starts from 140: the six-character text counts as 5, leaving 135. The line
        // with a URL leaves 128, and 141 CJK characters show as over by 1.
        TextView remain = reply.findViewById(R.id.remain);
        assertEquals("还可输入 135 字", remain.getText().toString());
        content.setText("看 http://example.com/a/very/long/path/that/is/long");
        assertEquals("还可输入 128 字", remain.getText().toString());
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 141; i++) tooLong.append('字');
        content.setText(tooLong);
        assertEquals("超出 1 字", remain.getText().toString());
    }
}
