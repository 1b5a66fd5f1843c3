/*
 * Shows a countdown, or an upward count in tenths of a second, in a TextView. The time is kept as
 * the hour, minute, second and millisecond fields of a Calendar set to midnight plus the duration.
 * setDuration or reset must run before any tick, since ticks read that calendar. A Handler on the
 * looper of the thread that built the view drives both modes with messages that queue their own
 * next run; start, pause and the stop methods only add or remove those queued messages.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class StatusBarTimer extends TextView {

	private int hours;
	private int minutes;
	private int seconds;
	private int elapsedMillis;
	private Calendar calendar;
	private OnTimeUpListener onTimeUpListener;

	private final int secondTickMessage = 1;
	private final int tenthTickMessage = 2;
	private Handler handler = new Handler() {
		@Override
		public final void dispatchMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			// Reschedules before checking for zero so the tick repeats each second; at zero the
			// removeMessages call below cancels this just-queued message, which halts the
			// countdown.
			case secondTickMessage:
				sendEmptyMessageDelayed(secondTickMessage, 1000L);

				// countdown has reached 0:00:00 (Calendar.HOUR_OF_DAY, MINUTE, SECOND)
				if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0
						&& calendar.get(Calendar.SECOND) == 0) {
					AlertHelper.alert();

					if (onTimeUpListener != null) {
						onTimeUpListener.onTimeUp();
					}

					handler.removeMessages(secondTickMessage);

					if (StatusBarService.autoStart)
						Toast.makeText(getContext(), "Time Up", Toast.LENGTH_LONG)
								.show();
				} else {
					// Steps one second down, letting Calendar borrow from the higher fields, e.g.
					// 1:00:00 becomes 0:59:59.
					calendar.add(Calendar.SECOND, -1);
					setText(StatusBarTimer.this.toString());
				}
				break;
			case tenthTickMessage:
				sendEmptyMessageDelayed(tenthTickMessage, 100L);
				// Counts upward here, unlike the second tick, moving the millisecond field by 100
				// on each 100 ms message.
				calendar.add(Calendar.MILLISECOND, 100);
				setText(formatWithDecisecond());
			}
		}
	};

	public static String timeFormat = "k:mm:ss";
	public static String preciseFormat = "k:mm:ss::SS";
	public static String amPmFormat = "h:mm:ss aa";

	public StatusBarTimer(Context context) {
		super(context);
	}

	public StatusBarTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Appends a single tenths digit from the millisecond field, e.g. 250 ms gives 250 / 100 = 2,
	 * so the text ends in ".2".
	 */
	private String formatWithDecisecond() {
		return DateFormat.format(timeFormat, this.calendar) + "."
				+ this.calendar.get(Calendar.MILLISECOND) / 100;
	}

	/**
	 * Only drops pending second ticks; the calendar keeps the remaining time, so a later start
	 * continues from it.
	 */
	public final void pause() {
		stopSecondTicks();
	}

	public final void setDuration(int hours, int minutes, int seconds) {
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.calendar = Calendar.getInstance();
		this.calendar.set(Calendar.HOUR_OF_DAY, 0);
		this.calendar.set(Calendar.MINUTE, 0);
		this.calendar.set(Calendar.SECOND, 0);
		// Adds the whole duration as seconds onto midnight so overflow carries upward, e.g. (1, 2,
		// 3) adds 3600 + 120 + 3 = 3723 seconds and shows 1:02:03.
		this.calendar.add(Calendar.SECOND, hours * 60 * 60 + minutes * 60 + seconds);
		setText(toString());
	}

	public final void setOnTimeUpListener(OnTimeUpListener listener) {
		this.onTimeUpListener = listener;
	}

	public final void start() {
		startSecondTicks();
	}

	public final void reset() {
		this.hours = 0;
		this.minutes = 0;
		this.seconds = 0;
		this.elapsedMillis = 0;
		// Also clears the millisecond field, unlike setDuration, so tenth ticks started afterwards
		// count from .0.
		this.calendar = Calendar.getInstance();
		this.calendar.set(Calendar.HOUR_OF_DAY, 0);
		this.calendar.set(Calendar.MINUTE, 0);
		this.calendar.set(Calendar.SECOND, 0);
		this.calendar.set(Calendar.MILLISECOND, 0);
		setText(formatWithDecisecond());
	}

	public final void startSecondTicks() {
		// The first tick arrives one second after start, so the starting value stays visible for a
		// full second.
		this.handler.sendEmptyMessageDelayed(secondTickMessage, 1000L);
	}

	public final void startTenthTicks() {
		this.handler.sendEmptyMessageDelayed(tenthTickMessage, 10L);
	}

	public final void stopSecondTicks() {
		this.handler.removeMessages(secondTickMessage);
	}

	public final void stopTenthTicks() {
		this.handler.removeMessages(tenthTickMessage);
	}

	@Override
	public String toString() {
		return (String) DateFormat.format(timeFormat, this.calendar);
	}

	public static interface OnTimeUpListener {
		void onTimeUp();
	}
}
