/*
 * Robolectric tests exercise the cloud recipe library reached from the recipe list: paging with a
 * "show more" row, sorting, server search, likes, opening a shared recipe and sending it to
 * moderation. Each test logs in first, opens the library from the list's menu and waits on the
 * progress group, because every request finishes later than the click that starts it. The
 * adapter's recipes list holds summaries plus a null entry for the "show more" row, and names()
 * and awaitPage() read that list to know when a page has arrived.
 */
package dev.bradavio.brewersbook.recipe_list;

import static dev.bradavio.brewersbook.CloudSteps.await;
import static dev.bradavio.brewersbook.CloudSteps.awaitSnackbar;
import static dev.bradavio.brewersbook.CloudSteps.click;
import static dev.bradavio.brewersbook.CloudSteps.loginAsBrewer;
import static dev.bradavio.brewersbook.CloudSteps.select;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.recipe.list.RecipeList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

@RunWith(AppTestRunner.class)
public class RecipeListCloudTest {

    /** Logs in and opens the cloud library from the list's menu. */
    private static RecipeListActivity openLibrary() {
        // Login has to happen before the activity is built and the library is chosen; the waits in
        // these tests run after each request.
        loginAsBrewer();
        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class).setup().get();
        select(list, R.menu.recipes_list_menu, R.id.menu_cloudLib);
        await(() -> list.progressGroup.getVisibility() == View.GONE);
        return list;
    }

    /** The names the list shows; the "show more" row is null. */
    private static List<String> names(RecipeListActivity list) {
        List<String> names = new ArrayList<>();
        for (RecipeList.RecipeSummary r : list.adapter.recipes) names.add(r == null ? null : r.mName);
        return names;
    }

    /** The row's view, laid out by the list. */
    private static View row(RecipeListActivity list, int position) {
        // Scrolling first makes the RecyclerView lay out the target row, so its holder exists; the
        // first page's seventh entry would otherwise be off screen.
        list.recipesList.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.recipesList.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    private static void awaitPage(RecipeListActivity list, int size) {
        // Waiting on the size as well as the hidden progress ties the wait to the expected page
        // instead of passing on the list still showing from before the request.
        await(() -> list.progressGroup.getVisibility() == View.GONE && list.adapter.recipes.size() == size);
    }

    @Test
    public void feedPagesSortsSearchesLikesOpensAndPublishes() {
        RecipeListActivity list = openLibrary();
        // A page shows six recipes, then a null for the "show more" row, making seven entries.
        assertEquals(Arrays.asList("Amber Ale", "Farmhouse Saison", "Robust Porter", "Oatmeal Stout", "Hefeweizen",
                "Session IPA", null), names(list));
        assertEquals(list.getString(R.string.RecipeLibrary), list.toolbar.getTitle().toString());
        row(list, 6).findViewById(R.id.buttonShowMore).performClick();
        // Eight entries after "show more": the two new recipes replace the null row and no new
        // "show more" row follows, since fewer than six came back.
        awaitPage(list, 8);
        assertEquals(Arrays.asList("Dry Stout", "Bohemian Pilsner"), names(list).subList(6, 8));

        select(list, R.menu.recipes_list_menu, R.id.menu_sort);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3); // likes
        awaitPage(list, 7);
        assertEquals(Arrays.asList("Hefeweizen", "Farmhouse Saison", "Dry Stout"), names(list).subList(0, 3));
        row(list, 6).findViewById(R.id.buttonShowMore).performClick();
        awaitPage(list, 8);
        assertEquals(Arrays.asList("Robust Porter", "Bohemian Pilsner"), names(list).subList(6, 8));

        list.searchView.setQuery("stout", true);
        awaitPage(list, 2);
        // The server search returns just these two, in an order that follows the likes sort chosen
        // above; the next test, without a sort, gets Oatmeal Stout first.
        assertEquals(Arrays.asList("Dry Stout", "Oatmeal Stout"), names(list));

        row(list, 1).findViewById(R.id.textLike).performClick();
        awaitSnackbar(list, list.getString(R.string.LikeIt));
        // The first like raises the row's count to 5 and shows LikeIt; a second like on the same
        // recipe shows the already-liked message instead.
        assertEquals(5, list.adapter.recipes.get(1).likes);
        row(list, 1).findViewById(R.id.textLike).performClick();
        awaitSnackbar(list, list.getString(R.string.RecipeWasLikedEarlier));

        row(list, 0).performClick();
        await(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(RecipeActivity.class.getName(), open.getComponent().getClassName());
        // The shared recipe is opened by its server id in "netID"; building RecipeActivity from
        // that intent loads it, as the Dry Stout name shows.
        assertEquals(list.adapter.recipes.get(0).id, open.getIntExtra("netID", 0));
        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, open).setup().get();
        assertEquals("Dry Stout", recipe.recipe.data.name);

        select(recipe, R.menu.recipe_menu, R.id.menu_save);
        awaitSnackbar(recipe, recipe.getString(R.string.recipe_saved));
        // The first send reports the recipe as sent to moderation and a repeat send reports it as
        // already waiting.
        select(recipe, R.menu.recipe_menu, R.id.menu_send);
        awaitSnackbar(recipe, recipe.getString(R.string.RecipeWasSendToModeration));
        select(recipe, R.menu.recipe_menu, R.id.menu_send);
        awaitSnackbar(recipe, recipe.getString(R.string.RecipeWaitModeration));
    }

    /** A search's page is shown; leaving the library after it shows the local recipes. */
    @Test
    public void aSearchShowsItsRowsAndRecipesThenShowsTheLocalList() {
        RecipeListActivity list = openLibrary();
        list.searchView.setQuery("stout", true);
        awaitPage(list, 2);
        assertEquals("Oatmeal Stout", ((TextView) row(list, 0).findViewById(R.id.textRecipeListName)).getText().toString());
        // Choosing the local recipes leaves the library, and the list is rebuilt with the bundled
        // recipe in place of the search results.
        select(list, R.menu.recipes_list_menu, R.id.menu_recipes);
        await(() -> list.progressGroup.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("American Pale Ale"), names(list));
        assertEquals("American Pale Ale", ((TextView) row(list, 0).findViewById(R.id.textRecipeListName)).getText().toString());
    }

    /** A page of fewer than six recipes keeps its last recipe. */
    @Test
    public void aShortPageKeepsItsLastRecipe() {
        RecipeListActivity list = openLibrary();
        list.searchView.setQuery("stout", true);
        awaitPage(list, 2);
        // Paging on from a search of two recipes still shows both, with no null "show more" row,
        // as the page is short.
        click(list, R.id.buttonNext);
        await(() -> list.progressGroup.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Oatmeal Stout", "Dry Stout"), names(list));
    }
}
