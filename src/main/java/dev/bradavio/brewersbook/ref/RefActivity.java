/*
 * Manages a reference library of brewing ingredients in five kinds (grain, hop, yeast, other and
 * water profiles), each with its own tab, list adapter, edit form and database table. showDialog
 * opens a kind's edit form with this activity as its listener. onCopy saves it, inserting a new
 * row when position is -1 or else updating the row at that list index, and onDelete removes one.
 * The *ToValues methods copy the form's fields into the model object and turn it into
 * ContentValues, and every database call goes through MyApp.purchaseHelper. Each database change
 * is mirrored in the adapter's items and filteredItems lists and followed by an adapter
 * notification, while onResume reloads the unit settings that yeastToValues reads.
 */
package dev.bradavio.brewersbook.ref;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.brewing.ItemActionListener;
import app.brewing.RecipeActionListener;
import app.dialog.DeleteConfirmDialog;
import app.ingredient.dialog.IngredientType;
import app.ingredient.dialog.ItemDialog;
import app.ingredient.dialog.RefAdapter;
import app.grain.edit.GrainAdapter;
import app.grain.edit.GrainEditDialog;
import app.hop.ui.HopEditFragment;
import app.hop.ui.HopListAdapter;
import ui.ref.other.OtherEditFragment;
import ui.ref.other.OtherListAdapter;
import ui.ref.water.WaterEditFragment;
import ui.ref.water.WaterListAdapter;
import app.ui.yeast.YeastAdapter;
import app.ui.yeast.YeastFormPage;
import app.model.Adjunct;
import app.model.Hop;
import app.model.Ingredient;
import app.model.Malt;
import app.model.WaterProfile;
import app.model.Yeast;
import app.options.ColorUnit;
import app.options.ItemType;
import app.options.Origin;
import app.options.PotencyUnit;
import app.options.TempUnit;
import app.options.UnitSystem;
import app.grain.GrainCategory;
import app.grain.GrainType;
import app.hop.HopForm;
import app.hop.HopType;
import app.options.adjunct.AdjunctType;
import app.options.yeast.Flocculation;
import app.options.yeast.YeastForm;
import app.options.yeast.YeastType;
import app.util.DateTimeUtils;

import common.base.util.math.NumberUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

/**
 * Implements both listener interfaces and passes itself as the listener to every edit form it
 * opens in showDialog.
 */
public class RefActivity extends AppCompatActivity implements RecipeActionListener, ItemActionListener {

    /**
     * Besides holding the tabs, this view anchors the license snackbar shown by onCopy.
     */
    public TabLayout tabLayout;
    /**
     * One list per kind; onCopy scrolls the matching list to a newly inserted row.
     */
    public RecyclerView grainList;
    public RecyclerView hopList;
    public RecyclerView yeastList;
    public RecyclerView otherList;
    public RecyclerView waterList;

    /**
     * One edit form per kind, created once in onCreate and reused for every dialog. The *ToValues
     * methods read the current field values straight from these forms, so they must run while the
     * form holds the values being saved.
     */
    public GrainEditDialog grainForm;
    public HopEditFragment hopForm;
    public YeastFormPage yeastForm;
    public OtherEditFragment otherForm;
    public WaterEditFragment waterForm;

    public RefAdapter pagerAdapter;

    /**
     * The last dialog each form returned. showDialog builds a new one only when this is null or no
     * longer showing, so repeated taps cannot stack two dialogs of the same kind.
     */
    public AlertDialog grainDialog;
    public AlertDialog hopDialog;
    public AlertDialog yeastDialog;
    public AlertDialog waterDialog;
    public AlertDialog otherDialog;

    /**
     * Each adapter holds items, the full list that dialog positions index, and filteredItems.
     * onCopy and onDelete change both lists together with the database and then notify the
     * adapter.
     */
    public GrainAdapter<GrainAdapter.GrainItem> grainAdapter;
    public HopListAdapter<Hop> hopAdapter;
    public YeastAdapter<Yeast> yeastAdapter;
    public OtherListAdapter<Adjunct> otherAdapter;
    public WaterListAdapter<WaterProfile> waterAdapter;

