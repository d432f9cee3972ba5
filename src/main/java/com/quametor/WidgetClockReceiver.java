/*
 * Keeps digital-clock home widgets current with a one-shot alarm that reschedules itself. Each
 * broadcast received writes the current HH:mm into every WidgetClock instance, then schedules the
 * next alarm for the start of the following minute. scheduleAlarm first cancels any matching
 * pending alarm, so only one stays queued. Each alarm is set by the previous broadcast, so if one
 * is cancelled or lost, the chain stops until scheduleAlarm is called again.
 */
package com.quametor;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.oomglive.zen.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WidgetClockReceiver extends BroadcastReceiver {
	
    /**
     * Uses the 24-hour clock in the default time zone, so half past nine at night shows "21:30".
     */
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    
    /**
     * Scheduling and cancelling build their PendingIntent from this same action, request code 1
     * and FLAG_ONE_SHOT, so they match one another.
     */
    public static final Intent TIMER_INTENT = new Intent("com.quametor.ACTION_TIMER");
     
    /**
     * Called only after scheduleAlarm's KitKat check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setExactAlarm(AlarmManager am,int type,long timeInMillis,PendingIntent operation)
    {
		am.setExact(type, timeInMillis, operation);
    }
 
    public static void cancelAlarm(Context context) {        
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, and in that case
        // there is nothing to cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1,
                TIMER_INTENT, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
        if (pendingIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            // Cancelling the PendingIntent itself as well stops a later FLAG_NO_CREATE lookup from
            // finding the old one.
            pendingIntent.cancel();
        }
    }
     
    public static void updateWidgets(Context context, Calendar cal) {
         
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        if (wm != null) {
            ComponentName provider = new ComponentName(context, WidgetClock.class);
            // With no widgets placed, the id array is empty and nothing is updated.
            for (int widgetId : wm.getAppWidgetIds(provider)) {
                 
                // A new RemoteViews for each widget carries only the time text for that update.
                RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.digitalclock);
                 
                remoteView.setTextViewText(R.id.Time, TIME_FORMAT.format(cal.getTime()));
                 
                wm.updateAppWidget(widgetId, remoteView);
            }
        }
    }
     
    public static void scheduleAlarm(Context context) {
    	
             Calendar calendar = Calendar.getInstance();
             // Rounds up to the next whole minute, so 10:42:37.500 becomes 10:43:00.000 and the
             // next tick lands on the minute boundary.
             calendar.set(Calendar.SECOND, 0);
             calendar.set(Calendar.MILLISECOND, 0);
             calendar.add(Calendar.MINUTE, 1);

             AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
             cancelAlarm(context);
             PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, TIMER_INTENT, PendingIntent.FLAG_ONE_SHOT);
             // From KitKat on, plain set may be deferred and batched by the system, so setExact
             // keeps the minute boundary. RTC does not wake a sleeping device; the alarm is
             // delivered once it wakes.
             if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
             {
                 setExactAlarm(am,AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
             }
             else
             {
            	 am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
             }
    }
     
    @Override
    public void onReceive(Context context, Intent intent) {
        // Updates the widgets with the time at receipt, then queues the next minute.
        updateWidgets(context, Calendar.getInstance());
        scheduleAlarm(context);
    }
}
