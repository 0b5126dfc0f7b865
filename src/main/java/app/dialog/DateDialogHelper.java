/*
 * Shows a system date picker seeded from epoch seconds and reports the chosen date to a
 * ProgressListener as epoch seconds plus a localized string, tagged with the caller's request
 * code. context and listener must be set, either through the constructor or the public fields,
 * before showDatePicker is called.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import app.brewing.ProgressListener;

import app.util.DateTimeUtils;

import java.util.Calendar;

public class DateDialogHelper
{
	public Context context;
	public ProgressListener listener;


	public DateDialogHelper() {}

	public DateDialogHelper(Context context, ProgressListener listener)
	{
		this.context = context;
		this.listener = listener;
	}


	private static DateDialogHelper instance;
	public static synchronized DateDialogHelper getInstance()
	{
		if (instance == null) instance = new DateDialogHelper();
		return instance;
	}


	public void showDatePicker(long epochSeconds, final int requestCode)
	{
		Calendar calendar = Calendar.getInstance();
		// Zero means no date yet, so the picker starts at the current time; otherwise seconds
		// become milliseconds, so 1000 becomes 1000000.
		long millis = (epochSeconds == 0) ? calendar.getTimeInMillis() : epochSeconds * 1000L;
		calendar.setTimeInMillis(millis);
		DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day_of_month)
			{
				// Only the date fields change, so the time of day from the seeded value is kept
				// before the result is converted back to whole seconds.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day_of_month);
				long epochSeconds = calendar.getTimeInMillis() / 1000;
				String localizedDate = DateTimeUtils.getLocalizedDate(epochSeconds);
				listener.onDateTimeSet(epochSeconds, localizedDate, requestCode);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

		datePicker.show();
	}
}