    /**
     * Opens the shared database helper before any form or adapter is built, then wires the pager
     * and tabs. All five forms and adapters exist before showDialog or onCopy can run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.purchaseHelper.open();

        setContentView(R.layout.ref_form);
        getSupportActionBar().hide();

        grainForm = new GrainEditDialog();
        hopForm = new HopEditFragment();
        yeastForm = new YeastFormPage();
        otherForm = new OtherEditFragment();
        waterForm = new WaterEditFragment();

        pagerAdapter = new RefAdapter(this);
        grainAdapter = new GrainAdapter<>(this);
        hopAdapter = new HopListAdapter<>(this);
        yeastAdapter = new YeastAdapter<>(this);
        otherAdapter = new OtherListAdapter<>(this);
        waterAdapter = new WaterListAdapter<>(this);

        ViewPager2 viewPager = findViewById(R.id.RefViewPage);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.RefTabPanel);
        tabLayout.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
        // The mediator calls onConfigureTab once per page to set its icon, and attach links tabs
        // to pages; without attach no tabs appear. A position past 4 falls through the switch and
        // its tab gets no icon.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                switch (position) {
                    case 0:
                        tab.setIcon(R.drawable.ic_ear_f);
                        break;
                    case 1:
                        tab.setIcon(R.drawable.ic_hop);
                        break;
                    case 2:
                        tab.setIcon(R.drawable.ic_yeast_c);
                        break;
                    case 3:
                        tab.setIcon(R.drawable.ic_spice);
                        break;
                    case 4:
                        tab.setIcon(R.drawable.ic_wagent);
                        break;
                }
            }
        }).attach();
    }

    /**
     * open runs on every start, so the helper is reopened when the activity comes back from the
     * background. On first launch this call follows the one made in onCreate.
     */
    @Override
    public void onStart() {
        super.onStart();
        MyApp.purchaseHelper.open();
    }

    /**
     * Opens the edit dialog for one kind and passes position to the form unchanged. onCopy treats
     * -1 as a new entry and any other value as an index into that kind's items. A type whose
     * ordinal is not 0 to 4 does nothing.
     */
    public void showDialog(int position, IngredientType type) {
        // Ordinals in declaration order: grain, hop, other, yeast, water
        switch (type.ordinal()) {
            case 0:
                if (grainDialog == null || grainDialog.isShowing() == false) {
                    // ItemDialog.entries is a single static field shared by all kinds. It is
                    // pointed at this kind's list on each open, before the form builds its dialog,
                    // and opening another kind later replaces it.
                    ItemDialog.entries = grainAdapter.items;
                    // The form gets the REF item type and this activity as listener. The returned
                    // dialog is kept for the showing check above.
                    grainDialog = grainForm.showDialog(this, position, app.ingredient.dialog.ItemType.REF, ItemType.GRAIN, R.layout.dialog_grain, this);
                }
                break;
            case 1:
                if (hopDialog == null || hopDialog.isShowing() == false) {
                    ItemDialog.entries = hopAdapter.items;
                    hopDialog = hopForm.showDialog(this, position, app.ingredient.dialog.ItemType.REF, ItemType.HOP, R.layout.dialog_hop, this);
                }
                break;

            case 3:
                if (yeastDialog == null || yeastDialog.isShowing() == false) {
                    ItemDialog.entries = yeastAdapter.items;
                    yeastDialog = yeastForm.showDialog(this, position, app.ingredient.dialog.ItemType.REF, ItemType.YEAST, R.layout.dialog_yeast, this);
                }
                break;

            case 4:
                if (waterDialog == null || waterDialog.isShowing() == false) {
                    ItemDialog.entries = waterAdapter.items;
                    waterDialog = waterForm.showDialog(this, position, app.ingredient.dialog.ItemType.REF, ItemType.WATER_PROFILE, R.layout.dialog_water, this);
                }
                break;

            case 2:
                if (otherDialog == null || otherDialog.isShowing() == false) {
                    ItemDialog.entries = otherAdapter.items;
                    otherDialog = otherForm.showDialog(this, position, app.ingredient.dialog.ItemType.REF, ItemType.OTHER, R.layout.dialog_other, this);
                }
                break;
        }
    }

