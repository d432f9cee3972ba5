/*
 * Checks the clock app widget under Robolectric's shadow widget and alarm managers. The widget
 * must show the current time formatted with WidgetClockReceiver.TIME_FORMAT and schedule an alarm
 * carrying the ACTION_TIMER intent for the start of the next minute. When that alarm fires, the
 * widget must redraw and schedule the following minute. When the provider receives the disabled
 * broadcast, the alarm must be cancelled.
 */
package com.quametor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.oomglive.zen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetClockTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    private String shownTime(int widgetId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.Time)).getText().toString();
    }

    /**
     * Start of the next whole minute: at 10:15:42.500 the seconds and milliseconds clear to
     * 10:15:00.000, and adding a minute gives 10:16:00.000.
     */
    private static long nextMinute() {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.MINUTE, 1);
        return next.getTimeInMillis();
    }

    @Test
    public void showsTheTimeAndTicksEveryMinuteUntilRemoved() throws Exception {
        int widgetId = widgets.createWidget(WidgetClock.class, R.layout.digitalclock);
        // Creating the widget alone must render the time and set the first alarm.
        assertEquals(WidgetClockReceiver.TIME_FORMAT.format(Calendar.getInstance().getTime()), shownTime(widgetId));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(nextMinute(), alarm.triggerAtTime);
        assertEquals("com.quametor.ACTION_TIMER", shadowOf(alarm.operation).getSavedIntent().getAction());

        // The clock moves a minute before the alarm fires, so the redrawn time and the next alarm
        // both refer to the new minute.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WidgetClockReceiver.TIME_FORMAT.format(Calendar.getInstance().getTime()), shownTime(widgetId));
        assertEquals(nextMinute(), alarms.peekNextScheduledAlarm().triggerAtTime);

        // The disabled broadcast goes straight to the provider, and afterwards no alarm may remain
        // scheduled.
        new WidgetClock().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
