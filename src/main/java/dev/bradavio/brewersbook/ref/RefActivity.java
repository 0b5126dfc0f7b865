package dev.bradavio.brewersbook.ref;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import b.b.c.f_2;

import com.google.android.material.tabs.TabLayout;

import app.brewing.ItemActionListener;
import app.brewing.RecipeActionListener;
import app.dialog.DeleteConfirmDialog;
import app.ingredient.DialogMode;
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
import app.options.other.AdjunctType;
import app.options.yeast.Flocculation;
import app.options.yeast.YeastForm;
import app.options.yeast.YeastType;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

/**
 * Reference library screen with one pager tab per ingredient kind. The edit dialogs report back
 * through onCopy and onDelete, which keep the database tables and the adapter lists in step.
 */
public class RefActivity extends b.b.c.i implements RecipeActionListener, ItemActionListener {

    public TabLayout tabLayout;
    public RecyclerView grainList;
    public RecyclerView hopList;
    public RecyclerView yeastList;
    public RecyclerView otherList;
    public RecyclerView waterList;

    public GrainEditDialog grainForm;
    public HopEditFragment hopForm;
    public YeastFormPage yeastForm;
    public OtherEditFragment otherForm;
    public WaterEditFragment waterForm;

    public RefAdapter pagerAdapter;

    public f_2 grainDialog;
    public f_2 hopDialog;
    public f_2 yeastDialog;
    public f_2 waterDialog;
    public f_2 otherDialog;

    public GrainAdapter<Malt> grainAdapter;
    public HopListAdapter<Hop> hopAdapter;
    public YeastAdapter<Yeast> yeastAdapter;
    public OtherListAdapter<Adjunct> otherAdapter;
    public WaterListAdapter<WaterProfile> waterAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is opened here and again in onStart, so it is open on first creation and
        // again whenever the activity returns from being stopped.
        MyApp.recipeDatabase.open2();

        setContentView(R.layout.ref_form);
        R().f();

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