    /**
     * The delete confirmation is a singleton whose dialog can outlive this activity. A showing one
     * is dismissed here rather than left attached to the window of a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (DeleteConfirmDialog.getInstance().dialog != null && DeleteConfirmDialog.getInstance().dialog.isShowing()) DeleteConfirmDialog.getInstance().dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onEdit(int position, ItemType type) {

    }

    /**
     * Each branch removes the row from the list only when deleteById returns something other than
     * -1. A failed delete leaves both the table and the list unchanged. position must be a valid
     * index into that kind's list, or get throws.
     */
    @Override
    public void onDelete(int position, ItemType type) {
        switch (type) {
            case HOP: {
                // The row is read before deleting so its mID can address the table row. The same
                // object is then removed from filteredItems by identity, because a filtered list
                // need not share positions with items.
                Ingredient item = hopAdapter.items.get(position);
                if (MyApp.purchaseHelper.deleteById("hop", item.mID) != -1) {
                    hopAdapter.items.remove(position);
                    hopAdapter.filteredItems.remove(item);
                    // Notifies a single-row removal at the index in items. For example, deleting
                    // position 2 of 5 moves rows 3 and 4 up to 2 and 3.
                    hopAdapter.notifyItemRangeRemoved(position, 1);
                }
                break;
            }
            case GRAIN: {
                Ingredient item = grainAdapter.items.get(position);
                if (MyApp.purchaseHelper.deleteById("grain", item.mID) != -1) {
                    grainAdapter.items.remove(position);
                    grainAdapter.filteredItems.remove(item);
                    grainAdapter.notifyItemRangeRemoved(position, 1);
                }
                break;
            }
            case YEAST: {
                Ingredient item = yeastAdapter.items.get(position);
                if (MyApp.purchaseHelper.deleteById("yeast", item.mID) != -1) {
                    yeastAdapter.items.remove(position);
                    yeastAdapter.filteredItems.remove(item);
                    yeastAdapter.notifyItemRangeRemoved(position, 1);
                }
                break;
            }
            case OTHER: {
                Ingredient item = otherAdapter.items.get(position);
                if (MyApp.purchaseHelper.deleteById("other", item.mID) != -1) {
                    otherAdapter.items.remove(position);
                    otherAdapter.filteredItems.remove(item);
                    otherAdapter.notifyItemRangeRemoved(position, 1);
                }
                break;
            }
            case WATER_PROFILE: {
                Ingredient item = waterAdapter.items.get(position);
                if (MyApp.purchaseHelper.deleteById("water", item.mID) != -1) {
                    waterAdapter.items.remove(position);
                    waterAdapter.filteredItems.remove(item);
                    waterAdapter.notifyItemRangeRemoved(position, 1);
                }
                break;
            }
        }
    }

