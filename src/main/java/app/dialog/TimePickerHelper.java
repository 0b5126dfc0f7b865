/*
 * Singleton that shows a system time picker and reports the chosen time to a ProgressListener as
 * epoch seconds and a localized string. showTimePicker stores the context, listener, request code
 * and starting time in fields that onTimeSet reads later, so each new call changes what an earlier
 * open picker reports.
 */
package app.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import app.brewing.ProgressListener;

import app.util.DateTimeUtils;

import java.util.Calendar;

public class TimePickerHelper implements TimePickerDialog.OnTimeSetListener
{
	private long selectedTime;
	private int requestCode;
	private Context context;
	private ProgressListener listener;


	public TimePickerHelper() {}

	private static TimePickerHelper instance;
	public static synchronized TimePickerHelper getInstance()
	{
		if (instance == null) instance = new TimePickerHelper();
		return instance;
	}

	public void showTimePicker(long epochSeconds, int requestCode, Context context, ProgressListener listener)
	{
		this.context = context;
		this.listener = listener;
		this.requestCode = requestCode;

		Calendar calendar = Calendar.getInstance();
		// Zero means no time yet, so the picker starts from now; otherwise seconds are turned into
		// milliseconds.
		selectedTime = (epochSeconds == 0) ? calendar.getTimeInMillis() : epochSeconds * 1000;
		calendar.setTimeInMillis(selectedTime);
		TimePickerDialog timePickerDialog = new TimePickerDialog(this.context, this,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				DateFormat.is24HourFormat(context));
		timePickerDialog.show();
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
	{
		Calendar calendar = Calendar.getInstance();
		// Starting from the stored time keeps its date and seconds, so only the hour and minute
		// change; a start of 10:15 picked as 18:30 gives that same day at 18:30.
		calendar.setTimeInMillis(selectedTime);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		long epochSeconds = calendar.getTimeInMillis() / 1000;
		String localizedTime = DateTimeUtils.formatLocalTime(epochSeconds);
		listener.onDateTimeSet(epochSeconds, localizedTime, requestCode);
	}
}
