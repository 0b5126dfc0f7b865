/*
 * Base of the ingredient edit dialog: showDialog builds an AlertDialog from a layout id, shows it,
 * finds its views, attaches this package's listeners, then lets subclasses fill fields through
 * loadItems and bindViews. The listeners work on this object's public fields, chiefly position,
 * itemRecord, listener, pantryChecked and expiryType, and report actions to the
 * RecipeActionListener. itemType picks the layout in updateTypeLayout. Picked dates come back
 * through onDateTimeSet, since this object is the DateDialogHelper's ProgressListener.
 */
package app.ingredient.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.brewing.ProgressListener;
import app.brewing.RecipeActionListener;
import app.dialog.DateDialogHelper;
import app.model.Ingredient;
import app.options.PantryDate;
import app.options.UnitSystem;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.DecimalEditText;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.List;

public abstract class ItemDialog implements CompoundButton.OnCheckedChangeListener, ProgressListener {
    /**
     * Static, so all dialogs share one box; each showDialog call replaces it with the box of the
     * dialog it opens.
     */
    public static CheckBox pantryCheckBox;
    /**
     * Static list that showDialog reads at index position when position is 0 or more; it must be
     * set and hold that index first.
     */
    public static List<? extends Ingredient> entries;
    public EditText amountEdit;
    public ImageButton addInventoryButton;
    public ImageButton addFromRefButton;
    public AlertDialog dialog;
    public LinearLayout groupAction;
    public LinearLayout groupNote;
    public LinearLayout groupNoteText;
    public TextView notePreview;
    public LinearLayout pantryGroup;
    public LinearLayout pantryData;
    public TextView pantryDateView;
    public EditText nameEdit;
    public EditText prodDateEdit;
    public LinearLayout priceGroup;
    public LinearLayout refGroup;
    public LinearLayout refListGroup;
    public DecimalEditText restEdit;
    public EditText noteEdit;
    public UnitSystem unitSystem;
    /**
     * Set together with inInventory by setInventoryUuid; inInventory picks the stock or add icon
     * in updateStockIcon.
     */
    public String inventoryUuid = "";
    public boolean inInventory = false;
    /**
     * Production date in the unit given to getLocalizedDate; showDialog resets it to the current
     * time in seconds, and onDateTimeSet replaces it.
     */
    public long prodDate = 0;
    public PantryDate expiryType = PantryDate.MNF;
    /**
     * 1 when the pantry box is checked, 0 otherwise; updateTypeLayout shows pantry data only for
     * 1.
     */
    public int pantryChecked = 0;
    public ItemType itemType;
    public app.options.ItemType itemRecord;
    public Context context;
    public DateDialogHelper itemHelper;
    public RecipeActionListener listener;
    public final Drawable addIcon = MyApp.appContext.getDrawable(R.drawable.ic_inventory_add);
    public final Drawable stockIcon = MyApp.appContext.getDrawable(R.drawable.ic_inventory_stock);
    public TextView titleView;
    /**
     * Index into entries, or -1 for an item not yet stored; CopyClickListener sets -1, and onEdit,
     * onDelete and onCopy receive this value.
     */
    public int position;