    /**
     * Saves the form for one kind. Position -1 inserts a new model built from the form; any other
     * position rewrites the existing model at that index in place and updates its row by mID.
     * Despite the name, no existing row is duplicated.
     */
    @Override
    public void onCopy(int position, ItemType type) {

        switch (type) {
            case GRAIN:
                if (position == -1){
                    // A fresh model gets every field from grainToValues, which copies the form
                    // into it, so the inserted values are exactly what the form shows.
                    GrainAdapter.GrainItem item = new GrainAdapter.GrainItem();
                    ContentValues values = grainToValues(item);
                    long res = MyApp.purchaseHelper.db.insert("grain", null, values);
                    // A result of -999 while the pantry flag equals 1 is treated as the
                    // free-license limit. A snackbar with an upgrade prompt appears on tabLayout,
                    // and nothing is added to the lists.
                    if (item.mStorage == 1 && res == -999) {
                        MyApp.showSnackbarWithGetPro(tabLayout, getString(R.string.FreeLicensExceeded));
                        return;
                    }

                    // A result of -1 means the insert failed, and the item then stays out of both
                    // lists.
                    if (res != -1){
                        // The row id becomes the item's mID so later updates and deletes by id
                        // reach this row; the long is narrowed to int.
                        item.mID = (int) res;
                        // Scrolls to items.size() before adding, which is the index the item takes
                        // after add. With 4 rows, the list scrolls to 4, the item lands at 4 and
                        // notifyItemInserted(4) follows.
                        grainList.scrollToPosition(grainAdapter.items.size());
                        grainAdapter.items.add(item);
                        grainAdapter.filteredItems.add(item);
                        grainAdapter.notifyItemInserted(grainAdapter.items.indexOf(item));

                    }
                }
                else {
                    // grainToValues writes the form into this list object itself, so the in-memory
                    // row already holds the new values when updateById runs.
                    GrainAdapter.GrainItem item = grainAdapter.items.get(position);
                    ContentValues values = grainToValues(item);
                    long res = MyApp.purchaseHelper.updateById("grain", item.mID, values);
                    if (item.mStorage == 1 && res == -999) {
                        MyApp.showSnackbarWithGetPro(tabLayout, getString(R.string.FreeLicensExceeded));
                        return;
                    }

                    grainAdapter.notifyItemChanged(grainAdapter.items.indexOf(item));
                }
                break;

            case HOP:
                if (position == -1){
                    Hop item = new Hop();
                    ContentValues values = hopToValues(item);
                    long res = MyApp.purchaseHelper.db.insert("hop", null, values);

                    if (res != -1){
                        item.mID = (int) res;
                        hopList.scrollToPosition(hopAdapter.items.size());
                        hopAdapter.items.add(item);
                        hopAdapter.filteredItems.add(item);
                        hopAdapter.notifyItemInserted(hopAdapter.items.indexOf(item));

                    }
                }
                else {
                    Hop item = hopAdapter.items.get(position);
                    ContentValues values = hopToValues(item);
                    long res = MyApp.purchaseHelper.updateById("hop", item.mID, values);

                    // The row is redrawn only when updateById does not return -1. The model itself
                    // was already rewritten by hopToValues before the call.
                    if (res != -1) hopAdapter.notifyItemChanged(hopAdapter.items.indexOf(item));
                }
                break;
            case YEAST:
                if (position == -1){
                    Yeast item = new Yeast();
                    ContentValues values = yeastToValues(item);
                    long res = MyApp.purchaseHelper.db.insert("yeast", null, values);

                    if (res != -1){
                        item.mID = (int) res;
                        yeastList.scrollToPosition(yeastAdapter.items.size());
                        yeastAdapter.items.add(item);
                        yeastAdapter.filteredItems.add(item);
                        yeastAdapter.notifyItemInserted(yeastAdapter.items.indexOf(item));

                    }
                }
                else {
                    Yeast item = yeastAdapter.items.get(position);
                    ContentValues values = yeastToValues(item);
                    long res = MyApp.purchaseHelper.updateById("yeast", item.mID, values);

                    if (res != -1) yeastAdapter.notifyItemChanged(yeastAdapter.items.indexOf(item));

                }
                break;

            case OTHER:
                if (position == -1){
                    Adjunct item = new Adjunct();
                    ContentValues values = otherToValues(item);
                    long res = MyApp.purchaseHelper.db.insert("other", null, values);

                    if (res != -1){
                        item.mID = (int) res;
                        otherList.scrollToPosition(otherAdapter.items.size());
                        otherAdapter.items.add(item);
                        otherAdapter.filteredItems.add(item);
                        otherAdapter.notifyItemInserted(otherAdapter.items.indexOf(item));

                    }
                }
                else {
                    Adjunct item = otherAdapter.items.get(position);
                    ContentValues values = otherToValues(item);
                    long res = MyApp.purchaseHelper.updateById("other", item.mID, values);

                    if (res != -1) otherAdapter.notifyItemChanged(otherAdapter.items.indexOf(item));

                }
                break;

            case WATER_PROFILE:
                if (position == -1){
                    WaterProfile item = new WaterProfile();
                    ContentValues values = waterToValues(item);
                    long res = MyApp.purchaseHelper.db.insert("water", null, values);

                    if (res != -1){
                        item.mID = (int) res;
                        waterList.scrollToPosition(waterAdapter.items.size());
                        waterAdapter.items.add(item);
                        waterAdapter.filteredItems.add(item);
                        waterAdapter.notifyItemInserted(waterAdapter.items.indexOf(item));

                    }
                }
                else {
                    WaterProfile item = waterAdapter.items.get(position);
                    ContentValues values = waterToValues(item);
                    long res = MyApp.purchaseHelper.updateById("water", item.mID, values);

                    if (res != -1) waterAdapter.notifyItemChanged(waterAdapter.items.indexOf(item));
                }
                break;
        }
    }

