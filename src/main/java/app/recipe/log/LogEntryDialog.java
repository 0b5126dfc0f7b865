/*
 * A dialog that creates or edits a timed log note with a start and an optional end, both held as
 * epoch seconds. One shared instance comes from getInstance, and the caller sets position and logs
 * before fillViews reads them. Date and time pickers report back through onDateTimeSet with a
 * sender code that says which field to update. Saving rejects an end earlier than the start.
 * Otherwise it sends a Bundle from collectResult to the host RecipeActivity's handleDialogResult.
 */
package app.recipe.log;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.brewing.ProgressListener;
import app.dialog.BaseEditDialog;
import app.dialog.DateDialogHelper;
import app.dialog.TimePickerHelper;
import app.model.TimedNote;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

import java.util.List;

public class LogEntryDialog extends BaseEditDialog implements ProgressListener {

	public static LogEntryDialog mInstance;

	public EditText noteEdit;

	/**
	 * -1 means a new note. Any other value is an index into logs that fillViews loads.
	 */
	public int	position = -1;

	public EditText timeEdit;

	public EditText dateEdit;

	public EditText timeEndEdit;

	public EditText dateEndEdit;

	public	List<TimedNote> logs;

	/**
	 * Epoch seconds, matching the currentTimeMillis / 1000 default.
	 */
	public long	startTime;

	/**
	 * Zero means no end has been set.
	 */
	public long 	endTime;

	@Override
	public void onDateTimeSet(long value, String formatted, int sender) {
		switch (sender) {

			case 1: // start date
				startTime = value;
				dateEdit.setText(formatted);
				break;

			case 2: // start time
				startTime = value;
				timeEdit.setText(formatted);
				break;

			case 3: // end date
				endTime = value;
				dateEndEdit.setText(formatted);
				break;

			case 4: // end time
				endTime = value;
				timeEndEdit.setText(formatted);
		}
	}

	/**
	 * A lazy singleton behind a lock. Its fields, including position and logs, carry over from one
	 * opening to the next until they are set again.
	 */
	public static synchronized LogEntryDialog getInstance() {
		if (mInstance == null) {
			mInstance = new LogEntryDialog();
		}

		return mInstance;
	}

	@Override
	public void fillViews() {
		noteEdit = dialog.findViewById(R.id.editItemNote);
		// The defaults are now for the start and no end. They are replaced when an existing note
		// is edited.
		startTime = System.currentTimeMillis() / 1000;
		endTime = 0;
		if (position != -1) {
			TimedNote item = logs.get(position);
			noteEdit.setText(item.mNote);
			startTime = item.mLogDateTime;
			endTime = item.mDateEnd;
		}

		timeEdit = dialog.findViewById(R.id.editTime);
		timeEdit.setText(DateTimeUtils.formatLocalTime(startTime));
		timeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sender 2 makes onDateTimeSet update startTime and the start time field.
				TimePickerHelper.getInstance().showTimePicker(startTime,
						2, context,
						(v1, f, sender) -> onDateTimeSet(v1, f, sender));
			}
		});
		dateEdit = dialog.findViewById(R.id.editDate);
		dateEdit.setText(DateTimeUtils.getLocalizedDate(startTime));
		dateEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateDialogHelper helper = DateDialogHelper.getInstance();
				helper.context = context;
				helper.listener = (v1, f, sender) -> onDateTimeSet(v1, f, sender);
				// Sender 1 routes the picked value to startTime and the start date field.
				helper.showDatePicker(startTime, 1);
			}
		});

		timeEndEdit = dialog.findViewById(R.id.editTimeEnd);
		timeEndEdit.setText(DateTimeUtils.formatLocalTime(endTime));
		timeEndEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerHelper.getInstance().showTimePicker(endTime,
						4, context,
						(v1, f, sender) -> onDateTimeSet(v1, f, sender));
			}
		});
		dateEndEdit = dialog.findViewById(R.id.editDateEnd);
		dateEndEdit.setText(DateTimeUtils.getLocalizedDate(endTime));
		dateEndEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateDialogHelper helper = DateDialogHelper.getInstance();
				helper.context = context;
				helper.listener = (v1, f, sender) -> onDateTimeSet(v1, f, sender);
				// Sender 3 routes the picked value to endTime and the end date field.
				helper.showDatePicker(endTime, 3);
			}
		});

		this.saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (host != null) {
					// An end of 0 skips the check. With start 1000 and end 900 the snackbar shows
					// and the dialog stays open. With end 0 or 1000 it saves.
					if (endTime != 0L && endTime < startTime) {
						MyApp.showSnackbar(saveButton, MyApp.appContext.getString(R.string.EndDateLessStartDate), 3000,
								2);
						return;
					}
					Bundle b = collectResult();
					((RecipeActivity) host).handleDialogResult(b, requestCode);
				}
				// The dialog also closes without saving when there is no host.
				dialog.cancel();
			}
		});
	}

	@Override
	public Bundle collectResult() {
		// The keys "note", "pos", "date" and "dateEnd" are what the activity's result handler
		// receives. A "pos" of -1 marks a new note.
		Bundle b = new Bundle();
		b.putString("note", noteEdit.getText().toString());
		b.putInt("pos", position);
		b.putLong("date", startTime);
		b.putLong("dateEnd", endTime);
		return b;
	}
}
