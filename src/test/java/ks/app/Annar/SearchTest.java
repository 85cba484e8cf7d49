package ks.app.Annar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.Map;
import java.util.concurrent.Executors;

import ks.app.Annar.activity.AlarmCreate;
import ks.app.Annar.activity.Index;
import ks.app.Annar.activity.Massage;
import ks.app.Annar.activity.MassageShare;
import ks.app.Annar.activity.Massages;
import ks.app.Annar.activity.PartSelector;
import ks.app.Annar.activity.Write;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SearchTest extends AppTest {
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void keywordSearchListsCaresAndOpensTheirAcupoints() {
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        index.findViewById(R.id.searchButton).performClick();
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(index).getNextStartedActivity());
        EditText search = index.findViewById(R.id.searchText);
        search.setText("痛");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent found = shadowOf(index).getNextStartedActivity();
        assertEquals("痛", found.getStringExtra("keyword"));
        assertNull(shadowOf(index).getNextStartedActivity());

        Massages massages = Robolectric.buildActivity(Massages.class, found).setup().get();
        LinearLayout list = massages.findViewById(R.id.listMassages);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("头痛：头部胀痛、偏头痛", text(list.getChildAt(0), R.id.listMassagesItemContent));
        list.getChildAt(0).performClick();
        Intent open = shadowOf(massages).getNextStartedActivity();
        assertEquals(1L, open.getLongExtra("massageid", 0));

        Massage massage = Robolectric.buildActivity(Massage.class, open).setup().get();
        LinearLayout points = massage.findViewById(R.id.listMassage);
        waitFor(() -> points.getChildCount() == 2);
        assertEquals("头痛", text(massage, R.id.listMassageTitleLabel));
        assertEquals("太阳", text(points.getChildAt(1), R.id.listMassageItemName));
        ImageView img = points.getChildAt(0).findViewById(R.id.listMassageItemImage);
        waitFor(() -> img.getDrawable() != null);

        points.getChildAt(0).findViewById(R.id.btnAlarm).performClick();
        Intent alarm = shadowOf(massage).getNextStartedActivity();
        assertEquals(AlarmCreate.class.getName(), alarm.getComponent().getClassName());
        assertEquals("头痛", alarm.getStringExtra("clocktitle"));
        assertEquals("1", alarm.getStringExtra("searchId"));
        points.getChildAt(0).findViewById(R.id.btnHelp).performClick();
        Intent write = shadowOf(massage).getNextStartedActivity();
        assertEquals(Write.class.getName(), write.getComponent().getClassName());
        assertEquals(1100L, write.getLongExtra("part", 0));
        assertEquals("头", write.getStringExtra("partname"));
        points.getChildAt(1).findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(massage).getNextStartedActivity();
        assertEquals(1L, share.getLongExtra("care", 0));
        assertEquals("身体不适？教你一招！“头痛”可以通过按摩下列穴位缓解：合谷，太阳。", share.getStringExtra("content"));
    }

    @Test
    public void searchIconInMassagesRefusesAnEmptyKeywordAndSearchesAgain() {
        Massages plain = Robolectric.buildActivity(Massages.class, new Intent()).setup().get();
        assertEquals("关键词不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(plain.isFinishing());
        Intent i = new Intent().putExtra("keyword", "颈");
        Massages massages = Robolectric.buildActivity(Massages.class, i).setup().get();
        LinearLayout list = massages.findViewById(R.id.listMassages);
        waitFor(() -> list.getChildCount() == 1);
        ((FrameLayout) ((LinearLayout) massages.findViewById(R.id.topTitleRight)).getChildAt(0)).getChildAt(0).performClick();
        Dialog dialog = dialogWith(R.id.keyword);
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.keyword)).setText("失眠");
        dialog.findViewById(R.id.btnOK).performClick();
        waitFor(() -> text(list.getChildAt(0), R.id.listMassagesItemContent).startsWith("失眠"));
    }

    @Test
    public void bodyPartPressedShowsItsNameAndReleaseSearchesIt() {
        PartSelector parts = Robolectric.buildActivity(PartSelector.class).setup().get();
        View head = parts.findViewById(R.id.man1);
        touch(head, MotionEvent.ACTION_DOWN);
        assertEquals("头", text(parts, R.id.manvalue));
        touch(head, MotionEvent.ACTION_UP);
        Intent found = shadowOf(parts).getNextStartedActivity();
        assertEquals(1100, found.getIntExtra("part", 0));

        ViewFlipper pages = parts.findViewById(R.id.pageContent);
        touch(parts.findViewById(R.id.man19), MotionEvent.ACTION_UP);
        assertEquals(1, pages.getDisplayedChild());
        View waist = parts.findViewById(R.id.manback7);
        touch(waist, MotionEvent.ACTION_DOWN);
        assertEquals("腰腹", text(parts, R.id.manbackvalue));
        touch(waist, MotionEvent.ACTION_UP);
        assertEquals(500, shadowOf(parts).getNextStartedActivity().getIntExtra("part", 0));
        touch(parts.findViewById(R.id.manback19), MotionEvent.ACTION_UP);
        assertEquals(0, pages.getDisplayedChild());

        Massages massages = Robolectric.buildActivity(Massages.class, found).setup().get();
        LinearLayout list = massages.findViewById(R.id.listMassages);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("头部位搜索结果", text(massages, R.id.listMassagesTitleLabel));
    }

    @Test
    public void massageShareMentionsTappedUsers() {
        Robolectric.buildActivity(Index.class).create();
        storeLogin("demo", "demo123");
        Intent i = new Intent().putExtra("care", 1L).putExtra("content", "合谷穴很有效");
        MassageShare share = Robolectric.buildActivity(MassageShare.class, i).setup().get();
        LinearLayout users = share.findViewById(R.id.listMassageshare);
        waitFor(() -> users.getChildCount() == 1);
        assertEquals("李教练：合谷穴按了头痛好多了", text(users.getChildAt(0), R.id.listMassagesItemContent));
        users.getChildAt(0).performClick();
        share.findViewById(R.id.btnShare).performClick();
        waitFor(share::isFinishing);
        assertEquals("massage/share 10001 1 合谷穴很有效 @李教练", stub.records.get(0));
    }

    @Test
    public void tappedThumbnailShowsTheLargerPicture() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        int pools = Integer.parseInt(Executors.defaultThreadFactory().newThread(null).getName().split("-")[1]);
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        LinearLayout blogs = index.findViewById(R.id.indexBlogs);
        waitFor(() -> blogs.getChildCount() == 2);
        ImageView img = blogs.getChildAt(1).findViewById(R.id.iconImage);
        waitFor(() -> img.hasOnClickListeners());
        img.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.custom) != null
                && ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0) instanceof ImageView);
        ImageView big = (ImageView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        assertNotNull(big.getDrawable());
        waitFor(() -> newestPool() <= pools);

        synchronized (stub) {
            ReflectionHelpers.<Map<String, byte[]>>getField(stub, "uploads").put("/img/home/hegu-big.png", new byte[] {1, 2, 3});
        }
        ShadowDialog.getLatestDialog().dismiss();
        img.performClick();
        waitFor(() -> "数据读取出错".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The highest N among live threads named pool-N-thread-M, as Executors numbers its pools. */
    private static int newestPool() {
        int newest = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && t.getName().matches("pool-\\d+-thread-\\d+")) newest = Math.max(newest, Integer.parseInt(t.getName().split("-")[1]));
        return newest;
    }
}
