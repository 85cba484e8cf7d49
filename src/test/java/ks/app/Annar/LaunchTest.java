/*
 * Starts the app as a launcher would and checks the first screen: the home title, four visible
 * tabs over a four-page flipper on its first page, and the AlarmService start request. It then
 * checks the feed and the icon grid once the worker calls answer.
 */
package ks.app.Annar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import ks.app.Annar.activity.Index;
import ks.app.Annar.service.AlarmService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {
    @Test
    public void launcherOpensIndexWithTitleTabsFeedAndAlarmService() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ks.app.Annar");
        Index index = Robolectric.buildActivity(Index.class, launch).setup().get();

        assertEquals("首页", text(index, R.id.topLabel));
        for (int tab : new int[] {R.id.tabIndex, R.id.tabAll, R.id.tabMy, R.id.tabInfo})
            assertEquals(View.VISIBLE, index.findViewById(tab).getVisibility());
        ViewFlipper pages = index.findViewById(R.id.pageContent);
        assertEquals(4, pages.getChildCount());
        assertEquals(0, pages.getDisplayedChild());
        // Index asks for AlarmService at start, and the shadow records the request.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());

        LinearLayout blogs = index.findViewById(R.id.indexBlogs);
        waitFor(() -> blogs.getChildCount() == 2);
        GridView icons = index.findViewById(R.id.indexIcons);
        assertEquals(6, icons.getCount());
    }
}