        ViewPager2 viewPager = (ViewPager2) findViewById(R.id.RefViewPage);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.RefTabPanel);
        tabLayout.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
        // Icons are assigned by pager position: 0 grain, 1 hop, 2 yeast, 3 other, 4 water. This
        // tab order differs from the IngredientType ordinals used in showDialog, where other is 2
        // and yeast is 3.
        new c.b.a.b.a0.d_2(tabLayout, viewPager, new c.b.a.b.a0.d_2.b_2() {
            @Override
            public void a(TabLayout.g tab, int position) {
                switch (position) {
                    case 0:
                        tab.a(R.drawable.ic_ear_f);
                        break;
                    case 1:
                        tab.a(R.drawable.ic_hop);
                        break;
                    case 2:
                        tab.a(R.drawable.ic_yeast_c);
                        break;
                    case 3:
                        tab.a(R.drawable.ic_spice);
                        break;
                    case 4:
                        tab.a(R.drawable.ic_wagent);
                        break;
                }
            }
        }).a();
    }

    @Override
    public void onStart() {
        super.onStart();
        MyApp.recipeDatabase.open2();
    }

    /**
     * Opens the edit dialog for one ingredient kind. position is passed through to the form, and
     * onCopy treats -1 as a new entry and any other value as an index into that kind's adapter
     * list.
     */
    public void showDialog(int position, IngredientType type) {
        // Ordinals in declaration order: grain, hop, other, yeast, water
        switch (type.ordinal()) {
            case 0:
                // A call made while this kind's dialog is already showing is ignored, so repeated
                // taps never stack a second dialog.
                if (grainDialog == null || grainDialog.isShowing() == false) {
                    // ItemDialog.entries is shared by all kinds, so it must be pointed at this
                    // kind's list before the dialog opens. Otherwise the dialog would see the list
                    // from the previous kind.
                    ItemDialog.entries = grainAdapter.items;
                    grainDialog = grainForm.showDialog(this, position, DialogMode.REF, ItemType.GRAIN, R.layout.dialog_grain, this);
                }
                break;
            case 1:
                if (hopDialog == null || hopDialog.isShowing() == false) {
                    ItemDialog.entries = hopAdapter.items;
                    hopDialog = hopForm.showDialog(this, position, DialogMode.REF, ItemType.HOP, R.layout.dialog_hop, this);
                }
                break;

            // Case order is irrelevant. Yeast is ordinal 3 even though it is the third tab.
            case 3:
                if (yeastDialog == null || yeastDialog.isShowing() == false) {
                    ItemDialog.entries = yeastAdapter.items;
                    yeastDialog = yeastForm.showDialog(this, position, DialogMode.REF, ItemType.YEAST, R.layout.dialog_yeast, this);
                }
                break;

            case 4:
                if (waterDialog == null || waterDialog.isShowing() == false) {
                    ItemDialog.entries = waterAdapter.items;
                    waterDialog = waterForm.showDialog(this, position, DialogMode.REF, ItemType.WATER_PROFILE, R.layout.dialog_water, this);
                }
                break;

            case 2:
                if (otherDialog == null || otherDialog.isShowing() == false) {
                    ItemDialog.entries = otherAdapter.items;
                    otherDialog = otherForm.showDialog(this, position, DialogMode.REF, ItemType.OTHER, R.layout.dialog_other, this);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The delete confirmation dialog is a shared instance. It is dismissed before the activity
        // goes away so that its window does not outlive the activity.
        if (DeleteConfirmDialog.getInstance().dialog != null && DeleteConfirmDialog.getInstance().dialog.isShowing()) DeleteConfirmDialog.getInstance().dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onEdit(int position, ItemType type) {

    }

    /**
     * Each branch removes the row from the list only when deleteItem returns something other than
     * -1. A failed delete leaves both the table and the list unchanged. position must be a valid
     * index into that kind's list, or get throws.
     */
    @Override
    public void onDelete(int position, ItemType type) {
        switch (type) {
            case HOP: {
                Ingredient item = hopAdapter.items.get(position);
                if (MyApp.recipeDatabase.deleteItem("hop", item.mID) != -1) {
                    hopAdapter.items.remove(position);
                    hopAdapter.d_4.f(position, 1);
                }
                break;
            }
            case GRAIN: {
                Ingredient item = grainAdapter.items.get(position);
                if (MyApp.recipeDatabase.deleteItem("grain", item.mID) != -1) {
                    grainAdapter.items.remove(position);
                    grainAdapter.d_4.f(position, 1);
                }
                break;
            }
            case YEAST: {
                Ingredient item = yeastAdapter.items.get(position);
                if (MyApp.recipeDatabase.deleteItem("yeast", item.mID) != -1) {
                    yeastAdapter.items.remove(position);
                    yeastAdapter.d_4.f(position, 1);
                }
                break;
            }
            case OTHER: {
                Ingredient item = otherAdapter.items.get(position);
                if (MyApp.recipeDatabase.deleteItem("other", item.mID) != -1) {
                    otherAdapter.items.remove(position);
                    otherAdapter.d_4.f(position, 1);
                }
                break;
            }
            case WATER_PROFILE: {
                Ingredient item = waterAdapter.items.get(position);
                if (MyApp.recipeDatabase.deleteItem("water", item.mID) != -1) {
                    waterAdapter.items.remove(position);
                    waterAdapter.d_4.f(position, 1);
                }
                break;
            }
        }
    }

    /**
     * position -1 inserts a new item built from the open form. Any other position overwrites the
     * existing list entry in place and updates its row by mID.
     */
    @Override
    public void onCopy(int position, ItemType pantryItem) {

        switch (pantryItem) {
            case GRAIN:
                if (position == -1){
                    GrainAdapter.GrainItem item = new GrainAdapter.GrainItem();
                    ContentValues values = grainToValues(item);
                    long res = MyApp.recipeDatabase.db.insert("grain", null, values);
                    // Only the grain branch checks the -999 result, and only when the pantry flag
                    // is 1. Returning here shows the licence snackbar and leaves the list without
                    // the new item.
                    if (item.mStorage == 1 && res == -999) {
                        MyApp.showSnackbarWithGetPro(tabLayout, getString(R.string.FreeLicensExceeded));
                        return;
                    }

                    // SQLite insert returns -1 on failure. In that case the item is not added, so
                    // the list never shows a row that was not written.
                    if (res != -1){
                        grainList.k0(grainAdapter.items.size());
                        grainAdapter.items.add(item);
                        grainAdapter.i(grainAdapter.items.indexOf(item));

                    }
                }
                else {
                    GrainAdapter.GrainItem item = grainAdapter.items.get(position);
                    ContentValues values = grainToValues(item);
                    long res = MyApp.recipeDatabase.updateItem("grain", item.mID, values);
                    if (item.mStorage == 1 && res == -999) {
                        MyApp.showSnackbarWithGetPro(tabLayout, getString(R.string.FreeLicensExceeded));
                        return;
                    }

                    grainAdapter.h(grainAdapter.items.indexOf(item));
                }
                break;

            case HOP:
                if (position == -1){
                    Hop item = new Hop();
                    ContentValues values = hopToValues(item);
                    long res = MyApp.recipeDatabase.db.insert("hop", null, values);

                    if (res != -1){
                        hopList.k0(hopAdapter.items.size());
                        hopAdapter.items.add(item);
                        hopAdapter.i(hopAdapter.items.indexOf(item));

                    }
                }
                else {
                    Hop item = hopAdapter.items.get(position);
                    ContentValues values = hopToValues(item);
                    long res = MyApp.recipeDatabase.updateItem("hop", item.mID, values);

                    // The row is refreshed only when the update does not report -1. The item's
                    // fields, however, were already overwritten by hopToValues.
                    if (res != -1) hopAdapter.h(hopAdapter.items.indexOf(item));
                }
                break;
            case YEAST:
                if (position == -1){
                    Yeast item = new Yeast();
                    ContentValues values = yeastToValues(item);
                    long res = MyApp.recipeDatabase.db.insert("yeast", null, values);

                    if (res != -1){
                        yeastList.k0(yeastAdapter.items.size());
                        yeastAdapter.items.add(item);
                        yeastAdapter.i(yeastAdapter.items.indexOf(item));

                    }
                }
                else {
                    Yeast item = yeastAdapter.items.get(position);
                    ContentValues values = yeastToValues(item);
                    long res = MyApp.recipeDatabase.updateItem("yeast", item.mID, values);

                    if (res != -1) yeastAdapter.h(yeastAdapter.items.indexOf(item));

                }
                break;

            case OTHER:
                if (position == -1){
                    Adjunct item = new Adjunct();
                    ContentValues values = otherToValues(item);
                    long res = MyApp.recipeDatabase.db.insert("other", null, values);

                    if (res != -1){
                        otherList.k0(otherAdapter.items.size());
                        otherAdapter.items.add(item);
                        otherAdapter.i(otherAdapter.items.indexOf(item));

                    }
                }
                else {
                    Adjunct item = otherAdapter.items.get(position);
                    ContentValues values = otherToValues(item);
                    long res = MyApp.recipeDatabase.updateItem("other", item.mID, values);

                    if (res != -1) otherAdapter.h(otherAdapter.items.indexOf(item));

                }
                break;

            case WATER_PROFILE:
                if (position == -1){
                    WaterProfile item = new WaterProfile();
                    ContentValues values = waterToValues(item);
                    long res = MyApp.recipeDatabase.db.insert("water", null, values);

                    if (res != -1){
                        waterList.k0(waterAdapter.items.size());
                        waterAdapter.items.add(item);
                        waterAdapter.i(waterAdapter.items.indexOf(item));

                    }
                }
                else {
                    WaterProfile item = waterAdapter.items.get(position);
                    ContentValues values = waterToValues(item);
                    long res = MyApp.recipeDatabase.updateItem("water", item.mID, values);

                    if (res != -1) waterAdapter.h(waterAdapter.items.indexOf(item));
                }
                break;
        }
    }

    /**
     * Copies every grain form field into item before any database call. An existing list entry
     * therefore carries the form values whether or not the following write succeeds.
     */
    public ContentValues grainToValues(GrainAdapter.GrainItem item) {
        item.mName = grainForm.nameEdit.getText().toString();
        item.mSupplier = grainForm.supplierEdit.getText().toString();

        item.mType = GrainType.fromPos(grainForm.typeSpinner.getSelectedItemPosition());
        item.mCat = GrainCategory.fromPos(grainForm.categorySpinner.getSelectedItemPosition());

        item.mNonFerment = grainForm.notFermentCheck.isChecked();

        item.mExtract = c.b.a.b.a.s(grainForm.extractEdit);
        item.mMoisture = c.b.a.b.a.s(grainForm.moistureEdit);
        item.mPPG = c.b.a.b.a.s(grainForm.ppgEdit);
        item.mRest = grainForm.restEdit.getValue();

        item.mColorL = c.b.a.b.a.s(grainForm.colorLEdit);
        item.mColorEBC = c.b.a.b.a.s(grainForm.colorEbcEdit);
        item.mColorSRM = c.b.a.b.a.s(grainForm.colorSrmEdit);

        item.mPantryDateType = grainForm.expiryType;
        item.mPantryDate = grainForm.prodDate;
        // The display string is rebuilt from the same pantry date so the two never drift apart.
        item.mDateProdString = DateTimeUtils.formatDateDotted(item.mPantryDate);

        // The pantry flag is copied last. onCopy reads it afterwards to decide whether a -999
        // result means the free licence limit.
        item.mStorage = grainForm.pantryChecked;
        return MyApp.recipeDatabase.grainValues(item);
    }

    public ContentValues hopToValues(Hop item) {
        item.mName = hopForm.nameEdit.getText().toString();

        item.mAlfa = c.b.a.b.a.s(hopForm.alphaInput);
        item.mForm = HopForm.fromPos(hopForm.formSpinner.getSelectedItemPosition());
        item.mOrigin = Origin.fromPos(hopForm.originSpinner.getSelectedItemPosition());
        item.mType = HopType.fromPos(hopForm.typeSpinner.getSelectedItemPosition());
        item.mHarvestDate = hopForm.harvestDate;
        item.mRest = hopForm.restEdit.getValue();

        item.mPantryDateType = hopForm.expiryType;
        item.mPantryDate = hopForm.prodDate;
        item.mDateProdString = DateTimeUtils.formatDateDotted(item.mPantryDate);

        item.mStorage = hopForm.pantryChecked;
        return MyApp.recipeDatabase.hopValues(item);
    }

    public final ContentValues yeastToValues(Yeast item) {
        // Temperature ids are reused as unit system ids, so TempUnit and UnitSystem ids must line
        // up. MyApp.tempUnit is refreshed in onResume.
        UnitSystem unitSystem = UnitSystem.fromId(MyApp.tempUnit.getId());

        Double temp_min = c.b.a.b.a.s(yeastForm.editTempMin);
        Double temp_max = c.b.a.b.a.s(yeastForm.editTempMax);

        // Temp to Fahrenheit if metric
        if (unitSystem == UnitSystem.METRIC)             {
            // Yeast temperatures are always stored in Fahrenheit. For example, 20 °C becomes 20 ×
            // 9 / 5 + 32 = 68 °F, and 12 °C becomes 53.6 °F. In other unit systems, the entered
            // values are stored unchanged.
            temp_min = c.b.a.b.a.s(yeastForm.editTempMin) * 9.0 / 5.0 + 32.0;
            temp_max = c.b.a.b.a.s(yeastForm.editTempMax) * 9.0 / 5.0 + 32.0;
        }

        item.mName = yeastForm.nameEdit.getText().toString();
        item.mLab = yeastForm.editLab.getText().toString();
        item.mStrain = yeastForm.editStrain.getText().toString();

        item.mType = YeastType.fromPos(yeastForm.spinnerType.getSelectedItemPosition());
        item.mForm = YeastForm.fromPos(yeastForm.spinnerForm.getSelectedItemPosition());
        item.mFloc = Flocculation.fromPos(yeastForm.spinnerFloc.getSelectedItemPosition());

        item.mAttenu = c.b.a.b.a.s(yeastForm.editAttenu);
        // These are the converted values, not the raw form text, so the stored range is in
        // Fahrenheit.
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

        return MyApp.recipeDatabase.yeastValues(item);
    }

    /**
     * Unlike the other kinds, adjunct values are assembled here rather than by the database
     * helper. The keys must match the "other" table's column names.
     */
    public final ContentValues otherToValues(Adjunct item) {
        item.mName = otherForm.nameEdit.getText().toString();

        item.mType = AdjunctType.fromPos(otherForm.spinnerType.getSelectedItemPosition());
        item.mRest = otherForm.restEdit.getValue();

        item.mPantryDateType = otherForm.expiryType;
        item.mPantryDate = otherForm.prodDate;
        item.mDateProdString = DateTimeUtils.formatDateDotted(item.mPantryDate);

        item.mStorage = otherForm.pantryChecked;

        ContentValues values = new ContentValues();
        values.put("_pref", item.mPref);
        values.put("name", item.mName);

        values.put("type", item.mType.getId());
        values.put("pantry_date_type", item.mPantryDateType.getId());
        values.put("pantry_date", item.mPantryDate);
        values.put("pantry", item.mStorage);

        // toPlainString writes the amount without exponent notation, so 1E+3 is stored as "1000".
        values.put("rest", item.mRest.toPlainString());
        return values;
    }

    /**
     * Water profiles have no date field of their own in the form. The pantry date and its dotted
     * string are still copied so every kind stores the same pantry columns.
     */
    public final ContentValues waterToValues(WaterProfile item) {
        item.mName = waterForm.nameEdit.getText().toString();

        item.Ca = c.b.a.b.a.s(waterForm.caEdit);
        item.Na = c.b.a.b.a.s(waterForm.naEdit);
        item.Mg = c.b.a.b.a.s(waterForm.mgEdit);

        item.Cl = c.b.a.b.a.s(waterForm.clEdit);
        item.SO4 = c.b.a.b.a.s(waterForm.so4Edit);
        item.HCO3 = c.b.a.b.a.s(waterForm.hco3Edit);

        item.mStorage = waterForm.pantryChecked;
        item.mRest = waterForm.restEdit.getValue();

        item.mPantryDateType = waterForm.expiryType;
        item.mPantryDate = waterForm.prodDate;
        item.mDateProdString = DateTimeUtils.formatDateDotted(item.mPantryDate);

        return MyApp.recipeDatabase.waterValues(item);
    }

    @Override
    public void onItemClick(int position, ItemType type) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Unit settings are stored as strings and parsed on every resume, so changes made in
        // settings take effect on return. A missing key falls back to "0". A stored value that is
        // not an integer makes parseInt throw.
        MyApp.potencyUnit = PotencyUnit.fromId(Integer.parseInt(MyApp.mySettings.getString(getString(R.string.PREF_POTENCIAL_UNIT), "0")));
        MyApp.tempUnit = TempUnit.fromId(Integer.parseInt(MyApp.mySettings.getString(getString(R.string.PREF_TEMP), "0")));
        MyApp.colorUnit = ColorUnit.fromId(Integer.parseInt(MyApp.mySettings.getString(getString(R.string.PREF_GRAIN_COLOR), "0")));
    }

    @Override
    public void onSelect(ItemType type) {

    }
}