    public AlertDialog showDialog(Context context, int position, ItemType type, app.options.ItemType itemBase, int layout, RecipeActionListener recipeActionListener) {
        this.position = position;
        this.context = context;
        this.itemType = type;
        this.itemRecord = itemBase;
        this.listener = recipeActionListener;
        itemHelper = new DateDialogHelper(context, this);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // no prepared view; the dialog content is inflated from the given layout
        builder.setView(layout);
        dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogDismissListener(this));
        // These values are reset on each call, so nothing from an earlier dialog on this object
        // carries over; loadItems can still change them.
        expiryType = PantryDate.MNF;
        prodDate = System.currentTimeMillis() / 1000L;
        pantryChecked = 0;
        // Views given through setView(int) are inflated when the dialog is shown, so every
        // findViewById below must come after show().
        dialog.show();
        titleView = (TextView) dialog.findViewById(R.id.textTitle);
        nameEdit = (EditText) dialog.findViewById(R.id.editDialogName);
        notePreview = (TextView) dialog.findViewById(R.id.textNotePreview);
        amountEdit = (EditText) dialog.findViewById(R.id.editAmount);
        prodDateEdit = (EditText) dialog.findViewById(R.id.editTextProdDate);
        restEdit = (DecimalEditText) dialog.findViewById(R.id.editTextRest);
        prodDateEdit.setText(DateTimeUtils.getLocalizedDate(prodDate));
        pantryDateView = (TextView) dialog.findViewById(R.id.textPantryDate);
        pantryDateView.setOnClickListener(new ExpiryToggleListener(this));
        prodDateEdit.setOnClickListener(new ProdDateClickListener(this));
        groupAction = (LinearLayout) dialog.findViewById(R.id.groupAction);
        refListGroup = (LinearLayout) dialog.findViewById(R.id.groupRef);
        refGroup = (LinearLayout) dialog.findViewById(R.id.groupRecipe);
        priceGroup = (LinearLayout) dialog.findViewById(R.id.groupPrice);
        final LinearLayout amountGroup = (LinearLayout) dialog.findViewById(R.id.groupAmount);
        final Space priceSpace = (Space) dialog.findViewById(R.id.spacePrice);
        pantryGroup = (LinearLayout) dialog.findViewById(R.id.DialogPantryGroup);
        pantryData = (LinearLayout) dialog.findViewById(R.id.DialogPantryData);
        pantryCheckBox = (CheckBox) dialog.findViewById(R.id.checkBoxDialogPantry);
        // Pantry data starts hidden; updateTypeLayout shows it again only for REF with the box
        // checked.
        pantryData.setVisibility(View.GONE);
        // Attached before the setChecked call further down, so that call runs updateTypeLayout
        // through this listener when it changes the state.
        pantryCheckBox.setOnCheckedChangeListener(new PantryCheckListener(this));
        noteEdit = (EditText) dialog.findViewById(R.id.editItemNote);
        groupNote = (LinearLayout) dialog.findViewById(R.id.groupNote);
        groupNoteText = (LinearLayout) dialog.findViewById(R.id.groupNoteText);
        if (groupNote != null) {
            ImageButton noteToggle = (ImageButton) dialog.findViewById(R.id.button_Note);
            noteToggle.setOnClickListener(new NoteToggleListener(this, noteToggle));
        }

        Button saveButton = (Button) dialog.findViewById(R.id.buttonSave);
        AppCompatButton cancelButton = (AppCompatButton) dialog.findViewById(R.id.buttonCancel);
        Button copyButton = (Button) dialog.findViewById(R.id.buttonCopy);
        ImageButton deleteButton = (ImageButton) dialog.findViewById(R.id.buttonDelete);
        addInventoryButton = (ImageButton) dialog.findViewById(R.id.buttonAddInventary);
        addFromRefButton = (ImageButton) dialog.findViewById(R.id.buttonDialogAddFromRef);
        saveButton.setOnClickListener(new SaveClickListener(this));
        copyButton.setOnClickListener(new CopyClickListener(this));
        if (addInventoryButton != null) {
            // For REF the button is INVISIBLE, which keeps its space in the row; for any other
            // type it is shown, and delete below follows the same rule.
            addInventoryButton.setVisibility(itemType == ItemType.REF ? View.INVISIBLE : View.VISIBLE);
            addInventoryButton.setOnClickListener(new AddInventoryClickListener(this));
        }
        if (deleteButton != null) {
            deleteButton.setVisibility(itemType != ItemType.REF ? View.VISIBLE : View.INVISIBLE);
            deleteButton.setOnClickListener(new DeleteClickListener(this));
        }
        cancelButton.setOnClickListener(new CancelClickListener(this));
        if (addFromRefButton != null) {
            addFromRefButton.setOnClickListener(new AddFromRefListener(this));
        }
        // Only a stored item, at position 0 or more, prefills the note; record.mNote must not be
        // null here.
        if (this.position >= 0) {
            Ingredient record = entries.get(this.position);
            if (noteEdit != null) {
                noteEdit.setText(record.mNote);
                // The preview takes the whole note when it is shorter than 20 chars and otherwise
                // its first 19, turns newlines into spaces and always adds ' ...'; for example,
                // 'Dry hop' shows as 'Dry hop ...'.
                notePreview.setText(record.mNote.substring(0, record.mNote.length() < 20 ? record.mNote.length() : 19).replaceAll("\n", " ") + " ...");
            }
        }


