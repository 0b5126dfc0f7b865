/*
 * Builds and runs the general-data tab of the recipe screen. The constructor looks up the views
 * under rootView, wires their listeners, and fills the fields from the shared recipe through
 * bind(). Typed values flow back through FieldBindingWatcher objects that report to onTextEdited
 * and onFocusLost. onTextEdited recalculates dependent volumes, gravities and mash water on Recipe
 * according to the target-volume mode, then writes the derived numbers back into their fields. The
 * host context must be a RecipeActivity: its recipe, grain list, summary list and refresh methods
 * are used throughout, and the favourite flag and base64 logo are kept on recipe.data.
 */
package app.recipe.editor;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;

import app.brewing.EditTextListener;
import app.brewing.FieldBindingWatcher;
import app.brewing.ProgressListener;
import app.database.RecipeDatabase;
import app.database.StyleDbHelper;
import app.dialog.DateDialogHelper;
import app.dialog.RecipeImageDialog;
import app.options.BrewMethod;
import app.options.CatalogType;
import app.options.GravityUnit;
import app.options.TargetVolume;
import app.options.UnitSystem;
import app.recipe.ui.RecipeTabHolder;
import app.style.StyleGuide;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

/**
 * Tab holder for general recipe data; the overridden callbacks below (onTextEdited, onFocusLost,
 * onDateTimeSet, bind) are how watchers, the date dialog and the tab switch reach this editor.
 */
public class RecipeEditor extends RecipeTabHolder implements EditTextListener, ProgressListener {

    /**
     * Same object as the activity's recipe field, so every write here is seen by the activity and
     * the other tabs, and the reverse.
     */
    public final Recipe recipe;

    // === EditText
    public EditText recipeName;
    public EditText teaser;
    public EditText tags;
    public EditText numberInBook;
    public EditText author;
    public EditText batchVolume;
    public EditText preBoilVolume;
    public EditText boilTime;
    public EditText styleName;
    public EditText date;

    /**
     * Planned gravities are computed values; they get no watcher and are only rewritten by bind()
     * and updateResults().
     */
    public EditText originalGravity;
    public EditText finalGravity;
    public EditText preBoilGravity;

    /**
     * Equipment inputs; note that lauterLoss is bound to recipe.data.kettleLoss and evaporation to
     * recipe.data.boilOff, so the view names and data names differ.
     */
    public EditText efficiency;
    public EditText evaporation;
    public EditText lauterLoss;
    public EditText fermenterLoss;
    public EditText fermenterVolume;
    public EditText bottlingVolume;

    // actual
    public EditText effectiveness_act;
    public EditText batchVolume_act;
    public EditText boilTime_act;
    public EditText evaporation_act;
    public EditText lauterLoss_act;
    public EditText fermenterLoss_act;
    public EditText preBoilVolume_act;
    public EditText fermenterVolume_act;
    public EditText bottlingVolume_act;
    /**
     * The three measured gravity fields write into gravities rather than recipe.data, so
     * onTextEdited can convert a value typed in SG before it is stored.
     */
    public EditText OG_act;
    public EditText FG_act;
    public EditText OG_pre_act;

    // === LinearLayout
    public final LinearLayout fermTargetGroup;
    /**
     * Only one of the kettle and fermenter target groups is shown at a time, chosen by the
     * target-volume spinner listener.
     */
    public final LinearLayout kettleTargetGroup;
    public final LinearLayout mainGroup;
    public final LinearLayout equipmentDataGroup;
    public final LinearLayout equipmentGroup;
    /**
     * Visible only for recipes in the BATCHES category; bind() hides it otherwise.
     */
    public final LinearLayout brewDateGroup;
    /**
     * Shown for the BJCP_2015 guide; noStyleGroup, with the free-text style name, is shown for
     * NO_GUIDE instead.
     */
    public final LinearLayout guidelineStyleGroup;
    public final LinearLayout noStyleGroup;

    // === ConstraintLayout
    public final ConstraintLayout summaryList;

    // === TextView
    public final TextView teamText;
    /**
     * Unit caption views; bind() rewrites each as "<label>, <volume unit>" so the captions follow
     * the selected unit system.
     */
    public final TextView postBoilUnitText;
    public final TextView preBoilUnitText;
    public final TextView evaporationUnitText;
    public final TextView lossUnitText;
    public final TextView fermenterLossText;
    public final TextView fermenterVolText;
    public final TextView bottlingVolText;
    public final TextView styleText;

    /**
     * Base captions read once from resources in the constructor; bind() appends the current unit
     * to them rather than reloading the strings.
     */
    public final String postBoilUnitLabel;
    public final String preBoilUnitLabel;
    public final String evaporationLabel;
    public final String lauterLossLabel;
    public final String fermenterLossLabel;
    public final String bottlingVolLabel;
    public final String fermenterVolLabel;
    /**
     * Lower-cased so the evaporation caption reads as a rate, e.g. "<label>, <unit>/<hour>".
     */
    public final String hourLabel;

    /**
     * Tint for the favourite icon when the flag is 0; favTint is used when the flag is 1.
     */
    public ColorStateList labelTint;
    public final ColorStateList favTint;

    // === Spinner
    public Spinner spinnerMeasurementUnit;
    /**
     * Position in this spinner maps to BrewMethod through getPos/fromPos, so the array resource
     * order must match the enum positions.
     */
    public Spinner spinBrewMethod;
    public Spinner spinnerGuidelines;
    public Spinner spinnerStyle;
    public Spinner spinnerTargetVol;

