package app.todo.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.brewing.EditTextListener;
import app.dialog.DeleteConfirmDialog;
import app.ingredient.dialog.RefListAdapter;
import app.model.CompletedTask;
import app.options.ItemType;

import dev.bradavio.brewersbook.MainActivity;
import dev.bradavio.brewersbook.R;

/**
 * Binds CompletedTask items as editable rows with a done box. Every user change is written
 * straight into the item and sets todoChanged on the MainActivity, so the context given to the constructor
 * must be a MainActivity.
 */
public class TodoListAdapter<T> extends RefListAdapter<T> implements EditTextListener {

    public final LayoutInflater inflater;


    public TodoListAdapter(Context context) {
        super(context);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {

        // Only one row layout exists, so every position reports the same type.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = inflater.inflate(R.layout.main_todo_list_row, parent, false);

        return new TodoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every element of items must be a CompletedTask, or this cast fails.
        CompletedTask task = (CompletedTask) items.get(position);

        TodoViewHolder recordHolder = (TodoViewHolder) holder;
        recordHolder.editText.setText(task.mName);
        // mDone is 1 for done, and any other value shows as not done. CheckBox calls its listener
        // on every state change, so changing the state here also runs the holder's listener, which
        // then finds the item unchanged and leaves todoChanged alone.
        recordHolder.doneCheckBox.setChecked(task.mDone == 1);
        // Both branches are needed because holders are recycled. Without clearing, a row bound
        // after a done item would keep its strike. Flags are combined bitwise so other paint flags
        // stay as they are.
        if (task.mDone == 1) {
            recordHolder.editText.setPaintFlags(recordHolder.editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            recordHolder.editText.setPaintFlags(recordHolder.editText.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    public class TodoViewHolder extends RecyclerView.ViewHolder {

        public final EditText editText;
        public final CheckBox doneCheckBox;
        /**
         * Text colour from before the last check, restored on uncheck. It stays 0 until this
         * holder's box is first checked.
         */
        public int savedTextColor;

        public TodoViewHolder(View row) {
            super(row);

            this.editText = row.findViewById(R.id.editTodo);
            this.doneCheckBox = row.findViewById(R.id.checkTodo);

            doneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    int position = getAdapterPosition();

                    // Binding sets the box to the item's own state, which changes nothing.
                    if (((CompletedTask) items.get(position)).mDone != (b ? 1 : 0)) ((MainActivity) context).todoChanged = true;
                    ((CompletedTask) items.get(position)).mDone = (b ? 1 : 0);
                    if (b) {
                        // Saved before the grey is applied, so unchecking restores the earlier
                        // colour rather than grey.
                        savedTextColor = TodoViewHolder.this.editText.getCurrentTextColor();
                        TodoViewHolder.this.editText.setTextColor(context.getColor(R.color.grey_text));
                        TodoViewHolder.this.editText.setPaintFlags(TodoViewHolder.this.editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        TodoViewHolder.this.editText.setPaintFlags(TodoViewHolder.this.editText.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
                        TodoViewHolder.this.editText.setTextColor(savedTextColor);
                    }
                }
            });

            // Keep the item's name in sync with the edited text
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // setText during binding also arrives here. Only a focused field counts as a
                    // user edit, so rebinding a recycled row never writes its text into an item or
                    // sets todoChanged.
                    if (!TodoViewHolder.this.editText.isFocused()) {
                        return;
                    }
                    int position = getAdapterPosition();

                    ((CompletedTask) items.get(position)).mName = s.toString();
                    ((MainActivity) context).todoChanged = true;
                }
            });

            this.editText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DeleteConfirmDialog.getInstance().showDeleteConfirm(context, getAdapterPosition(), ItemType.TODO,  (MainActivity)context);
                    // Returning true consumes the long press, so the EditText does not also start
                    // its own text selection.
                    return true;
                }
            });

        }
    }

    /**
     * Both EditTextListener callbacks only set todoChanged. The item itself is updated by the TextWatcher in
     * the holder.
     */
    @Override
    public void onTextEdited(EditText v) {
           ((MainActivity)context).todoChanged = true;
    }

    @Override
    public void onFocusLost(EditText v) {
    ((MainActivity)context).todoChanged = true;
    }
}
