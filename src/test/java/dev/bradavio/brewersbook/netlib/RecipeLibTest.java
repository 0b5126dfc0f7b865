/*
 * Covers session expiry against the stub RecipeServer. Two hours of server time make the token
 * stale, so opening the cloud library must refresh it and still list all 7 recipes under a new
 * token pair. A further 31 days make the refresh itself refused, which logs the user out and
 * empties the list.
 */
package dev.bradavio.brewersbook.netlib;

import static dev.bradavio.brewersbook.CloudSteps.await;
import static dev.bradavio.brewersbook.CloudSteps.loginAsBrewer;
import static dev.bradavio.brewersbook.CloudSteps.select;
import static dev.bradavio.brewersbook.CloudSteps.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe_list.RecipeListActivity;
import stubs.server.RecipeServer;

@RunWith(AppTestRunner.class)
public class RecipeLibTest {

    /** Code 102: the session is refreshed (request 32) and the request replayed; a refused refresh ends the session. */
    @Test
    public void anExpiredSessionIsRefreshedAndTheRequestReplayed() {
        loginAsBrewer();
        // The pair before the refresh, compared with what the refresh stores.
        String token = MyApp.authStore.token, refresh = MyApp.authStore.tokenRefresh;
        // Server time moves in seconds: 2 × 3600 = 7,200.
        RecipeServer.passTime(2 * 3600);
        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class).setup().get();
        select(list, R.menu.recipes_list_menu, R.id.menu_cloudLib);
        await(() -> list.adapter.recipes.size() == 7);
        assertTrue(MyApp.authStore.isLoggedIn());
        assertNotEquals(token, MyApp.authStore.token);
        assertNotEquals(refresh, MyApp.authStore.tokenRefresh);

        // 31 × 86,400 = 2,678,400 seconds, long enough for the refresh to be refused.
        RecipeServer.passTime(31 * 86400);
        select(list, R.menu.recipes_list_menu, R.id.menu_cloudLib);
        await(() -> !MyApp.authStore.isLoggedIn());
        assertEquals(list.getString(R.string.InvalidUserPassword), snackbar(list));
        assertTrue(list.adapter.recipes.isEmpty());
    }
}
