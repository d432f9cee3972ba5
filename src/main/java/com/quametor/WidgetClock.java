/*
 * Draws the clock at once whenever the system updates the widget and leaves the minute ticks to
 * WidgetClockReceiver's alarm, which it schedules on every update and cancels with the last
 * widget.
 */
package com.quametor;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.util.Calendar;

/**
 * The digital clock widget: draws the time at once and keeps WidgetClockReceiver's minute alarm
 * running while any widget exists.
 */
public class WidgetClock extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetClockReceiver.updateWidgets(context, Calendar.getInstance());
        WidgetClockReceiver.scheduleAlarm(context);
    }

    @Override
    public void onDisabled(Context context) {
        // onDisabled runs when the last instance is removed.
        WidgetClockReceiver.cancelAlarm(context);
    }
}
