package ks.app.Annar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import ks.app.Annar.activity.Index;
import ks.app.Annar.activity.Write;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WriteTest extends AppTest {
    /** The gallery's answer: a content Uri whose query gives the picture's path in its _data column. */
    public static class Gallery extends ContentProvider {
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_display_name", "_data"});
            c.addRow(new Object[] {1, "g.jpg", path});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's media store, which scans the camera's output file into a content Uri. */
    public static class Media extends Gallery {
        static String scanned;
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            scanned = arg;
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
    }

    private static void jpeg(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Write openWrite(String userid, String passwd) {
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        storeLogin(userid, passwd);
        index.findViewById(R.id.btnTitleWrite).performClick();
        Dialog ask = dialogWith(R.id.careDesc);
        ask.findViewById(R.id.btnOK).performClick();
        assertEquals("请选择部位", ShadowToast.getTextOfLatestToast());
        ((Spinner) ask.findViewById(R.id.selectPart)).setSelection(3);
        waitFor(() -> ((Spinner) ask.findViewById(R.id.selectPart)).getSelectedItemPosition() == 3);
        ask.findViewById(R.id.btnOK).performClick();
        assertEquals("请输入症状描述", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.careDesc)).setText("肩膀酸");
        ask.findViewById(R.id.btnOK).performClick();
        assertFalse(ask.isShowing());
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(900L, intent.getLongExtra("part", 0));
        return Robolectric.buildActivity(Write.class, intent).setup().get();
    }

    @Test
    public void helpIsPostedWithRewardMentionsAndCameraPicture() throws Exception {
        Write write = openWrite("demo", "demo123");
        EditText content = write.findViewById(R.id.txtContent);
        assertEquals("江湖告急，高手何在？“肩臂”出现不适症状“肩膀酸”，请问有何妙招？", content.getText().toString());
        Spinner gold = write.findViewById(R.id.btnGold);
        waitFor(() -> gold.getVisibility() == View.VISIBLE);
        assertEquals(11, gold.getCount());
        LinearLayout helpers = write.findViewById(R.id.listMassageshare);
        waitFor(() -> helpers.getChildCount() == 2);
        assertEquals("还可输入 57 字", ((TextView) write.findViewById(R.id.remain)).getText().toString());

        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        write.findViewById(R.id.btnImage).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent camera = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        jpeg(new File(Media.scanned));
        shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, write.findViewById(R.id.myimage).getVisibility());

        gold.setSelection(3);
        waitFor(() -> gold.getSelectedItemPosition() == 3);
        write.findViewById(R.id.btnWrite).performClick();
        waitFor(write::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());

        Index index = Robolectric.buildActivity(Index.class).setup().get();
        index.findViewById(R.id.tabMy).performClick();
        LinearLayout mine = index.findViewById(R.id.listMyBlogs);
        waitFor(() -> mine.getChildCount() == 2);
        assertEquals("江湖告急，高手何在？“肩臂”出现不适症状“肩膀酸”，请问有何妙招？真诚请求以下各位的帮助： @王医生 @李教练",
                ((TextView) mine.getChildAt(0).findViewById(R.id.listBlogsItemContent)).getText().toString());
        ImageView thumb = mine.getChildAt(0).findViewById(R.id.listBlogsItemImage);
        waitFor(() -> thumb.getDrawable() != null);
        index.findViewById(R.id.tabInfo).performClick();
        waitFor(() -> "17".equals(((TextView) index.findViewById(R.id.txtGold)).getText().toString()));
    }

    @Test
    public void galleryPictureAndARefusedRewardShowTheServersWord() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Write write = openWrite("lili", "lili123");
        File pic = new File(write.getCacheDir(), "g.jpg");
        jpeg(pic);
        Gallery.path = pic.getPath();
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        write.findViewById(R.id.btnImage).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        Intent gallery = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(write).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        assertEquals(View.VISIBLE, write.findViewById(R.id.myimage).getVisibility());
        Gallery.path = new File(write.getCacheDir(), "none.jpg").getPath();
        shadowOf(write).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/2")));
        assertEquals(View.GONE, write.findViewById(R.id.myimage).getVisibility());
        Gallery.path = pic.getPath();
        shadowOf(write).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        assertEquals(View.VISIBLE, write.findViewById(R.id.myimage).getVisibility());

        Write again = openWrite("lili", "lili123");
        for (Write w : new Write[] {write, again}) {
            Spinner gold = w.findViewById(R.id.btnGold);
            waitFor(() -> gold.getCount() == 6);
            gold.setSelection(5);
            waitFor(() -> gold.getSelectedItemPosition() == 5);
        }
        write.findViewById(R.id.btnWrite).performClick();
        waitFor(write::isFinishing);
        again.findViewById(R.id.btnWrite).performClick();
        waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        ((EditText) again.findViewById(R.id.txtContent)).setText("");
        again.findViewById(R.id.btnWrite).performClick();
        assertEquals("求助内容不能为空", ShadowToast.getTextOfLatestToast());
    }
}
