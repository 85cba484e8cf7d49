/*
 * Checks the home page: the feed rows and their pictures loaded later, the icon grid and its
 * expand button, and how the icons change once a logged-in user has followed.
 */
package ks.app.Annar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ks.app.Annar.activity.Index;
import ks.app.Annar.activity.YolohoShare;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedTest extends AppTest {
    @Test
    public void homeFeedListsPostsWithPicturesAndIcons() {
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        LinearLayout blogs = index.findViewById(R.id.indexBlogs);
        // The feed arrives from a worker call, so the test waits for its two rows; the picture in
        // the second row loads later still.
        waitFor(() -> blogs.getChildCount() == 2);
        View first = blogs.getChildAt(0);
        assertEquals("久坐办公，记得活动颈部。", text(first, R.id.indexBlogItemContent));
        assertTrue(text(first, R.id.indexBlogItemDate).startsWith("2023-11-1"));
        ImageView img = blogs.getChildAt(1).findViewById(R.id.iconImage);
        waitFor(() -> img.getDrawable() != null);
        GridView icons = index.findViewById(R.id.indexIcons);
        assertEquals(6, icons.getCount());
        View expand = index.findViewById(R.id.indexExpandButton);
        assertEquals(View.VISIBLE, expand.getVisibility());
        // One row's height is read first, and an ACTION_UP on the expand button then doubles it to
        // two rows.
        int oneRow = icons.getLayoutParams().height;
        expand.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(2 * oneRow, icons.getLayoutParams().height);

        // The top row opens YolohoShare for post 2.
        first.performClick();
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(YolohoShare.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra("blogid", 0));
    }

    @Test
    public void followAndApplyIconsHideOnceDone() {
        // For this logged-in user the grid shows 5 icons. Tapping the last one sends user/focus,
        // and after reloadIndexData a new Index shows 4 and hides the expand button.
        Index index = indexLoggedIn("doctor", "doc123");
        GridView icons = index.findViewById(R.id.indexIcons);
        waitFor(() -> icons.getAdapter() != null);
        assertEquals(5, icons.getCount());
        icons.performItemClick(icons.getChildAt(4), 4, 4);
        waitFor(() -> stub.calls.contains("user/focus"));
        Index.reloadIndexData();
        index = Robolectric.buildActivity(Index.class).setup().get();
        GridView again = index.findViewById(R.id.indexIcons);
        waitFor(() -> again.getAdapter() != null && again.getCount() == 4);
        assertEquals(View.GONE, index.findViewById(R.id.indexExpandButton).getVisibility());
    }
}
