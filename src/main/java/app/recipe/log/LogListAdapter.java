/*
 * Shows a recipe's timed log notes in a RecyclerView, with start date and time and, once an end is
 * set, the end time and the elapsed duration. Tapping a row's icon stamps the current time as the
 * end, saves it through MyApp.purchaseHelper.updateLog and redraws that row. A row click opens the
 * log edit dialog, and a long press opens a delete confirmation. The holder reaches the list
 * through the RecipeActivity's logList, so the context must be that activity and logList must be
 * this adapter's list.
 */
package app.recipe.log;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brewing.EditTextListener;
import app.dialog.DeleteConfirmDialog;
import app.ingredient.dialog.RefListAdapter;
import app.model.TimedNote;
import app.options.ItemType;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

public class LogListAdapter<T> extends RefListAdapter<TimedNote> implements EditTextListener {

	public final LayoutInflater inflater;

	public final Drawable startIcon;

	public final Drawable endIcon;

	public LogListAdapter(Context context) {
		super(context);
		startIcon = context.getDrawable(R.drawable.ic_timer_s);
		endIcon = context.getDrawable(R.drawable.ic_timer_end);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TimedNote object = items.get(position);
		LogViewHolder h = (LogViewHolder) holder;
		h.noteView.setText(object.mNote);
		String date = DateTimeUtils.getLocalizedDate(object.mLogDateTime);
		h.startView.setText(date + " " + DateTimeUtils.formatLocalTime(object.mLogDateTime));
		// A non-zero mDateEnd marks a finished entry and switches to the end icon.
		if (object.mDateEnd != 0) {
			h.dateTimeIcon.setImageDrawable(endIcon);
			String endDate = DateTimeUtils.getLocalizedDate(object.mDateEnd);
			// The end date is shown only when it differs from the start date. An entry that starts
			// and ends on the same day shows just the end time.
			if (!endDate.equals(date)) {
				endDate += " ";
			} else {
				endDate = "";
			}
			h.endView.setText(endDate + DateTimeUtils.formatLocalTime(object.mDateEnd));
			// Both values are epoch seconds, so the duration passed in is the difference in
			// seconds. For example, 7200 is two hours.
			h.durationView.setText(DateTimeUtils.formatDuration(object.mDateEnd - object.mLogDateTime));
		} else {
			h.dateTimeIcon.setImageDrawable(startIcon);
		}
		// Visibility is reset on every bind because holders are recycled, and a row that once
		// showed an end must hide it for an open entry.
		int visibility = (object.mDateEnd != 0) ? View.VISIBLE : View.GONE;
		h.endView.setVisibility(visibility);
		h.durationView.setVisibility(visibility);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.recipe_log_list_row, parent, false);
		return new LogListAdapter.LogViewHolder(view);
	}

	@Override
	public void onTextEdited(EditText editText) {

	}

	@Override
	public void onFocusLost(EditText editText) {

	}

	public class LogViewHolder extends RecyclerView.ViewHolder {

		public final LinearLayout rowLayout;

		public final TextView noteView;

		public final TextView startView;

		public final TextView endView;

		public final TextView durationView;

		public final ImageView dateTimeIcon;

		public LogViewHolder(View view) {
			super(view);
			noteView = view.findViewById(R.id.textNote);
			startView = view.findViewById(R.id.textDateStart);
			endView = view.findViewById(R.id.textDateEnd);
			durationView  = view.findViewById(R.id.textDuration);
			dateTimeIcon = view.findViewById(R.id.imageDateTime);
			dateTimeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The item is read from the activity's logList, the same list this adapter
					// binds.
					RecipeActivity activity = (RecipeActivity) context;
					int position = getAdapterPosition();
					TimedNote item = activity.logList.items.get(position);
					// An end that is already set is never overwritten from here.
					if (item.mDateEnd != 0) {
						MyApp.showSnackbar(activity.toolbar,
								activity.getString(R.string.DateHasBeenSet), 3000,
								3);
						return;
					}
					// Uses seconds, like mLogDateTime. A start set later than now is refused
					// instead of giving a negative duration.
					long time = System.currentTimeMillis() / 1000;
					if (time < item.mLogDateTime) {
						MyApp.showSnackbar(activity.toolbar,
								activity.getString(R.string.EndDateLessStartDate), 3000,
								2);
					} else {
						item.mDateEnd = time;
						long id = MyApp.purchaseHelper.updateLog(item);
						// updateLog returning -1 counts as a failure. Any other result refreshes
						// this one position.
						if (id != -1) {
							// A null payload rebinds the whole row, so the icon, end time and
							// duration appear together.
							activity.logList.notifyItemRangeChanged(position, 1, null);
						} else {
							MyApp.showSnackbar(activity.toolbar,
									activity.getString(R.string.OperationFailed), 3000,
									3);
						}
					}
				}
			});

			rowLayout = view.findViewById(R.id.LinearRow);

			rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((RecipeActivity) context).showLogDialog(getAdapterPosition());
				}
			});

			rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the row's click listener does not
					// also fire.
					DeleteConfirmDialog.getInstance().showDeleteConfirm(context, getAdapterPosition(), ItemType.LOG,
							(RecipeActivity) context);
					return true;
				}
			});
		}
	}
}
