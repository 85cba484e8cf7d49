/*
 * Robolectric tests that drive the reminder screens as a user would: AlarmCreate saves reminders
 * and opens the Alarm list, and AlarmEdit changes a reminder or fails on one that is gone.
 * AlarmService's per-minute broadcast leads to AlarmAlert ringing and vibrating, then on to
 * Massage. The create and row helpers let each step build on the reminders stored by the step
 * before it.
 */
package ks.app.Annar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.Calendar;

import ks.app.Annar.activity.Alarm;
import ks.app.Annar.activity.AlarmAlert;
import ks.app.Annar.activity.AlarmCreate;
import ks.app.Annar.activity.AlarmEdit;
import ks.app.Annar.activity.Massage;
import ks.app.Annar.activity.Test;
import ks.app.Annar.service.AlarmService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class AlarmTest extends AppTest {
    /**
     * AlarmCreate keeps the ring and shake choice in static fields that carry over from one screen
     * to the next, so both are switched back on before every test.
     */
    @Before
    public void ringAndShakeOn() {
        ReflectionHelpers.setStaticField(AlarmCreate.class, "ring", "1");
        ReflectionHelpers.setStaticField(AlarmCreate.class, "shake", "1");
    }

    /** Adds a reminder through AlarmCreate as a user does, and returns the Alarm list it opens. */
    private static Intent create(String title, String searchId, int hour, int minute) {
        Intent i = new Intent().putExtra("clocktitle", title).putExtra("searchId", searchId);
        AlarmCreate create = Robolectric.buildActivity(AlarmCreate.class, i).setup().get();
        TimePicker picker = create.findViewById(R.id.timepicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        // Saving hands back the intent for the Alarm list; when the save is refused, as for a
        // duplicate time, no activity starts and this returns null.
        create.findViewById(R.id.clocksure).performClick();
        return shadowOf(create).getNextStartedActivity();
    }

    /**
     * Asks the adapter for a fresh view of the row rather than a laid-out child, so it works
     * before any layout pass and each call sees the current data.
     */
    private static View row(Alarm alarm, int position) {
        ListView list = alarm.findViewById(R.id.clocklist);
        return list.getAdapter().getView(position, null, list);
    }

    @org.junit.Test
    public void clocksAreCreatedEditedAndDeleted() {
        // The same group at the same 07:05 is saved twice: the first is stored, and the second is
        // refused with the time-exists toast and opens nothing. A second group at 22:30 follows.
        Intent listed = create("头痛", "1", 7, 5);
        assertEquals("闹钟设置成功", ShadowToast.getTextOfLatestToast());
        assertNull(create("头痛", "1", 7, 5));
        assertEquals("闹钟时间已经存在", ShadowToast.getTextOfLatestToast());
        create("失眠", "3", 22, 30);

        // Here row 0 is the group created first, showing its first reminder; with only one
        // reminder, the second slot rela2 stays hidden.
        Alarm alarm = Robolectric.buildActivity(Alarm.class, listed).setup().get();
        View first = row(alarm, 0);
        assertEquals("\"头痛\"的按摩闹钟", text(first, R.id.clockname));
        assertEquals("07:05", text(first, R.id.remindTime1));
        assertEquals("铃声/震动", text(first, R.id.shake1));
        assertEquals(View.GONE, first.findViewById(R.id.rela2).getVisibility());

        assertEquals("\"失眠\"的按摩闹钟", text(row(alarm, 1), R.id.clockname));
        // The add button reopens AlarmCreate for the same group, carrying its title.
        first.findViewById(R.id.addclock).performClick();
        assertEquals("头痛", shadowOf(alarm).getNextStartedActivity().getStringExtra("clocktitle"));

        // Tapping the reminder opens AlarmEdit preloaded with its hour. Moving it to 8 and turning
        // the ring off leaves only vibration, which a new Alarm list shows as 08:05 and 震动.
        first.findViewById(R.id.rela1).performClick();
        AlarmEdit edit = Robolectric.buildActivity(AlarmEdit.class, shadowOf(alarm).getNextStartedActivity()).setup().get();
        assertEquals(7, (int) ((TimePicker) edit.findViewById(R.id.timepicker)).getCurrentHour());
        ((TimePicker) edit.findViewById(R.id.timepicker)).setCurrentHour(8);
        edit.findViewById(R.id.relaring).performClick();
        edit.findViewById(R.id.clocksure).performClick();
        assertEquals("闹钟时间修改成功", ShadowToast.getTextOfLatestToast());
        alarm = Robolectric.buildActivity(Alarm.class).setup().get();
        assertEquals("08:05", text(row(alarm, 0), R.id.remindTime1));
        assertEquals("震动", text(row(alarm, 0), R.id.shake1));

        // Deleting the group's only reminder removes the whole row, so the second group moves up
        // to position 0.
        row(alarm, 0).findViewById(R.id.delete1).performClick();
        assertEquals(1, ((ListView) alarm.findViewById(R.id.clocklist)).getAdapter().getCount());
        assertEquals("\"失眠\"的按摩闹钟", text(row(alarm, 0), R.id.clockname));

        // Editing a reminder id that is no longer stored ends with the failure toast.
        Intent gone = new Intent().putExtra("clocktitle", "头痛").putExtra("infoId", "1");
        edit = Robolectric.buildActivity(AlarmEdit.class, gone).setup().get();
        edit.findViewById(R.id.clocksure).performClick();
        assertEquals("闹钟修改失败", ShadowToast.getTextOfLatestToast());
    }

    @org.junit.Test
    public void createShowsTheCarriedOverChoiceAndRefusesRingAndShakeBothOff() {
        // The first screen turns shake off and saves, which it still may because ring is on. A
        // later AlarmCreate starts with that choice, ring showing clock_check1 and shake showing
        // clock_check.
        AlarmCreate first = Robolectric.buildActivity(AlarmCreate.class, new Intent().putExtra("clocktitle", "头痛")).setup().get();
        first.findViewById(R.id.relashake).performClick();
        first.findViewById(R.id.clocksure).performClick();
        assertNotNull(shadowOf(first).getNextStartedActivity());
        AlarmCreate create = Robolectric.buildActivity(AlarmCreate.class, new Intent().putExtra("clocktitle", "失眠")).setup().get();
        assertEquals(R.drawable.clock_check1, shadowOf(((ImageView) create.findViewById(R.id.ringcheck)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.clock_check, shadowOf(((ImageView) create.findViewById(R.id.shakecheck)).getDrawable()).getCreatedFromResId());
        // Turning ring off as well leaves neither, so saving is refused with a toast and no
        // activity starts.
        create.findViewById(R.id.ringcheck).performClick();
        create.findViewById(R.id.clocksure).performClick();
        assertEquals("请选择铃声或震动", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @org.junit.Test
    public void serviceRunsTheReceiverEveryMinuteWhichRingsAndVibratesAtAStoredTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Creating the service schedules the repeating alarm with a 60000 ms interval.
        Robolectric.buildService(AlarmService.class).create();
        assertNotNull(AlarmService.getService());
        ShadowAlarmManager.ScheduledAlarm every = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(60000, every.getIntervalMs());

        // A reminder is stored for the current hour and minute. Past second 55 the test first
        // waits 6 s, so the minute cannot roll over before the broadcast is sent.
        if (Calendar.getInstance().get(Calendar.SECOND) > 55) Thread.sleep(6000);
        Calendar now = Calendar.getInstance();
        create("头痛", "1", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // The broadcast is sent by hand and the main looper idled, so AlarmReceiver runs now,
        // matches the minute and starts AlarmAlert with the group's searchId.
        every.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmAlert.class.getName(), alert.getComponent().getClassName());
        assertEquals("1", alert.getStringExtra("searchId"));

        // Registers a 300 ms media entry for the raw ring resource so the shadow player can
        // prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://ks.app.Annar/" + R.raw.ring), new ShadowMediaPlayer.MediaInfo(300, 0));
        AlarmAlert ringing = Robolectric.buildActivity(AlarmAlert.class, alert).setup().get();
        assertEquals("按摩提醒", text(ringing, R.id.topLabel));
        MediaPlayer player = ReflectionHelpers.getField(ringing, "mp");
        assertTrue(player.isPlaying());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        // The positive button stops the sound and the vibration and opens Massage with massageid
        // 1, matching searchId 1.
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        Intent massage = shadowOf(ringing).getNextStartedActivity();
        assertEquals(Massage.class.getName(), massage.getComponent().getClassName());
        assertEquals(1L, massage.getLongExtra("massageid", 0));

        // Two alerts ring at once. Backing out of the first finishes it and stops only its player,
        // while the second keeps playing; the second's negative button then stops its player and
        // the vibrator.
        AlarmAlert first = Robolectric.buildActivity(AlarmAlert.class, alert).setup().get();
        AlertDialog firstDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AlarmAlert second = Robolectric.buildActivity(AlarmAlert.class, alert).setup().get();
        MediaPlayer firstPlayer = ReflectionHelpers.getField(first, "mp");
        MediaPlayer secondPlayer = ReflectionHelpers.getField(second, "mp");
        firstDialog.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(firstPlayer).getState());
        assertTrue(secondPlayer.isPlaying());
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(secondPlayer).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /**
     * The Test screen inflates the home layout, with its search box and icon grid.
     */
    @org.junit.Test
    public void testScreenShowsTheIndexLayout() {
        Test test = Robolectric.buildActivity(Test.class).setup().get();
        assertNotNull(test.findViewById(R.id.searchText));
        assertNotNull(test.findViewById(R.id.indexIcons));
    }
}
