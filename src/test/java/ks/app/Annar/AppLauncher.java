/*
 * Opens the launcher activity the manifest names, waits until the home feed has rows, then prints
 * the stub's address and every visible non-empty text in the window tree.
 */
package ks.app.Annar;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ks.app.Annar.activity.Index;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): the API stand-in on 127.0.0.1, then the manifest's launcher activity
 * under Robolectric, pointed at it; prints the texts on screen. Not part of the test run.
 */
public class AppLauncher extends AppTest {
    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ks.app.Annar");
        Index index = Robolectric.buildActivity(Index.class, launch).setup().get();
        LinearLayout blogs = index.findViewById(R.id.indexBlogs);
        // Waits on the main looper until the feed's worker calls have answered and filled at least
        // one row.
        waitFor(() -> blogs.getChildCount() > 0);
        System.out.println("API stand-in: " + System.getProperty("annar.api"));
        System.out.println("Opened " + launch.getComponent().getClassName() + ", on screen:");
        print(index.getWindow().getDecorView(), "  ");
    }

    /**
     * Depth-first walk in which a view that is not VISIBLE is skipped together with its whole
     * subtree, so hidden pages print nothing; every level uses the same indent.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
