package ks.app.Annar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import ks.app.Annar.activity.Index;
import ks.app.Annar.activity.Massages;
import ks.app.Annar.activity.Replies;
import ks.app.Annar.activity.Reply;
import ks.app.Annar.activity.ReplyShare;
import ks.app.Annar.core.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class TabsTest extends AppTest {
    private Index index;

    @Test
    public void allPostsAreFilteredByTheTitleSpinnersAndOpenRepliesReplyAndShare() {
        index = indexLoggedIn("demo", "demo123");
        index.findViewById(R.id.tabAll).performClick();
        LinearLayout list = index.findViewById(R.id.listBlogs);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(View.VISIBLE, index.findViewById(R.id.topGold).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.topLabel).getVisibility());
        View withReply = list.getChildAt(1);
        assertEquals("最近总是失眠，求助！", text(withReply, R.id.listBlogsItemContent));
        assertEquals("李教练：睡前泡脚，再按神门穴。", text(withReply, R.id.listBlogsItemReplyContent));

        withReply.findViewById(R.id.listBlogsItemContent).performClick();
        Intent replies = shadowOf(index).getNextStartedActivity();
        assertEquals(Replies.class.getName(), replies.getComponent().getClassName());
        assertEquals(2L, replies.getLongExtra("blogid", 0));
        withReply.findViewById(R.id.listBlogsItemHelp).performClick();
        assertEquals(Reply.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        withReply.findViewById(R.id.listBlogsItemReplyShare).performClick();
        Intent share = shadowOf(index).getNextStartedActivity();
        assertEquals(ReplyShare.class.getName(), share.getComponent().getClassName());
        assertEquals(" //@李教练：睡前泡脚，再按神门穴。", share.getStringExtra("content"));

        ((Spinner) index.findViewById(R.id.topGold)).setSelection(1);
        waitFor(() -> list.getChildCount() == 2);
        ((Spinner) index.findViewById(R.id.topPart)).setSelection(10);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("跑步后小腿抽筋", text(list.getChildAt(0), R.id.listBlogsItemContent));
    }

    @Test
    public void myPostsKeepTheirOwnSpinnerPositions() {
        Robolectric.buildActivity(Index.class).create();
        storeLogin("lili", "lili123");
        ActivityController<Index> shown = Robolectric.buildActivity(Index.class).setup();
        index = shown.get();
        index.findViewById(R.id.tabAll).performClick();
        LinearLayout all = index.findViewById(R.id.listBlogs);
        waitFor(() -> all.getChildCount() == 3);
        ((Spinner) index.findViewById(R.id.topPart)).setSelection(3);
        waitFor(() -> all.getChildCount() == 1);

        index.findViewById(R.id.tabMy).performClick();
        LinearLayout mine = index.findViewById(R.id.listMyBlogs);
        waitFor(() -> mine.getChildCount() == 1);
        assertEquals(0, ((Spinner) index.findViewById(R.id.topPart)).getSelectedItemPosition());
        assertEquals("肩膀酸痛怎么办？", text(mine.getChildAt(0), R.id.listBlogsItemContent));
        assertEquals("王医生：试试按揉肩井穴，每次三分钟。", text(mine.getChildAt(0), R.id.listBlogsItemReplyContent));
        index.findViewById(R.id.tabAll).performClick();
        assertEquals(3, ((Spinner) index.findViewById(R.id.topPart)).getSelectedItemPosition());

        Intent search = new Intent().putExtra("keyword", "颈");
        Robolectric.buildActivity(Massages.class, search).setup().get().findViewById(R.id.tabAll).performClick();
        shown.pause().resume();
        index.findViewById(R.id.tabMy).performClick();
        shown.pause().resume();
        assertEquals("my", ReflectionHelpers.getStaticField(Main.class, "curTab"));
    }

    @Test
    public void profileShowsNameGoldAndHelperLevelAndTags() {
        index = indexLoggedIn("doctor", "doc123");
        index.findViewById(R.id.tabInfo).performClick();
        waitFor(() -> text(index, R.id.txtName).length() > 0);
        assertEquals("王医生", text(index, R.id.txtName));
        assertEquals("50", text(index, R.id.txtGold));
        assertEquals("中级热心人(120)", text(index, R.id.txtLevel));
        assertEquals("保健,疾病", text(index, R.id.txtTag));
        assertEquals(View.VISIBLE, index.findViewById(R.id.tagGroup).getVisibility());
        GridView icons = index.findViewById(R.id.infoIcons);
        assertEquals(2, icons.getCount());
        assertEquals(R.drawable.icon_helper, ((java.util.Map<?, ?>) icons.getItemAtPosition(1)).get("iconImage"));
    }

    @Test
    public void profileOfANonHelperOffersToApply() {
        index = indexLoggedIn("demo", "demo123");
        index.findViewById(R.id.tabInfo).performClick();
        waitFor(() -> text(index, R.id.txtName).length() > 0);
        assertEquals(View.INVISIBLE, index.findViewById(R.id.levelGroup).getVisibility());
        GridView icons = index.findViewById(R.id.infoIcons);
        assertEquals(R.drawable.icon_helper_apply, ((java.util.Map<?, ?>) icons.getItemAtPosition(1)).get("iconImage"));
    }
}
