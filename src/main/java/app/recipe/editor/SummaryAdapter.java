/*
 * Builds the rows of a recipe summary list from MiscIngredient items, where each item's mDataType
 * picks both the row layout and how the row is dressed. getItemViewType passes the type id to
 * onCreateViewHolder, which inflates a logo layout for LOGO and a shared list layout for every
 * other type. onBindViewHolder then shows either the title group or the data group, or sizes the
 * logo, and picks an icon and tint for each ingredient type. The recipe comes from the hosting
 * RecipeActivity and supplies the logo image.
 */
package app.recipe.editor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import app.brewing.SrmColors;
import app.dialog.RecipeImageDialog;
import app.model.MiscIngredient;
import app.options.ItemType;
import app.options.adjunct.AdjunctType;
import app.grain.GrainType;
import app.options.yeast.YeastForm;
import app.ingredient.dialog.RefListAdapter;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

public class SummaryAdapter<T> extends RefListAdapter<MiscIngredient> {

    /**
     * Read once in the constructor; the LOGO branch reads its image field on every bind, so a
     * changed image appears once that row is rebound.
     */
    public final Recipe recipe;
    public final LayoutInflater inflater;

    public SummaryAdapter(Context context) {
        super(context);
        MyApp.appContext.getString(R.string.Attenuation);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The context must be a RecipeActivity, because it is cast here to reach its recipe; any
        // other Context throws ClassCastException.
        this.recipe = ((RecipeActivity) this.context).recipe;
    }


    /**
     * Serves both layouts; logoView is assigned only for LOGO rows, and the binding code touches
     * it only in its LOGO branch.
     */
    public class SummaryRowHolder extends RecyclerView.ViewHolder{

        public final TextView nameView;
        public final TextView amountView;
        public final TextView titleView;
        public ImageView logoView;

        public final LinearLayout titleGroup;
        public final LinearLayout dataGroup;

