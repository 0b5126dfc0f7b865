package app.recipe.list;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Common class to both recipes and net recipes.
 */
public class RecipeList {

    /** List to show at page. */
    public final List<RecipeSummary> recipes = new ArrayList<>();

    /** Full (original) list of recipes. */
    public final List<RecipeSummary> allRecipes = new ArrayList<>();

    /**
     * Describe record to show at the Catalog's page.
     */
    public static class RecipeSummary {

        /**
         * The defaults let local records leave the net-only fields empty. The locale "us" names
         * the flag asset used when no other locale is set.
         */
        public int id;
        public long date;
        /**
         * 0 means the batch gets no number prefix.
         */
        public int mNum = 0;
        public String mSearchName = "";
        public String dateString = "";
        public String mName;
        public double OG;
        public double OG_preBoil;
        public double FG;
        public double ABV;
        public double IBU;
        public double SRM;
        public String tags = "";

        public String styleName;
        public String dateCreateString = "";
        public String dateUpdateString = "";
        public String logo = "";

        public String author = "";
        /**
         * Only the value 1 shows the favorite icon.
         */
        public int mFav = 0;
        public int look = 0;
        public int download = 0;
        public int likes = 0;
        /**
         * Greater than 0 means the recipe was already liked, and another like is refused.
         */
        public int liked = 0;
        public String xml = "";
        public String locale = "us";
        public String country = "US";

        /**
         * Null until the first bind decodes the logo.
         */
        public transient Bitmap logoBMP;
    }

}