        // The subclass loads the record first and binds afterwards; loadItems may set
        // pantryChecked, expiryType or setInventoryUuid, which the steps below then apply.
        loadItems(this.position);
        bindViews();

        // A changed state fires PantryCheckListener; an unchanged one fires nothing, so
        // updateTypeLayout is also called directly next.
        pantryCheckBox.setChecked(pantryChecked == 1);

        updateTypeLayout();
        updateStockIcon();
        return this.dialog;
    }

    @Override // app.brewing.ProgressListener
    public void onDateTimeSet(long dateTimestamp, String dateStr, int viewId) {
        // Only the production date field is handled; results for other view ids are ignored.
        if (viewId == R.id.editTextProdDate) {
            prodDateEdit.setText(DateTimeUtils.getLocalizedDate(dateTimestamp));
            this.prodDate = dateTimestamp;
        }
    }

    public abstract void loadItems(int i);

    public abstract void bindViews();

    /**
     * Shows the stock icon once setInventoryUuid has run and the add icon before that; does nothing when
     * the layout has no inventory button.
     */
    public void updateStockIcon() {
        if (addInventoryButton != null) {
            addInventoryButton.setImageDrawable(inInventory ? stockIcon : addIcon);
        }
    }

    /**
     * Runs again on every pantry check change, so each branch sets visibility outright instead of
     * toggling it.
     */
    public void updateTypeLayout() {
        updateTitle();
        if (this.itemType != ItemType.RECIPE) {
            // Any value other than REF or RECIPE, such as null, stops after the title update.
            if (this.itemType != ItemType.REF) {
                return;
            }
            if (this.refListGroup != null) {
                this.refListGroup.setVisibility(View.VISIBLE);
            }
            if (addFromRefButton != null) {
                addFromRefButton.setVisibility(View.GONE);
            }
            this.refGroup.setVisibility(View.GONE);
            pantryGroup.setVisibility(View.VISIBLE);
            pantryData.setVisibility(pantryChecked == 1 ? View.VISIBLE : View.GONE);
            return;
        }
        if (addFromRefButton != null) {
            addFromRefButton.setVisibility(View.VISIBLE);
        }
        this.refGroup.setVisibility(View.VISIBLE);
        pantryGroup.setVisibility(View.GONE);
        if (this.priceGroup != null) {
            // removeView does nothing when priceGroup is not a child of refListGroup; the parent
            // check stops a second addView, which would throw for a view that already has a
            // parent.
            this.refListGroup.removeView(this.priceGroup);
            if (this.priceGroup.getParent() == null) {
                // Inserts the price group before the note group; if groupNote is not in refGroup,
                // indexOfChild gives -1 and addView appends it at the end.
                this.refGroup.addView(this.priceGroup, this.refGroup.indexOfChild(this.groupNote));
            }
        }
    }

    public void updateTitle() {
        // The expiry type's name is shown underlined; ExpiryToggleListener calls this after each
        // swap.
        this.pantryDateView.setText(Html.fromHtml("<u>" + this.expiryType.toString()));
    }

    /**
     * Any text, even empty, sets inInventory; call updateStockIcon afterward to refresh the icon.
     */
    public void setInventoryUuid(String uuid) {
        this.inventoryUuid = uuid;
        this.inInventory = true;
    }

    /**
     * Has the same effect as PantryCheckListener: it stores the state as 1 or 0 and reruns the
     * layout.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.pantryChecked = isChecked ? 1 : 0;
        updateTypeLayout();
    }
}
