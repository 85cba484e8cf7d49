package ks.app.Annar;

import static org.junit.Assert.*;

import android.widget.ListView;
import ks.app.Annar.activity.Alarm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void alarmOpens() {
        Alarm a = Robolectric.buildActivity(Alarm.class).setup().get();
        assertNotNull(a.findViewById(R.id.clocklist));
        assertEquals("闹钟列表", ((android.widget.TextView) a.findViewById(R.id.topLabel)).getText().toString());
    }
}