    /**
     * Overwrites every grain field of item from the form, then asks purchaseHelper.grainValues for
     * the column values. The search name is name then supplier with no separator, so "Pils" and
     * "Mill" give "PilsMill".
     */
    public ContentValues grainToValues(GrainAdapter.GrainItem item) {
        item.mName = grainForm.nameEdit.getText().toString();
        item.mSupplier = grainForm.supplierEdit.getText().toString();
        item.mSearchName = item.mName + item.mSupplier;

        item.mType = GrainType.fromPos(grainForm.typeSpinner.getSelectedItemPosition());
        item.mCat = GrainCategory.fromPos(grainForm.categorySpinner.getSelectedItemPosition());

        item.mNonFerment = grainForm.notFermentCheck.isChecked();

        // Numeric fields are read through NumberUtils.readDouble on the edit views.
        item.mExtract = NumberUtils.readDouble(grainForm.extractEdit);
        item.mMoisture = NumberUtils.readDouble(grainForm.moistureEdit);
        item.mPPG = NumberUtils.readDouble(grainForm.ppgEdit);
        item.mRest = grainForm.restEdit.getValue();

        item.mColorL = NumberUtils.readDouble(grainForm.colorLEdit);
        item.mColorEBC = NumberUtils.readDouble(grainForm.colorEbcEdit);
        item.mColorSRM = NumberUtils.readDouble(grainForm.colorSrmEdit);

        item.mPantryDateType = grainForm.expiryType;
        item.mPantryDate = grainForm.prodDate;
        // mDateProdString is derived from the same prodDate just stored, so the raw date and its
        // dotted text describe the same day.
        item.mDateProdString = DateTimeUtils.formatDateDotted(item.mPantryDate);

        // pantryChecked becomes mStorage, which onCopy compares with 1 for the license check.
        item.mStorage = grainForm.pantryChecked;
        return MyApp.purchaseHelper.grainValues(item);
    }

    /**
     * Follows the same pattern as grainToValues. The search name joins name and origin.toString(),
     * so changing Origin's toString changes the stored mSearchName.
     */
    public ContentValues hopToValues(Hop item) {
        item.mName = hopForm.nameEdit.getText().toString();

        item.mAlfa = NumberUtils.readDouble(hopForm.alphaInput);
        item.mForm = HopForm.fromPos(hopForm.formSpinner.getSelectedItemPosition());
        item.mOrigin = Origin.fromPos(hopForm.originSpinner.getSelectedItemPosition());
        item.mType = HopType.fromPos(hopForm.typeSpinner.getSelectedItemPosition());
        item.mSearchName = item.mName + item.mOrigin.toString();
        item.mHarvestDate = hopForm.harvestDate;
        item.mRest = hopForm.restEdit.getValue();

        item.mPantryDateType = hopForm.expiryType;
        item.mPantryDate = hopForm.prodDate;
        item.mDateProdString = DateTimeUtils.formatDateDotted(item.mPantryDate);

        item.mStorage = hopForm.pantryChecked;
        return MyApp.purchaseHelper.hopValues(item);
    }

    /**
     * Copies the yeast form into item and returns purchaseHelper.yeastValues(item). Temperatures
     * reach the item in Fahrenheit whatever unit the user typed them in.
     */
    public final ContentValues yeastToValues(Yeast item) {
        // MyApp.tempUnit is reloaded from preferences in onResume, so the conversion below follows
        // the setting in force at the last resume.
        UnitSystem unitSystem = UnitSystem.fromId(MyApp.tempUnit.getId());

        Double temp_min = NumberUtils.readDouble(yeastForm.editTempMin);
        Double temp_max = NumberUtils.readDouble(yeastForm.editTempMax);

        // Temp to Fahrenheit if metric
        if (unitSystem == UnitSystem.METRIC)             {
            temp_min = NumberUtils.readDouble(yeastForm.editTempMin) * 9.0 / 5.0 + 32.0;
            temp_max = NumberUtils.readDouble(yeastForm.editTempMax) * 9.0 / 5.0 + 32.0;
        }

        item.mName = yeastForm.nameEdit.getText().toString();
        item.mLab = yeastForm.editLab.getText().toString();
        item.mStrain = yeastForm.editStrain.getText().toString();
        // The search name joins name, lab and strain without separators.
        item.mSearchName = item.mName + item.mLab + item.mStrain;

        item.mType = YeastType.fromPos(yeastForm.spinnerType.getSelectedItemPosition());
        item.mForm = YeastForm.fromPos(yeastForm.spinnerForm.getSelectedItemPosition());
        item.mFloc = Flocculation.fromPos(yeastForm.spinnerFloc.getSelectedItemPosition());

        item.mAttenu = NumberUtils.readDouble(yeastForm.editAttenu);
        item.mTemp_MIN = temp_min;
        item.mTemp_MAX = temp_max;
        item.mRest = yeastForm.restEdit.getValue();

        item.mPantryDateType = yeastForm.expiryType;
        item.mPantryDate = yeastForm.prodDate;
        item.mDateProdString = DateTimeUtils.formatDateDotted(item.mPantryDate);

        item.mStorage = yeastForm.pantryChecked;

        ContentValues values = new ContentValues();
        values.put("_pref", item.mPref);
        values.put("name", item.mName);
        values.put("lab", item.mLab);
        values.put("strain", item.mStrain);

        values.put("attenu", item.mAttenu);
        values.put("floccul", item.mFloc.getId());
        values.put("type", item.mType.getId());
        values.put("form", item.mForm.getId());

        values.put("temp_min", item.mTemp_MIN);
        values.put("temp_max", item.mTemp_MAX);
        values.put("pantry_date_type", item.mPantryDateType.getId());
        values.put("pantry_date", item.mPantryDate);
        values.put("pantry", item.mStorage);
        values.put("rest", item.mRest.toPlainString());

        return MyApp.purchaseHelper.yeastValues(item);
    }

