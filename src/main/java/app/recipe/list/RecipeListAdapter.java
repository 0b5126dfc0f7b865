/*
 * Binds recipe summaries into RecyclerView rows for the local catalogs and the net catalog,
 * reading the owning activity's catalog and gravity unit on every bind. getItemViewType marks a
 * trailing null entry in the net catalog as a footer, onCreateViewHolder inflates either a footer
 * or a recipe row for that type, and onBindViewHolder fills recipe rows: author, tags, counters
 * and a locale flag for net recipes, creation and update dates for local ones. Row taps open the
 * recipe, long presses ask to delete local recipes, the like counter sends a like request, and the
 * footer button asks the activity for the next page. Logo bitmaps decoded from Base64 are kept on
 * the summaries for later binds.
 */
package app.recipe.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brewing.SrmColors;
import app.dialog.DeleteConfirmDialog;
import app.options.CatalogType;
import app.options.GravityUnit;
import app.options.ItemType;
import app.options.UnitSystem;
import util.android.res.color.ColorStrings;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe_list.RecipeListActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecipeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /** RecipeList activity. */
    public RecipeListActivity activity;
    /** Used to inflate view layout. */
    public final LayoutInflater inflater;

    /** Recipe list to show at page. */
    public List<RecipeList.RecipeSummary> recipes;
    /** List of filtered records. */
    public List<RecipeList.RecipeSummary> filteredRecipes;

    static HashMap<Integer, RecipeViewHolder> holders = new HashMap<>();
    /** Flag drawables by locale. */
    public HashMap<String, Drawable> flagCache = new HashMap<>();

    private String labelP, labelABV, labelIBU, labelSRM;
    public String ogLabel, fgLabel;
    public final String authorColor;

    public final ColorStateList likedTint, defaultTint;

    /**
     * The context must be a RecipeListActivity, since it is cast here; the holders read its
     * catalog, gravity unit and page loading through this field. filteredRecipes starts empty and
     * is not filled by this adapter.
     */
    public RecipeListAdapter(Context context, List<RecipeList.RecipeSummary> recipes) {
        this.activity = (RecipeListActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.recipes = recipes;

        this.filteredRecipes = new ArrayList<>();
        Resources res = context.getResources();
        labelP = res.getString(R.string.P);
        ogLabel = res.getString(R.string.OG);
        fgLabel = res.getString(R.string.FG);
        labelABV = res.getString(R.string.ABV);
        labelIBU = res.getString(R.string.IBU);
        labelSRM = res.getString(R.string.SRM);

        authorColor = ColorStrings.fromColorRes(R.color.author);
        likedTint = ColorStateList.valueOf(res.getColor(R.color.liked, null));
        defaultTint = ColorStateList.valueOf(res.getColor(R.color.purple_800, null));
    }

    /**
     * Return an item count.
     *
     * @return recipe count.
     */
    @Override
    public int getItemCount() {
        // The count includes the null footer entry when the net catalog has one, so the footer
        // occupies the last position.
        return recipes.size();
    }

    /**
     * Return a view type.
     *
     * @param position item position.
     * @return view type (1 is a recipe, 2 is footer).
     */
    @Override
    public int getItemViewType(int position) {
        // The footer type is chosen only in the net catalog, only at the last position and only
        // when that entry is null; for example, with 21 entries whose last is null, position 20
        // gets type 2 and positions 0 to 19 get type 1. A null entry anywhere else would reach
        // onBindViewHolder as a recipe row.
        boolean isFooter = activity.catalog == CatalogType.NET_RECIPES
                && position == getItemCount() - 1 && recipes.get(position) == null;
        return isFooter ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the row Layout if new type
        View view = (viewType == 2) ?
                inflater.inflate(R.layout.recipe_list_footer_row, parent, false) :
                inflater.inflate(R.layout.recipe_list_row, parent, false);
        // The type is kept in the holder so onBindViewHolder can tell a footer from a recipe row
        // without asking the activity again.
        return new RecipeViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecipeViewHolder vh = (RecipeViewHolder) holder;
        // A footer holder has only its Show More button wired and all row views left null, so
        // binding must stop here before any recipe field is read.
        if (vh.viewType == 2) {
            return; // do not refill Footer view
        }
        final RecipeList.RecipeSummary recipe = recipes.get(position);

        String r_name = recipe.mName;

        if (recipe.mFav == 1) {
            vh.favImage.setVisibility(View.VISIBLE);
        }
        else {
            vh.favImage.setVisibility(View.GONE);
        }

        // Batches prefix the name with the batch number, e.g. mNum 7 and name "Stout" gives "#7
        // Stout"; a zero mNum leaves the name unchanged.
        if (activity.catalog == CatalogType.BATCHES) {
            vh.brewDateView.setVisibility(View.VISIBLE);
            vh.brewDateView.setText(recipe.dateString);
            if (recipe.mNum != 0) {
                r_name = "#" + recipe.mNum + " " + recipe.mName;
            }
        }
        else if (activity.catalog == CatalogType.NET_RECIPES) {
            vh.brewDateView.setVisibility(View.VISIBLE);
            // Country and author are HTML-escaped because the text goes through Html.fromHtml, so
            // characters such as < or & in them show as text; the result renders as italic
            // "country@author" in the author color.
            vh.brewDateView.setText(Html.fromHtml("<i>" + String.format("<font color=\"#%s\">", authorColor) +
                    Html.escapeHtml(recipe.country) + "@" + Html.escapeHtml(recipe.author)));
        }
        else {
            vh.brewDateView.setText(recipe.author);
        }


        // only catalog of net recipes shows tags
        if (activity.catalog == CatalogType.NET_RECIPES) {
            vh.netGroup.setVisibility(View.VISIBLE);
            vh.tagsGroup.setVisibility(View.VISIBLE);
            vh.modDateGroup.setVisibility(View.GONE);
            vh.flagImage.setVisibility(View.VISIBLE);
        }
        else { // for local catalogs
            vh.netGroup.setVisibility(View.GONE);
            vh.tagsGroup.setVisibility(View.GONE);
            vh.modDateGroup.setVisibility(View.VISIBLE);
            vh.flagImage.setVisibility(View.GONE);
        }

        vh.nameView.setText(r_name);
        vh.styleView.setText(recipe.styleName);

        // fill data for tags, creation/update date view
        if (activity.catalog == CatalogType.NET_RECIPES) {
            vh.tagsView.setText(recipe.tags);
            vh.lookView.setText(Integer.toString(recipe.look));
            vh.downloadView.setText(Integer.toString(recipe.download));
            vh.likeView.setText(Integer.toString(recipe.likes));
            ((recipe.liked > 0) ? vh.likeView : vh.likeView).setForegroundTintList(
                    (recipe.liked > 0) ? likedTint : defaultTint);
            // A flag missing from flagCache is loaded from the asset locale/<locale>.png; if the
            // asset cannot be opened the error is printed and d stays null, which leaves the flag
            // image empty.
            Drawable d = flagCache.get(recipe.locale);
            if (d == null) {
                try (InputStream flag = activity.getAssets().open("locale/" + recipe.locale + ".png")) {
                    d = Drawable.createFromStream(flag, null);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            vh.flagImage.setImageDrawable(d);
        }
        else {
            vh.createDateView.setText(Html.fromHtml(recipe.dateCreateString));
            vh.updateDateView.setText(Html.fromHtml(recipe.dateUpdateString));
        }

        // fill for OG/FG view
        ogLabel = "";
        // Both labels are set to empty strings before use, so the OG and FG texts hold only the
        // number and the resource labels read in the constructor do not appear in the row.
        fgLabel = "";
        // With the P gravity unit the stored gravity is shown with one decimal as is; otherwise it
        // is converted by Recipe.gravityToSg and shown with three decimals.
        String ogStr = ogLabel + ((activity.gravityUnit == GravityUnit.P) ?
                UnitSystem.toOneDecimalString(recipe.OG) :
                UnitSystem.toThreeDecimalString(Recipe.gravityToSg(recipe.OG)));
        String fgStr = fgLabel + ((activity.gravityUnit == GravityUnit.P) ?
                UnitSystem.toOneDecimalString(recipe.FG) :
                UnitSystem.toThreeDecimalString(Recipe.gravityToSg(recipe.FG)));

        vh.ogView.setText(ogStr);
        vh.fgView.setText(fgStr);

        // String.format uses the default locale, so the decimal separator follows the device, e.g.
        // 5.26 becomes "5.3" or "5,3".
        vh.abvView.setText(String.format("%.1f", recipe.ABV));
        vh.ibuView.setText(UnitSystem.toWholeString(recipe.IBU));

        // The glass is tinted with the color string SrmColors gives for the summary's SRM, parsed
        // by Color.parseColor.
        vh.glassImage.setBackgroundColor(Color.parseColor(SrmColors.srmColor(recipe.SRM)));

        // fill beer logo when any
        final String logo = recipe.logo;
        // A null or empty logo hides the whole image group; this branch always sets the visibility
        // because holders are reused across summaries.
        if (logo!= null && !logo.isEmpty()) {
            // The Base64 logo is decoded only while logoBMP is null, so later binds reuse the
            // bitmap; if BitmapFactory cannot decode the bytes it returns null and the decode is
            // tried again on the next bind.
            if (recipe.logoBMP == null) {
                byte[] decodedImg = Base64.decode(recipe.logo, Base64.DEFAULT);
                recipe.logoBMP = BitmapFactory.decodeByteArray(decodedImg, 0, decodedImg.length);
            }
            vh.imageGroup.setVisibility(View.VISIBLE);
            vh.beerImage.setImageBitmap(recipe.logoBMP);
        }
        else {
            vh.imageGroup.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
    }

    /** Rebinds the row at the position after its summary changed. */
    public void refreshItem(int position) {
        // Lets a caller rebind a single row, so changes to its summary such as likes or the liked
        // flag show up without rebinding the list.
        notifyItemChanged(position);
    }

    /**
     * Describe line item view for the ListView: single line display.
     */
    public class RecipeViewHolder extends RecyclerView.ViewHolder {

        public int viewType = 1;    //1 - recipe, 2 - progress/footer
        public View rowView;
        public LinearLayout tagsGroup;
        public LinearLayout modDateGroup;
        public LinearLayout imageGroup;
        public LinearLayout netGroup;
        public TextView nameView;
        public TextView brewDateView;
        public TextView tagsView;
        public TextView createDateView;
        public TextView updateDateView;
        public TextView styleView;
        public TextView ogView;
        public TextView fgView;
        public TextView abvView;
        public TextView ibuView;
        public TextView lookView;
        public TextView downloadView;
        public TextView likeView;
        public ImageView glassImage;
        public ImageView beerImage;
        public ImageView flagImage;
        public ImageView favImage;

        public RecipeViewHolder(View itemView, int type) {
            super(itemView);
            this.viewType = type;
            this.rowView = itemView;

            // A footer row only wires its Show More button to activity.loadNextPage and returns,
            // leaving every recipe view field null.
            if (type == 2) {
                Button showMore = itemView.findViewById(R.id.buttonShowMore);
                showMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.loadNextPage();
                    }
                });
                return;
            }

            tagsGroup = itemView.findViewById(R.id.groupTags);
            imageGroup = itemView.findViewById(R.id.groupImg);
            netGroup = itemView.findViewById(R.id.groupNet);
            modDateGroup = itemView.findViewById(R.id.groupModDate);
            nameView = itemView.findViewById(R.id.textRecipeListName);
            tagsView = itemView.findViewById(R.id.textTags);
            createDateView = itemView.findViewById(R.id.textCreateDate);
            updateDateView = itemView.findViewById(R.id.textUpdateDate);
            styleView = itemView.findViewById(R.id.textStyle);
            ogView = itemView.findViewById(R.id.textOG);
            fgView = itemView.findViewById(R.id.textFG);
            abvView = itemView.findViewById(R.id.textABV);
            ibuView = itemView.findViewById(R.id.textIBU);
            lookView = itemView.findViewById(R.id.textLook);
            downloadView = itemView.findViewById(R.id.textDownload);
            likeView = itemView.findViewById(R.id.textLike);
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(MyApp.bounceAnimation);
                    RecipeListActivity listActivity = outerAdapter().activity;
                    int position = getAdapterPosition();
                    // A row being refreshed or removed has no position and nothing to like.
                    if (position == RecyclerView.NO_POSITION) return;
                    RecipeList.RecipeSummary summary = outerAdapter().recipes.get(getAdapterPosition());
                    // a recipe can be liked only once
                    if (summary.liked > 0) {
                        MyApp.showSnackbar(listActivity.rootLayout,
                                listActivity.getString(R.string.RecipeWasLikedEarlier), 2000, 2);
                    }
                    else {
                        // A progress indicator is shown before the like request, which receives
                        // both the row position and the recipe id.
                        listActivity.showProgress(listActivity.getString(R.string.PleaseWait));
                        listActivity.recipeLib.likeRecipe(position, summary.id);
                    }
                }
            });
            glassImage = itemView.findViewById(R.id.imageGlass);
            beerImage = itemView.findViewById(R.id.image64);
            flagImage = itemView.findViewById(R.id.imageFlag);
            favImage = itemView.findViewById(R.id.imageFav);

            brewDateView = itemView.findViewById(R.id.textBrewDate);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    outerAdapter().activity.openRecipe(getAdapterPosition());
                }
            });

            rowView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // Net recipes are never offered for deletion, but true is still returned in
                    // every catalog, so the long press is consumed and no click follows it.
                    if (activity.catalog != CatalogType.NET_RECIPES) {
                        // confirm and delete when Recipes or History list
                        DeleteConfirmDialog.getInstance().showDeleteConfirm(
                                outerAdapter().activity, getAdapterPosition(), ItemType.RECIPE, activity);
                    }
                    return true;
                }
            });

        }

        @Override
        public String toString() {
            return super.toString();
        }

        final RecipeListAdapter outerAdapter() {
            return RecipeListAdapter.this;
        }
    }
}