        public SummaryRowHolder(@NotNull View rowView, ItemType rowType){
            super(rowView);

            // For data view items:
            this.nameView = rowView.findViewById(R.id.textName);
            this.amountView = rowView.findViewById(R.id.textAmount);

            this.titleView = rowView.findViewById(R.id.textTitle);

            if(rowType == ItemType.LOGO){
                this.logoView = rowView.findViewById(R.id.imageLogo);

                // Clicking the logo opens the image dialog
                this.logoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click opens the recipe image options, passing the adapter's context
                        // both as the Context and, cast, as the RecipeActivity.
                        RecipeImageDialog.getInstance().showImageOptions(context, 4, (RecipeActivity) context);
                    }
                });
            }
            // For title view items:
            this.titleGroup = rowView.findViewById(R.id.groupTitle);
            this.dataGroup = rowView.findViewById(R.id.groupData);
        }
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {

        // Only the LOGO id gets the logo layout; every other id is mapped back through
        // ItemType.fromId, so this method and getItemViewType must use the same id scheme.
        if (viewType == ItemType.LOGO.getId()) {
            View re = inflater.inflate(R.layout.recipe_tab_summary_logo_row, parent, false);
            return new SummaryRowHolder(re, ItemType.LOGO);
        } else {
            View re = inflater.inflate(R.layout.recipe_tab_summary_list_row, parent, false);
            return new SummaryRowHolder(re, ItemType.fromId(viewType));
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Return the data type associated with this row
        return items.get(position).mDataType.getId();
    }


    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {

        MiscIngredient ing = items.get(position);
        // Holders are recycled across row types, so every non-logo row first restores amount
        // visibility, 12 text size, start alignment and no tint, undoing what an earlier
        // WATER_PROFILE or GRAIN binding may have set.
        if(ing.mDataType != ItemType.LOGO) {

            ((SummaryRowHolder)holder).amountView.setVisibility(View.VISIBLE);
            ((SummaryRowHolder)holder).nameView.setTextSize(12);
            ((SummaryRowHolder)holder).nameView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            ((SummaryRowHolder)holder).nameView.setForegroundTintList(null);

            ((SummaryRowHolder)holder).nameView.setText(
                    Html.fromHtml(ing.mName));
            ((SummaryRowHolder)holder).amountView.setText(ing.mAmountText);
        }

        // mName is parsed as HTML; newlines become <br> first because HTML rendering would
        // otherwise fold them into spaces.
        if(ing.mDataType == ItemType.TITLE || ing.mDataType == ItemType.BEER_STYLE){

            ((SummaryRowHolder)holder).titleView.setText(
                    Html.fromHtml(ing.mName.replace("\n","<br>")));

            ((SummaryRowHolder)holder).titleGroup.setVisibility(View.VISIBLE);
            ((SummaryRowHolder)holder).dataGroup.setVisibility(View.GONE);

            // The else branch clears the drawables so that a recycled holder which last showed a
            // BEER_STYLE row loses its guide icon.
            if(ing.mDataType == ItemType.BEER_STYLE){
                ((SummaryRowHolder)holder).titleView.setCompoundDrawablesWithIntrinsicBounds(
                        context.getDrawable(R.drawable.ic_guide), null, null, null);
            }else {
                ((SummaryRowHolder) holder).titleView.setCompoundDrawables(null, null, null, null);
            }

        }else if(ing.mDataType == ItemType.LOGO){

            // Without an image, the placeholder gets back the layout's 64 dp. A recipe image is
            // forced to a 300 dp square.
            if(recipe.image == null) {
                ViewGroup.LayoutParams layoutSize = ((SummaryRowHolder) holder).logoView.getLayoutParams();
                layoutSize.width = layoutSize.height = MyApp.dpToPx(64);
                ((SummaryRowHolder) holder).logoView.setLayoutParams(layoutSize);
                ((SummaryRowHolder) holder).logoView.setImageDrawable(
                        context.getDrawable(android.R.drawable.ic_menu_gallery));
            }else{
                // Show the image at 300 dp
                ViewGroup.LayoutParams originalSize = ((SummaryRowHolder) holder).logoView.getLayoutParams();
                // Width and height are both set to 300 dp converted to pixels, and the params
                // object is written back so the view lays out again at the new size.
                originalSize.width = MyApp.dpToPx(300);
                originalSize.height = MyApp.dpToPx(300);
                ((SummaryRowHolder) holder).logoView.setLayoutParams(originalSize);

                ((SummaryRowHolder) holder).logoView.setImageBitmap(recipe.image);
            }

        }else{

            ((SummaryRowHolder)holder).titleGroup.setVisibility(View.GONE);
            ((SummaryRowHolder)holder).dataGroup.setVisibility(View.VISIBLE);
        }

        // Set the icon and color according to the type of ingredient
        if(ing.mDataType == ItemType.WATER){

            ((SummaryRowHolder)holder).nameView.setForeground(
                    context.getDrawable(R.drawable.ic_tun_sq_20));

        }else if(ing.mDataType == ItemType.GRAIN){

            // The tint comes from the grain's SRM value: SrmColors.srmColor gives a colour string
            // that Color.parseColor turns into an int, and parseColor throws
            // IllegalArgumentException for a string it cannot read.
            double srm = ing.mColorSRM;
            ColorStateList color = ColorStateList.valueOf(Color.parseColor(SrmColors.srmColor(srm)));

            // The icon is chosen by the GrainType ordinal, so reordering that enum changes which
            // icon each grain gets; ordinal 1 and any ordinal above 4 fall to the adjunct icon.
            switch(GrainType.fromId(ing.mType).ordinal()){

                case 0:
                    ((SummaryRowHolder)holder).nameView.setForeground(context.getDrawable(
                            R.drawable.ic_ear_rotate)); break;

                case 2:
                    ((SummaryRowHolder)holder).nameView.setForeground(context.getDrawable(
                            R.drawable.ic_sugar)); break;

                case 3:
                    ((SummaryRowHolder)holder).nameView.setForeground(context.getDrawable(
                            R.drawable.ic_lme)); break;

                case 4:
                    ((SummaryRowHolder)holder).nameView.setForeground(context.getDrawable(
                            R.drawable.ic_dme)); break;

                default:
                    ((SummaryRowHolder)holder).nameView.setForeground(context.getDrawable(
                            R.drawable.ic_adjunct));
            }

            ((SummaryRowHolder)holder).nameView.setForegroundTintList(color);

        }else if(ing.mDataType == ItemType.YEAST){

            int resId;
            // An mType of -1 skips the YeastForm lookup and shows the clock icon; otherwise DRY
            // gets the dry icon and every other form gets the liquid one.
            if(ing.mType != -1){
                if(YeastForm.fromId(ing.mType) == YeastForm.DRY){
                    resId = R.drawable.ic_yeast_dry;
                }else{
                    resId = R.drawable.ic_yeast_liq;
                }
            }else{
                resId = R.drawable.ic_glass_clock;
            }
            ((SummaryRowHolder)holder).nameView.setForeground(context.getDrawable(resId));

        }else if(ing.mDataType == ItemType.OTHER){

            Drawable icon = context.getDrawable(R.drawable.ic_spice);
            // Like the grain icons, this depends on AdjunctType ordinals: 0, 1, 3 and 4 have their
            // own icons, while 2 and any other ordinal get ic_other.
            switch(AdjunctType.fromId(ing.mType).ordinal()){
                case 0:   icon = context.getDrawable(R.drawable.ic_flavor); break;
                case 1:   icon = context.getDrawable(R.drawable.ic_spice); break;
                case 3:   icon = context.getDrawable(R.drawable.ic_herb); break;
                case 4:   icon = context.getDrawable(R.drawable.ic_wagent); break;
                default:  icon = context.getDrawable(R.drawable.ic_other);
            }
            ((SummaryRowHolder)holder).nameView.setForeground(icon);

        }else if(ing.mDataType == ItemType.WATER_PROFILE){

            ((SummaryRowHolder)holder).nameView.setForeground(context.getDrawable(R.drawable.ic_wagent));
            ((SummaryRowHolder)holder).nameView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            ((SummaryRowHolder)holder).amountView.setVisibility(View.GONE);

        }else if(ing.mDataType == ItemType.HOP){

            ((SummaryRowHolder)holder).nameView.setForeground(context.getDrawable(R.drawable.ic_hop));

        }else if(ing.mDataType == ItemType.STEP){

            ((SummaryRowHolder)holder).nameView.setForeground(context.getDrawable(R.drawable.ic_temp));
        }
    }

    @Override
    public int getItemCount() {
        // Counts the inherited items list, the same list that getItemViewType and onBindViewHolder
        // index by position.
        return items.size();
    }

}