    /**
     * Copies the form into item like the other *ToValues methods, but builds the ContentValues
     * itself instead of asking purchaseHelper for them.
     */
    public final ContentValues otherToValues(Adjunct item) {
        item.mName = otherForm.nameEdit.getText().toString();

        item.mType = AdjunctType.fromPos(otherForm.spinnerType.getSelectedItemPosition());
        item.mSearchName = item.mName + item.mType.toString();
        item.mRest = otherForm.restEdit.getValue();

        item.mPantryDateType = otherForm.expiryType;
        item.mPantryDate = otherForm.prodDate;
        item.mDateProdString = DateTimeUtils.formatDateDotted(item.mPantryDate);

        item.mStorage = otherForm.pantryChecked;

        ContentValues values = new ContentValues();
        // ensureUuid is given the item before its mUUID is read into the _uuid column.
        MyApp.purchaseHelper.ensureUuid(item);
        values.put("_uuid", item.mUUID);
        values.put("_pref", item.mPref);
        values.put("name", item.mName);

        values.put("type", item.mType.getId());
        values.put("pantry_date_type", item.mPantryDateType.getId());
        values.put("pantry_date", item.mPantryDate);
        values.put("pantry", item.mStorage);

        values.put("rest", item.mRest.toPlainString());
        return values;
    }

    /**
     * Reads the name and six ion fields (Ca, Na, Mg, Cl, SO4, HCO3) from the water form. The
     * search name is the name alone.
     */
    public final ContentValues waterToValues(WaterProfile item) {
        item.mName = waterForm.nameEdit.getText().toString();
        item.mSearchName = item.mName;

        item.Ca = NumberUtils.readDouble(waterForm.caEdit);
        item.Na = NumberUtils.readDouble(waterForm.naEdit);
        item.Mg = NumberUtils.readDouble(waterForm.mgEdit);

        item.Cl = NumberUtils.readDouble(waterForm.clEdit);
        item.SO4 = NumberUtils.readDouble(waterForm.so4Edit);
        item.HCO3 = NumberUtils.readDouble(waterForm.hco3Edit);

        item.mStorage = waterForm.pantryChecked;
        item.mRest = waterForm.restEdit.getValue();

        item.mPantryDateType = waterForm.expiryType;
        item.mPantryDate = waterForm.prodDate;
        item.mDateProdString = DateTimeUtils.formatDateDotted(item.mPantryDate);

        return MyApp.purchaseHelper.waterValues(item);
    }

    /**
     * Removal shares onDelete's path, so the same position and -1 rules apply.
     */
    @Override
    public void onRemoveItem(int position, ItemType type) {
        onDelete(position, type);
    }

    /**
     * Reloads the potency, temperature and color units on each resume, so a preference changed
     * while this activity was paused takes effect on return. Each preference is a string id parsed
     * with Integer.parseInt. A missing key yields "0" and so id 0, while a non-numeric string
     * throws NumberFormatException.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyApp.potencyUnit = PotencyUnit.fromId(Integer.parseInt(MyApp.defaultPrefs.getString(getString(R.string.PREF_POTENCIAL_UNIT), "0")));
        MyApp.tempUnit = TempUnit.fromId(Integer.parseInt(MyApp.defaultPrefs.getString(getString(R.string.PREF_TEMP), "0")));
        MyApp.colorUnit = ColorUnit.fromId(Integer.parseInt(MyApp.defaultPrefs.getString(getString(R.string.PREF_GRAIN_COLOR), "0")));
    }

    @Override
    public void onSelect(ItemType type) {

    }
}