    // === ImageButton
    public final ImageButton styleToggleButton;
    public final ImageButton generalDataToggleButton;
    public final ImageButton addLogo;

    // === ImageView
    public final ImageView fav;
    public final ImageView logo;

    /**
     * Scale step for the next logo animation: 0.5 grows the logo, -0.5 shrinks it, and
     * onAnimationEnd flips between the two values.
     */
    public float scaleFactor = 0.5f;
    /**
     * Set while a logo animation runs so extra taps are dropped until onAnimationEnd resets it.
     */
    public boolean animating = false;

    public Context context;

    /**
     * Holds the measured gravities as typed, in the display unit; onTextEdited converts them into
     * recipe.data.
     */
    public Gravities gravities = new Gravities();

    /**
     * Order matters: views are looked up and listeners attached first, then bind() fills the
     * fields, the logo is loaded, and the field watchers are created last, after every field
     * already holds its value. The cast of context to RecipeActivity throws if another context is
     * passed.
     */
    public RecipeEditor(Context context, View rootView) {
        super(rootView);
        this.context = context;
        recipe = ((RecipeActivity) context).recipe;

        labelTint = ColorStateList.valueOf(context.getColor(R.color.label));
        favTint = ColorStateList.valueOf(this.context.getColor(R.color.color_1));

        postBoilUnitLabel = this.context.getString(R.string.PostBoilVolume);
        preBoilUnitLabel = this.context.getString(R.string.PreBoilVol);

        evaporationLabel = this.context.getString(R.string.BoilOff);
        lauterLossLabel = this.context.getString(R.string.KettleLoss);
        fermenterLossLabel = this.context.getString(R.string.FermenterLoss);
        bottlingVolLabel = this.context.getString(R.string.BottlingVolume);
        fermenterVolLabel = this.context.getString(R.string.FermenterVolume);
        hourLabel = this.context.getString(R.string.HOUR).toLowerCase();

        // The helper calls back into onDateTimeSet on this editor when a date is chosen.
        DateDialogHelper dateHelper = new DateDialogHelper(context, this);

        fermTargetGroup = rootView.findViewById(R.id.groupFermTargetText);
        kettleTargetGroup = rootView.findViewById(R.id.groupKettleTargetText);
        mainGroup = rootView.findViewById(R.id.groupMain);
        equipmentDataGroup = rootView.findViewById(R.id.groupGeneralRecipeData);
        equipmentGroup = rootView.findViewById(R.id.groupEquipment);
        brewDateGroup = rootView.findViewById(R.id.groupBrewDate);
        rootView.findViewById(R.id.groupLogo);
        guidelineStyleGroup = rootView.findViewById(R.id.groupGuidleneStyle);
        noStyleGroup = rootView.findViewById(R.id.groupNoStyle);
        summaryList = rootView.findViewById(R.id.contSummaryList);
        teamText = rootView.findViewById(R.id.textBrewer);
        postBoilUnitText = rootView.findViewById(R.id.textPostBoilVol);
        preBoilUnitText = rootView.findViewById(R.id.textPreBoilVol);
        evaporationUnitText = rootView.findViewById(R.id.textBoilOff);
        lossUnitText = rootView.findViewById(R.id.textLoss);
        fermenterLossText = rootView.findViewById(R.id.textFermntLoss);
        fermenterVolText = rootView.findViewById(R.id.textFermntVol);
        bottlingVolText = rootView.findViewById(R.id.textBottlingVol);
        recipeName = rootView.findViewById(R.id.editRecipeName);
        teaser = rootView.findViewById(R.id.editTeaser);
        tags = rootView.findViewById(R.id.editTags);
        numberInBook = rootView.findViewById(R.id.editNum);
        author = rootView.findViewById(R.id.editBrewer);
        batchVolume = rootView.findViewById(R.id.editBatchVol);
        preBoilVolume = rootView.findViewById(R.id.editPreBoilVol);
        boilTime = rootView.findViewById(R.id.editBoilTime);
        evaporation = rootView.findViewById(R.id.editBoilOff);
        lauterLoss = rootView.findViewById(R.id.editKettleLoss);
        fermenterLoss = rootView.findViewById(R.id.editFermntLoss);
        fermenterVolume = rootView.findViewById(R.id.editFermntVol);
        bottlingVolume = rootView.findViewById(R.id.editBottlingVol);
        efficiency = rootView.findViewById(R.id.editRecipeEffect);
        originalGravity = rootView.findViewById(R.id.editOG);
        finalGravity = rootView.findViewById(R.id.editFG);
        OG_pre_act = rootView.findViewById(R.id.editPreboilOGActual);
        preBoilGravity = rootView.findViewById(R.id.editPreboilOG);
        batchVolume_act = rootView.findViewById(R.id.editBatchVolActual);
        preBoilVolume_act = rootView.findViewById(R.id.editPreBoilVolActual);
        boilTime_act = rootView.findViewById(R.id.editBoilTimeActual);
        evaporation_act = rootView.findViewById(R.id.editBoilOffActual);
        lauterLoss_act = rootView.findViewById(R.id.editKettleLossActual);
        fermenterLoss_act = rootView.findViewById(R.id.editFermntLossActual);
        fermenterVolume_act = rootView.findViewById(R.id.editFermntVolActual);
        bottlingVolume_act = rootView.findViewById(R.id.editBottlingVolActual);
        effectiveness_act = rootView.findViewById(R.id.editRecipeEffectActual);
        OG_act = rootView.findViewById(R.id.editOGActual);
        FG_act = rootView.findViewById(R.id.editFGActual);
        styleName = rootView.findViewById(R.id.editStyleName);
        date = rootView.findViewById(R.id.editRecipeDate);
        spinnerMeasurementUnit = rootView.findViewById(R.id.spinnerUnits);
        spinBrewMethod = rootView.findViewById(R.id.spinBrewMethod);
        spinnerGuidelines = rootView.findViewById(R.id.spinnerGuidlines);
        spinnerStyle = rootView.findViewById(R.id.spinnerStyle);
        spinnerTargetVol = rootView.findViewById(R.id.spinnerTargetVol);
        styleToggleButton = rootView.findViewById(R.id.imageButtonStyle);
        generalDataToggleButton = rootView.findViewById(R.id.buttonGeneralData);
        styleText = rootView.findViewById(R.id.textStyle);
        fav = rootView.findViewById(R.id.imageFav);
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the favourite flag between 0 and 1; any other stored value becomes 0 after
                // one tap.
                recipe.data.fav = recipe.data.fav == 0 ? 1 : 0;
                if (recipe.recipeId != 0) {
                    RecipeDatabase database = MyApp.purchaseHelper;
                    ContentValues values = new ContentValues();
                    values.put("fav", recipe.data.fav);
                    // Saved recipes (non-zero id) are written straight to the recipe table by _id;
                    // when the update touches no row the flag is flipped back so memory matches
                    // the database.
                    if (database.db.update("recipe", values, "_id=?", new String[]{Integer.toString(recipe.recipeId)}) <= 0) {
                        // revert the toggle when the row could not be updated
                        recipe.data.fav = recipe.data.fav == 0 ? 1 : 0;
                    }
                } else {
                    // An unsaved recipe has no row to update, so the flag stays in memory and the
                    // recipe is only marked busy.
                    recipe.setBusy(true, (RecipeActivity) RecipeEditor.this.context);
                }
                // Runs in both cases so the icon matches the flag after any revert; listUpdated
                // then tells the activity its list shows stale data.
                updateFavIcon();
                ((RecipeActivity) RecipeEditor.this.context).listUpdated = true;
            }
        });
        logo = rootView.findViewById(R.id.imageLogo);
        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true below consumes the long press, so Android does not also fire the
                // short-click handler that animates the logo.
                RecipeImageDialog.getInstance().showImageOptions(RecipeEditor.this.context, 4, (RecipeActivity) RecipeEditor.this.context);
                return true;
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while an animation is running, so scaleFactor and the layout size
                // cannot get out of step.
                if (animating) {
                    return;
                }
                logo.getMeasuredHeight();

                logo.getMeasuredHeight();

                // Grow step: the layout is doubled while the view is drawn at half scale, so
                // nothing jumps on screen. For a 100x100 logo the layout becomes 200x200 drawn at
                // 0.5, which still looks 100x100.
                if (scaleFactor == 0.5f) {
                    logo.setScaleX(0.5f);
                    logo.setScaleY(0.5f);
                    ViewGroup.LayoutParams lp = logo.getLayoutParams();

                    // Inside this branch scaleFactor is always 0.5, so both sizes are doubled
                    // here.
                    lp.width = (scaleFactor == 0.5f) ? lp.width * 2 : lp.width / 2;
                    lp.height = (scaleFactor == 0.5f) ? lp.height * 2 : lp.height / 2;
                    logo.setLayoutParams(lp);
                }

                // scaleXBy adds to the current scale: on growing, 0.5 + 0.5 reaches 1.0 (the
                // 200x200 layout at full size); on shrinking, 1.0 - 0.5 reaches 0.5.
                animating = true;
                logo.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Shrink step: after scaling down to 0.5, the layout is halved (200x200 to
                        // 100x100) so that resetting the scale to 1 below leaves the visible size
                        // unchanged.
                        if (scaleFactor == -0.5f) {
                            ViewGroup.LayoutParams lp = logo.getLayoutParams();
                            lp.width = (scaleFactor == 0.5f) ? lp.width * 2 : lp.width / 2;
                            lp.height = (scaleFactor == 0.5f) ? lp.height * 2 : lp.height / 2;
                            logo.setLayoutParams(lp);
                        }

                        // Switches direction for the next tap: 0.5 becomes -0.5 and -0.5 becomes
                        // 0.5.
                        scaleFactor = (scaleFactor != 0.5f) ? 0.5f : -0.5f;
                        // Scale returns to 1 after each run because the size change has been moved
                        // into the layout params.
                        logo.setScaleX(1);
                        logo.setScaleY(1);
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                        .scaleXBy(scaleFactor)
                        .scaleYBy(scaleFactor)
                        .setDuration(250);
            }
        });

        addLogo = rootView.findViewById(R.id.imageButtonAddLogo);
        // Picking the image is done by the activity; the result is expected back through setLogo.
        addLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RecipeActivity) RecipeEditor.this.context).pickImage();
            }
        });

        // Spinner position maps to UnitSystem through fromId and back through getId, so the
        // units_list resource order must match those ids.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(MyApp.appContext,
                R.array.units_list, R.layout.spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMeasurementUnit.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(MyApp.appContext,
                R.array.BREW_METHOD, R.layout.spinner);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinBrewMethod.setAdapter(adapter2);

        // Position maps to TargetVolume through fromPos/getPos, so TARGET_VOLUME must follow the
        // enum order.
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(MyApp.appContext,
                R.array.TARGET_VOLUME, R.layout.spinner);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTargetVol.setAdapter(adapter3);

        TabLayout tabLayout = rootView.findViewById(R.id.tabLayoutMain);

        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the main data and summary list and rebinds every field, so values
                // changed on the equipment tab are reformatted; tab 1 shows only the equipment
                // group. Other positions change nothing.
                switch (tab.getPosition()) {
                    case 0:
                        mainGroup.setVisibility(View.VISIBLE);
                        summaryList.setVisibility(View.VISIBLE);
                        equipmentGroup.setVisibility(View.GONE);
                        bind();
                        break;
                    case 1:
                        mainGroup.setVisibility(View.GONE);
                        summaryList.setVisibility(View.GONE);
                        equipmentGroup.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);

        // The "init" tag marks the selection made just below as programmatic; refreshIfUntagged
        // clears it on the first callback without marking the recipe busy.
        spinBrewMethod.setTag("init");
        spinBrewMethod.setSelection(recipe.data.method.getPos());
        spinBrewMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The enum is stored before refreshIfUntagged so the recipe already holds the new
                // method when it is marked busy.
                recipe.data.method = BrewMethod.fromPos(pos);
                refreshIfUntagged(RecipeEditor.this, ((Spinner) parent));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerTargetVol.setTag("init");
        spinnerTargetVol.setSelection(recipe.data.targetVolume.getPos());
        spinnerTargetVol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                recipe.data.targetVolume = TargetVolume.fromPos(pos);
                recipe.data.targetVolume = TargetVolume.fromPos(pos);
                // Only KETTLE and FERMENTER switch the groups; any other value leaves their
                // visibility as it was.
                if (recipe.data.targetVolume == TargetVolume.KETTLE) {
                    kettleTargetGroup.setVisibility(View.VISIBLE);
                    fermTargetGroup.setVisibility(View.GONE);
                } else if (recipe.data.targetVolume == TargetVolume.FERMENTER) {
                    fermTargetGroup.setVisibility(View.VISIBLE);
                    kettleTargetGroup.setVisibility(View.GONE);
                }
                refreshIfUntagged(RecipeEditor.this, ((Spinner) parent));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This spinner is not tagged; the listener compares against the stored unit instead, so
        // the setSelection with the current unit in the constructor changes nothing.
        spinnerMeasurementUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                UnitSystem unitSystem = UnitSystem.fromId(pos);
                // Only a real change converts: the activity converts the stored values, the recipe
                // is marked busy and notified, and bind() reformats every field and unit caption
                // in the new system.
                if (recipe.data.unit != unitSystem) {
                    recipe.data.unit = unitSystem;
                    ((RecipeActivity) RecipeEditor.this.context).convertUnit(unitSystem);

                    recipe.setBusy(true, (RecipeActivity) RecipeEditor.this.context);
                    recipe.notified = true;
                    bind();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                StyleDbHelper helper = MyApp.styleDatabase;
                // Position pos maps to a style id through the styleIds list, which the constructor
                // fills in the same order as the adapter rows; the HTML text returned for that
                // style fills the style description view.
                String styleText = helper.loadStyle(helper.styleIds.get(pos), recipe.data);
                RecipeEditor.this.styleText.setText(Html.fromHtml(styleText));
                ((RecipeActivity) RecipeEditor.this.context).updateStyleGuide();
                refreshIfUntagged(RecipeEditor.this, ((Spinner) parent));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerGuidelines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position maps to StyleGuide through fromPos, matching the order of getSpinItems
                // used for the adapter.
                recipe.data.styleGuide = StyleGuide.fromPos(pos);
                if (recipe.data.styleGuide == StyleGuide.BJCP_2015) {
                    guidelineStyleGroup.setVisibility(View.VISIBLE);
                    noStyleGroup.setVisibility(View.GONE);
                } else if (recipe.data.styleGuide == StyleGuide.NO_GUIDE) {
                    guidelineStyleGroup.setVisibility(View.GONE);
                    noStyleGroup.setVisibility(View.VISIBLE);
                    // Refills the free-text name from the stored value each time NO_GUIDE is
                    // chosen.
                    styleName.setText(recipe.data.styleName);
                }
                refreshIfUntagged(RecipeEditor.this, ((Spinner) parent));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A recipe without a guide defaults to BJCP_2015 before the spinner is set, since getPos
        // is called on this value below.
        if (recipe.data.styleGuide == null) {
            recipe.data.styleGuide = StyleGuide.BJCP_2015;
        }

        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter(context,
                R.layout.spinner, StyleGuide.getSpinItems());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGuidelines.setAdapter(arrayAdapter);
        spinnerGuidelines.setTag("init");
        // Tag set before selecting, so this first selection does not mark the recipe busy.
        spinnerGuidelines.setSelection(recipe.data.styleGuide.getPos());

        arrayAdapter = new ArrayAdapter(context, R.layout.spinner);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item14);
        StyleDbHelper styleDb = MyApp.styleDatabase;
        // Styles are read ordered by family, which gives the spinner rows their order.
        Cursor cursor = styleDb.db.query("style", new String[]{"_id,STYLE_NAME,CAT_NO,STYLE_FAMILY"}, "", null, null, null,
                "STYLE_FAMILY", null);
        // Both the adapter and styleIds are cleared before filling so that row i of the spinner
        // always pairs with styleIds.get(i).
        arrayAdapter.clear();
        styleDb.styleIds.clear();
        while (cursor.moveToNext()) {
            // Each row reads "<family> / <name> (<category number>)", with the id stored at the
            // same index.
            String style = cursor.getString(cursor.getColumnIndex("STYLE_FAMILY"))
                    + " / " + cursor.getString(cursor.getColumnIndex("STYLE_NAME"))
                    + " (" + cursor.getString(cursor.getColumnIndex("CAT_NO")) + ")";
            arrayAdapter.add(style);
            styleDb.styleIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        spinnerStyle.setAdapter(arrayAdapter);

        // The saved style is preselected only when a guide is in use. indexOf gives -1 when
        // styleID is not among the loaded ids, and the spinner then keeps its first row.
        if (recipe.data.styleGuide != StyleGuide.NO_GUIDE) {
            StyleDbHelper helper = MyApp.styleDatabase;
            int pos = helper.styleIds.indexOf(recipe.data.styleID);
            spinnerStyle.setTag("init");
            if (pos >= 0) spinnerStyle.setSelection(pos);
        }

        // Expanding and collapsing swap the icon: minus while the section is visible, cross while
        // it is hidden.
        styleToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleText.setVisibility((styleText.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                styleToggleButton.setImageDrawable((styleText.getVisibility() == View.VISIBLE) ? MyApp.minusIcon : MyApp.crossIcon);
            }
        });

        generalDataToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                equipmentDataGroup.setVisibility((equipmentDataGroup.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                generalDataToggleButton.setImageDrawable((equipmentDataGroup.getVisibility() == View.VISIBLE) ? MyApp.minusIcon : MyApp.crossIcon);
            }
        });

        ((RecipeActivity) context).extraRecycler = rootView.findViewById(R.id.SummaryListView);
        ((RecipeActivity) context).extraRecycler.setAdapter(((RecipeActivity) context).summaryList);

        // The summary list lives in this tab's layout but is owned by the activity, which keeps
        // the recycler reference and its adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        ((RecipeActivity) context).extraRecycler.setLayoutManager(layoutManager);

        // The date is passed in as stored (a long). The 0 comes back as pos in onDateTimeSet,
        // which ignores it.
        date.setOnClickListener(v -> dateHelper.showDatePicker(recipe.data.date, 0));

        // Fills every field before the watchers below exist; loadLogo(false) reuses an already
        // decoded bitmap.
        bind();
        loadLogo(false);
        // For a new recipe in the RECIPES category the general-data section is toggled once, from
        // its layout default.
        if (recipe.recipeId == 0 && recipe.category == CatalogType.RECIPES) {
            generalDataToggleButton.callOnClick();
        }

        // Selects the stored unit; the unit listener sees no change and does not convert.
        spinnerMeasurementUnit.setSelection(recipe.data.unit.getId());

        // text
        new FieldBindingWatcher(recipeName, FieldBindingWatcher.BindingType.STRING, recipe.data, "name", this);
        new FieldBindingWatcher(teaser, FieldBindingWatcher.BindingType.STRING, recipe.data, "teaser", this);
        new FieldBindingWatcher(tags, FieldBindingWatcher.BindingType.STRING, recipe.data, "tags", this);
        // The number-in-book field is parsed as INT; the name strings passed here match fields of
        // recipe.data that bind() reads, such as num and brewer.
        new FieldBindingWatcher(numberInBook, FieldBindingWatcher.BindingType.INT, recipe.data, "num", this);
        new FieldBindingWatcher(author, FieldBindingWatcher.BindingType.STRING, recipe.data, "brewer", this);
        new FieldBindingWatcher(styleName, FieldBindingWatcher.BindingType.STRING, recipe.data, "styleName", this);

        // double
        new FieldBindingWatcher(efficiency, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "effect", this, 100d);
        // Volume fields bind by field name; for example batchVolume writes bathVol, the same field
        // bind() formats and onTextEdited uses for its R.id.editBatchVol case.
        new FieldBindingWatcher(batchVolume, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "bathVol", this);
        new FieldBindingWatcher(preBoilVolume, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "bathPreBoilVol", this);
        new FieldBindingWatcher(boilTime, FieldBindingWatcher.BindingType.INT, ((RecipeActivity) context).recipe.data, "boilTime", this);
        new FieldBindingWatcher(evaporation, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "boilOff", this);
        new FieldBindingWatcher(lauterLoss, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "kettleLoss", this);
        new FieldBindingWatcher(fermenterVolume, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "fermenterVol", this);
        new FieldBindingWatcher(fermenterLoss, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "fermenterLoss", this);
        new FieldBindingWatcher(bottlingVolume, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "bottlingVol", this);
        new FieldBindingWatcher(effectiveness_act, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "effect_act", this);
        new FieldBindingWatcher(batchVolume_act, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "bathVol_act", this);
        new FieldBindingWatcher(preBoilVolume_act, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "bathPreBoilVol_act", this);
        new FieldBindingWatcher(boilTime_act, FieldBindingWatcher.BindingType.INT, ((RecipeActivity) context).recipe.data, "boilTime_act", this);
        new FieldBindingWatcher(evaporation_act, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "boilOff_act", this);
        new FieldBindingWatcher(lauterLoss_act, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "kettleLoss_act", this);
        new FieldBindingWatcher(fermenterVolume_act, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "fermenterVol_act", this);
        new FieldBindingWatcher(fermenterLoss_act, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "fermenterLoss_act", this);
        new FieldBindingWatcher(bottlingVolume_act, FieldBindingWatcher.BindingType.DOUBLE, ((RecipeActivity) context).recipe.data, "bottlingVol_act", this);
        // Target is gravities, not recipe.data, so these values arrive in the display unit and
        // onTextEdited converts them.
        new FieldBindingWatcher(OG_act, FieldBindingWatcher.BindingType.DOUBLE, gravities, "OG_act", this);
        new FieldBindingWatcher(FG_act, FieldBindingWatcher.BindingType.DOUBLE, gravities, "FG_act", this);
        new FieldBindingWatcher(OG_pre_act, FieldBindingWatcher.BindingType.DOUBLE, gravities, "OG_pre_act", this);
    }

    /**
     * Called from spinner listeners; a tagged spinner was set by code, an untagged one by the
     * user. The tag is cleared every time, so only the first callback after tagging is skipped.
     */
    public static void refreshIfUntagged(RecipeEditor editor, Spinner spinner) {
        // a tagged spinner is being set programmatically, so it does not mark the recipe as changed
        if (spinner.getTag() == null) {
            editor.recipe.setBusy(true, (RecipeActivity) editor.context);
        }
        spinner.setTag(null);
    }

    @Override
    public void bind() {
        // Batches show a brewer caption and the brew date; all other categories show author and
        // hide the date.
        if (recipe.category == CatalogType.BATCHES) {
            teamText.setText(context.getString(R.string.Brewer));
            brewDateGroup.setVisibility(View.VISIBLE);
        } else {
            teamText.setText(context.getString(R.string.Author));
            brewDateGroup.setVisibility(View.GONE);
        }

        updateFavIcon();

        author.setText(recipe.data.brewer);
        recipeName.setText(recipe.data.name);
        teaser.setText(recipe.data.teaser);
        tags.setText(recipe.data.tags);
        // Whole numbers use Integer.toString; volumes go through recipe.formatVolume so they
        // follow the recipe's unit formatting.
        numberInBook.setText(Integer.toString(recipe.data.num));
        date.setText(DateTimeUtils.formatLocalDate(recipe.data.date));

        batchVolume.setText(recipe.formatVolume(recipe.data.bathVol));
        boilTime.setText(Integer.toString(recipe.data.boilTime));
        evaporation.setText(recipe.formatVolume(recipe.data.boilOff));
        preBoilVolume.setText(recipe.formatVolume(recipe.data.bathPreBoilVol));
        lauterLoss.setText(recipe.formatVolume(recipe.data.kettleLoss));

        fermenterVolume.setText(recipe.formatVolume(recipe.data.fermenterVol));
        fermenterLoss.setText(recipe.formatVolume(recipe.data.fermenterLoss));
        bottlingVolume.setText(recipe.formatVolume(recipe.data.bottlingVol));
        efficiency.setText(UnitSystem.toOneDecimalString(recipe.data.effect));

        // The four gravity texts come from Recipe so they use its current gravity mode.
        originalGravity.setText(recipe.getOgText());
        finalGravity.setText(recipe.getFgText());
        preBoilGravity.setText(recipe.getPreBoilGravityText());
        OG_pre_act.setText(recipe.getPreBoilActualText());

        batchVolume_act.setText(recipe.formatVolume(recipe.data.bathVol_act));
        boilTime_act.setText(Integer.toString(recipe.data.boilTime_act));
        evaporation_act.setText(recipe.formatVolume(recipe.data.boilOff_act));
        preBoilVolume_act.setText(recipe.formatVolume(recipe.data.bathPreBoilVol_act));
        lauterLoss_act.setText(recipe.formatVolume(recipe.data.kettleLoss_act));
        fermenterVolume_act.setText(recipe.formatVolume(recipe.data.fermenterVol_act));
        fermenterLoss_act.setText(recipe.formatVolume(recipe.data.fermenterLoss_act));
        bottlingVolume_act.setText(recipe.formatVolume(recipe.data.bottlingVol_act));
        effectiveness_act.setText(recipe.formatVolume(recipe.data.effect_act));

        // Stored values are on the scale Recipe.sgToPlato produces; in SG mode they are converted
        // back and shown with three decimals, otherwise shown as stored with two.
        OG_act.setText(
                recipe.gravityMode == GravityUnit.SG ? UnitSystem.toThreeDecimalString(Recipe.gravityToSg(recipe.data.OG_act)) : UnitSystem.toTwoDecimalString(recipe.data.OG_act));
        FG_act.setText(
                recipe.gravityMode == GravityUnit.SG ? UnitSystem.toThreeDecimalString(Recipe.gravityToSg(recipe.data.FG_act)) : UnitSystem.toTwoDecimalString(recipe.data.FG_act));

        // Every volume caption gets the same unit label; evaporation also gets the lower-cased
        // hour label as a rate.
        String unitLabel = UnitSystem.volumeLabel(recipe.data.unit);
        postBoilUnitText.setText(postBoilUnitLabel + ", " + unitLabel);
        preBoilUnitText.setText(preBoilUnitLabel + ", " + unitLabel);
        evaporationUnitText.setText(evaporationLabel + ", " + unitLabel + "/" + hourLabel);
        lossUnitText.setText(lauterLossLabel + ", " + unitLabel);
        fermenterLossText.setText(fermenterLossLabel + ", " + unitLabel);
        fermenterVolText.setText(fermenterVolLabel + ", " + unitLabel);
        bottlingVolText.setText(bottlingVolLabel + ", " + unitLabel);

        // Refreshes the activity's result views, then the summary list, after all fields hold
        // current values.
        updateResults();

        ((RecipeActivity) context).populateSummaryList();
    }

    /**
     * Called for each bound field after its watcher reports an edit. The recipe is marked busy
     * first; then the branch for the edited view recalculates what depends on it and writes the
     * derived fields back. Only the batch-volume and fermenter-volume branches fall through to the
     * mash-water step at the end; every other branch returns.
     */
    @Override
    public void onTextEdited(EditText view) {
        recipe.setBusy(true, (RecipeActivity) context);
        // In KETTLE mode batch volume drives the rest: pre-boil, fermenter and bottling volumes,
        // gravity and attenuation are all recalculated from it.
        if (view.getId() == R.id.editBatchVol) {
            if (recipe.data.targetVolume == TargetVolume.KETTLE) {
                recipe.calcPreBoilVol();
                recipe.calcFermenterVol();
                recipe.calcBottlingVol();
                recipe.calcGravity(((RecipeActivity) context).grainList.items);
                recipe.calcAttenuation();
                preBoilVolume.setText(recipe.formatVolume(recipe.data.bathPreBoilVol));
                fermenterVolume.setText(recipe.formatVolume(recipe.data.fermenterVol));
                bottlingVolume.setText(recipe.formatVolume(recipe.data.bottlingVol));
                updateResults();
            } else if (recipe.data.targetVolume == TargetVolume.FERMENTER) {
                // In FERMENTER mode the fermenter volume is fixed, so only pre-boil volume and
                // gravity follow, and the kettle loss takes up the difference below.
                recipe.calcPreBoilVol();
                recipe.calcGravity(((RecipeActivity) context).grainList.items);
                recipe.calcAttenuation();
                preBoilVolume.setText(recipe.formatVolume(recipe.data.bathPreBoilVol));
                updateResults();

                // Loss is batch minus fermenter volume, never negative: 23 and 21 give 2, while 20
                // and 21 give 0.
                recipe.data.kettleLoss = (recipe.data.bathVol < recipe.data.fermenterVol) ? 0D : recipe.data.bathVol - recipe.data.fermenterVol;
                lauterLoss.setText(recipe.formatVolume(recipe.data.kettleLoss));
            }
        } else if (view.getId() == R.id.editFermntVol) {
            // In KETTLE mode changing the fermenter volume only moves the kettle loss and bottling
            // volume; batch volume stays as entered.
            if (recipe.data.targetVolume == TargetVolume.KETTLE) {
                recipe.data.kettleLoss = (recipe.data.bathVol < recipe.data.fermenterVol) ? 0D : recipe.data.bathVol - recipe.data.fermenterVol;
                lauterLoss.setText(recipe.formatVolume(recipe.data.kettleLoss));

                recipe.calcBottlingVol();
                bottlingVolume.setText(recipe.formatVolume(recipe.data.bottlingVol));
            } else if (recipe.data.targetVolume == TargetVolume.FERMENTER) {
                // In FERMENTER mode batch volume is rebuilt from the target: fermenter 21 plus
                // kettle loss 2 gives 23, and pre-boil volume and gravity follow from it.
                recipe.data.bathVol = recipe.data.fermenterVol + recipe.data.kettleLoss;
                batchVolume.setText(recipe.formatVolume(recipe.data.bathVol));
                recipe.calcPreBoilVol();
                recipe.calcGravity(((RecipeActivity) context).grainList.items);
                recipe.calcAttenuation();

                preBoilVolume.setText(recipe.formatVolume(recipe.data.bathPreBoilVol));
                updateResults();
                recipe.calcBottlingVol();
                bottlingVolume.setText(recipe.formatVolume(recipe.data.bottlingVol));
            }
        } else if (view.getId() == R.id.editPreBoilVol) {
            // A new pre-boil volume changes the boil time instead of the other way round; gravity
            // and mash water are then recalculated.
            recipe.calcBoilTime();
            boilTime.setText(UnitSystem.toWholeString(recipe.data.boilTime));
            recipe.calcGravity(((RecipeActivity) context).grainList.items);
            updateResults();
            recipe.calcMashWater(((RecipeActivity) context).grainList.items, false);
            return;
        } else if (view.getId() == R.id.editBoilTime) {
            // A new boil time changes the pre-boil volume, which changes gravity.
            recipe.calcPreBoilVol();
            preBoilVolume.setText(UnitSystem.toOneDecimalString(recipe.data.bathPreBoilVol));
            recipe.calcGravity(((RecipeActivity) context).grainList.items);
            updateResults();
            return;
        } else if (view.getId() == R.id.editKettleLoss) {
            // In KETTLE mode kettle loss reduces what reaches the fermenter and bottling; in
            // FERMENTER mode it raises the batch volume instead.
            if (recipe.data.targetVolume == TargetVolume.KETTLE) {
                recipe.calcFermenterVol();
                recipe.calcBottlingVol();
                fermenterVolume.setText(recipe.formatVolume(recipe.data.fermenterVol));
                bottlingVolume.setText(recipe.formatVolume(recipe.data.bottlingVol));
            } else if (recipe.data.targetVolume == TargetVolume.FERMENTER) {
                // Same rule as for a fermenter-volume edit in this mode: batch volume = fermenter
                // volume + kettle loss.
                recipe.data.bathVol = recipe.data.fermenterVol + recipe.data.kettleLoss;
                recipe.calcPreBoilVol();
                preBoilVolume.setText(recipe.formatVolume(recipe.data.bathPreBoilVol));
                batchVolume.setText(recipe.formatVolume(recipe.data.bathVol));
                recipe.calcGravity(((RecipeActivity) context).grainList.items);
                updateResults();
                recipe.calcMashWater(((RecipeActivity) context).grainList.items, true);
            }
            return;
        } else if (view.getId() == R.id.editBoilOff) {
            // Boil-off changes the pre-boil volume needed for the same batch, and so the gravity.
            recipe.calcPreBoilVol();
            preBoilVolume.setText(Double.toString(recipe.data.bathPreBoilVol));
            recipe.calcGravity(((RecipeActivity) context).grainList.items);
            updateResults();
            return;
        } else if (view.getId() == R.id.editFermntLoss) {
            // Fermenter loss affects only the volumes after the fermenter.
            recipe.calcFermenterVol();
            recipe.calcBottlingVol();

            fermenterVolume.setText(recipe.formatVolume(recipe.data.fermenterVol));
            bottlingVolume.setText(recipe.formatVolume(recipe.data.bottlingVol));
            return;
        } else if (view.getId() == R.id.editBatchVolActual) {
            // Actual effectiveness depends on the measured batch volume, the grain list and the
            // actual OG.
            recipe.calcActualEffect(((RecipeActivity) context).grainList.items);
            effectiveness_act.setText(Double.toString(recipe.data.effect_act));
            return;
        } else if (view.getId() == R.id.editOGActual) {
            // In SG mode the typed value is converted before storing, so recipe.data always holds
            // the sgToPlato scale; effectiveness is then recalculated from it.
            recipe.data.OG_act = recipe.gravityMode == GravityUnit.SG ? Recipe.sgToPlato(gravities.OG_act) : gravities.OG_act;
            recipe.calcActualEffect(((RecipeActivity) context).grainList.items);
            effectiveness_act.setText(Double.toString(recipe.data.effect_act));
            return;
        } else if (view.getId() == R.id.editFGActual) {
            // Final and pre-boil gravities are only stored, with the same SG conversion; nothing
            // is derived from them here.
            recipe.data.FG_act = recipe.gravityMode == GravityUnit.SG ? Recipe.sgToPlato(gravities.FG_act) : gravities.FG_act;
            return;
        } else if (view.getId() == R.id.editPreboilOGActual) {
            recipe.data.OG_pre_act = recipe.gravityMode == GravityUnit.SG ? Recipe.sgToPlato(gravities.OG_pre_act) : gravities.OG_pre_act;
            return;
        } else if (view.getId() == R.id.editRecipeName) {
            // The toolbar title follows the name held in recipe.data, not the view text.
            RecipeActivity activity = (RecipeActivity) context;
            activity.toolbar.setTitle(activity.recipe.data.name);
            return;
        } else if (view.getId() == R.id.editRecipeEffect) {
            RecipeActivity activity = (RecipeActivity) context;
            // Planned efficiency is capped at 100; a typed 120 is stored as 100 before the recipe
            // is refreshed.
            activity.recipe.data.effect = activity.recipe.data.effect > 100f ? 100f : activity.recipe.data.effect;
            ((RecipeActivity) context).refreshRecipe(true);
            updateResults();
            return;
        } else {
            ((RecipeActivity) context).refreshRecipe(true);
            return;
        }
        // Reached only from the batch-volume and fermenter-volume branches.
        recipe.calcMashWater(((RecipeActivity) context).grainList.items, true);
    }

    /**
     * A null argument keeps the current logo but still marks the recipe modified and busy, and
     * forces the bitmap to be decoded again.
     */
    public void setLogo(String logoData) {
        if (logoData != null) {
            recipe.data.logo = logoData;
        }
        recipe.modified = true;
        recipe.setBusy(true, (RecipeActivity) context);

        loadLogo(true);
    }

    /**
     * Rewrites the four gravity fields from Recipe and asks the activity to refresh its own result
     * views; call it after any recalculation of gravity.
     */
    public final void updateResults() {
        originalGravity.setText(recipe.getOgText());
        finalGravity.setText(recipe.getFgText());
        preBoilGravity.setText(recipe.getPreBoilGravityText());
        OG_pre_act.setText(recipe.getPreBoilActualText());
        ((RecipeActivity) context).updateResultViews();
    }

    /**
     * Only a flag of exactly 1 gets the favourite tint; any other value shows the label tint.
     */
    public final void updateFavIcon() {
        fav.setBackgroundTintList(recipe.data.fav == 1 ? favTint : labelTint);
    }

    /**
     * Shows either the logo or the add button, never both. A null or empty logo string clears the
     * cached bitmap; otherwise the base64 string is decoded only when no bitmap is cached or
     * reload is true. Summary item 0 is redrawn afterwards in both cases.
     */
    public final void loadLogo(boolean reload) {
        if (recipe.data.logo == null || recipe.data.logo.isEmpty()) {
            recipe.image = null;
            logo.setImageBitmap(null);
            logo.setVisibility(View.GONE);
            addLogo.setVisibility(View.VISIBLE);
        } else {
            if (recipe.image == null || reload) {
                byte[] blob = Base64.decode(recipe.data.logo, Base64.DEFAULT);
                recipe.image = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            }
            logo.setImageBitmap(recipe.image);
            logo.setVisibility(View.VISIBLE);
            addLogo.setVisibility(View.GONE);
        }
        ((RecipeActivity) context).summaryList.notifyItemChanged(0);
    }

    /**
     * Shows the chosen date in local format, stores it as the raw long the picker returned, and
     * marks the recipe busy; the tag is not read.
     */
    @Override
    public void onDateTimeSet(long value, String tag, int pos) {
        date.setText(DateTimeUtils.formatLocalDate(value));
        recipe.data.date = value;
        recipe.setBusy(true, (RecipeActivity) context);
    }

    /**
     * Any bound field losing focus makes the activity refresh the whole recipe.
     */
    @Override
    public void onFocusLost(EditText view) {
        ((RecipeActivity) context).refreshRecipe(true);
    }

    /**
     * Holder for the three measured gravities as typed, each starting at 0; bind() does not fill
     * it, and onTextEdited copies and converts its values into recipe.data.
     */
    public class Gravities {
        public double OG_act = 0d;
        public double FG_act = 0d;
        public double OG_pre_act = 0d;
    }
}
