package dev.bradavio.brewersbook.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.text.TextStyle;
import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

@RunWith(AppTestRunner.class)
public class PDFHelperTest {

    /** Answers the document picker with a file and returns what was written into it. */
    private static String answer(RecipeActivity recipe, String name) throws Exception {
        Intent create = shadowOf(recipe).getNextStartedActivityForResult().intent;
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).endsWith(".pdf"));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        shadowOf(recipe).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("/Type /Page ") && pdf.endsWith("%%EOF\n"));
        return pdf;
    }

    @Test
    public void printsTheRecipeAndItsBrewLogAsPdf() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class)
                .setAction("DEV.BLB.LOCAL_VIEW").putExtra("ID", 1).putExtra("catalog", 1);
        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PopupMenu popup = new PopupMenu(recipe, null);
        recipe.getMenuInflater().inflate(R.menu.recipe_menu, popup.getMenu());

        recipe.onOptionsItemSelected(popup.getMenu().findItem(R.id.menu_print));
        String sheet = answer(recipe, "recipe.pdf");
        assertTrue(sheet.contains("(American Pale Ale)") && sheet.contains("(Maris Otter Pale Ale Malt)"));

        recipe.findViewById(R.id.flyButtonPrintLog).performClick();
        String log = answer(recipe, "log.pdf");
        assertTrue(log.contains("(American Pale Ale)") && !log.contains("Maris Otter"));
    }

    // libcore's text blocks: words wrapped into the width, one line height a line, same measure
    @Test
    public void wrapsTextIntoTheColumnWidth() {
        PrintedPdfDocument document = new PrintedPdfDocument(RuntimeEnvironment.getApplication(), new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4).setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());
        RecipeActivity host = Robolectric.buildActivity(RecipeActivity.class, new Intent().putExtra("ID", 0)).setup().get();
        PDFHelper pdf = new PDFHelper(document, host, 595, 842, 40, 40, 40, 40);
        TextStyle style = new TextStyle(10);
        float width = style.paint.measureText("pale malt crystal");
        ShadowCanvas canvas = shadowOf(pdf.canvas);
        int first = canvas.getTextHistoryCount();

        int height = pdf.drawWrappedText("pale malt crystal malt\nhops", style, 50, 100, width, 3);

        assertEquals(first + 3, canvas.getTextHistoryCount());
        assertEquals("pale malt crystal", canvas.getDrawnTextEvent(first).text);
        assertEquals("malt", canvas.getDrawnTextEvent(first + 1).text);
        assertEquals("hops", canvas.getDrawnTextEvent(first + 2).text);
        float step = canvas.getDrawnTextEvent(first + 1).y - canvas.getDrawnTextEvent(first).y;
        assertTrue(step > 3 && canvas.getDrawnTextEvent(first).y > 100);
        assertEquals(step, canvas.getDrawnTextEvent(first + 2).y - canvas.getDrawnTextEvent(first + 1).y, 0.01);
        assertEquals(3 * step, height, 0.01);
        assertEquals(50, canvas.getDrawnTextEvent(first + 1).x, 0.01);
    }
}
