package com.ixsavan.android.kitkat.launcher3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Counts down from a set duration on one-second ticks, or counts up in tenths on separate ticks.
 * Only the time-of-day fields of the Calendar are shown, so a total of 24 hours or more wraps
 * around.
 */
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
		public final void dispatchMessage(Message paramAnonymousMessage) {
			switch (paramAnonymousMessage.what) {
			default:
				return;
			case 1:
				// Reschedules before the zero check so that removeMessages below cancels this very
				// tick; in the other order the countdown would keep firing.
				sendEmptyMessageDelayed(1, 1000L);

				// countdown has reached 0:00:00 (Calendar.HOUR_OF_DAY, MINUTE, SECOND)
				if (calendar.get(11) == 0 && calendar.get(12) == 0
						&& calendar.get(13) == 0) {
					AlertHelper.alert();

					if (onTimeUpListener != null) {
						onTimeUpListener.onTimeUp();
					}

					handler.removeMessages(1);

					if (StatusBarService.autoStart)
						Toast.makeText(getContext(), "Time Up", Toast.LENGTH_LONG)
								.show();
				} else {
					calendar.add(13, -1);
					setText(StatusBarTimer.this.toString());
				}
				break;
			case 2:
				sendEmptyMessageDelayed(2, 100L);
				// Counts up by 100 ms per tick and never stops by itself, only through
				// stopTenthTicks.
				calendar.add(14, 100);
				setText(formatWithDecisecond());
			}
		}
	};

	public static String timeFormat = "k:mm:ss";
	public static String preciseFormat = "k:mm:ss::SS";
	public static String amPmFormat = "h:mm:ss aa";

	public StatusBarTimer(Context paramContext) {
		super(paramContext);
	}

	public StatusBarTimer(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	/**
	 * The millisecond field divided by 100 gives one digit of tenths, e.g. 250 ms shows as ".2".
	 */
	private String formatWithDecisecond() {
		return (String) DateFormat.format(timeFormat, this.calendar) + "."
				+ this.calendar.get(14) / 100;
	}

	/**
	 * Only drops the pending tick; the Calendar keeps the remaining time, so start() resumes from
	 * it.
	 */
	public final void pause() {
		stopSecondTicks();
	}

	/**
	 * Example: 1, 30, 5 adds 5405 seconds to midnight and shows 1:30:05. Milliseconds are left as
	 * found, unlike in reset().
	 */
	public final void setDuration(int paramInt1, int paramInt2, int paramInt3) {
		this.hours = paramInt1;
		this.minutes = paramInt2;
		this.seconds = paramInt3;
		this.calendar = Calendar.getInstance();
		this.calendar.set(11, 0);
		this.calendar.set(12, 0);
		this.calendar.set(13, 0);
		this.calendar.add(13, paramInt1 * 60 * 60 + paramInt2 * 60 + paramInt3);
		setText(toString());
	}

	public final void setOnTimeUpListener(OnTimeUpListener paramOnTimeUpListener) {
		this.onTimeUpListener = paramOnTimeUpListener;
	}

	public final void start() {
		startSecondTicks();
	}

	public final void reset() {
		this.hours = 0;
		this.minutes = 0;
		this.seconds = 0;
		this.elapsedMillis = 0;
		this.calendar = Calendar.getInstance();
		this.calendar.set(11, 0);
		this.calendar.set(12, 0);
		this.calendar.set(13, 0);
		this.calendar.set(14, 0);
		setText(formatWithDecisecond());
	}

	public final void startSecondTicks() {
		// Call only when no second tick is pending; each call starts its own self-repeating chain.
		this.handler.sendEmptyMessageDelayed(1, 1000L);
	}

	public final void startTenthTicks() {
		// The first tenth tick comes after 10 ms, later ones every 100 ms.
		this.handler.sendEmptyMessageDelayed(2, 10L);
	}

	public final void stopSecondTicks() {
		this.handler.removeMessages(1);
	}

	public final void stopTenthTicks() {
		this.handler.removeMessages(2);
	}

	@Override
	public String toString() {
		return (String) DateFormat.format(timeFormat, this.calendar);
	}

	public static abstract interface OnTimeUpListener {
		public abstract void onTimeUp();
	}
}
