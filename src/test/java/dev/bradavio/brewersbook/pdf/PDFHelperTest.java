/*
 * Tests PDF output in two ways. The first test opens stored recipe 1, prints the recipe sheet and
 * then an 80-note brew log through the document picker. answer returns a file URI as the picker
 * would and reads the bytes back as ISO-8859-1, one char per byte, so PDF operators and text
 * strings can be searched as text. Log row positions are parsed from the text operators to check
 * the page margins. The second test draws wrapped text directly on a PDFHelper canvas and inspects
 * the draw events through ShadowCanvas.
 */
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.TimedNote;
import app.text.TextStyle;
import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

@RunWith(AppTestRunner.class)
public class PDFHelperTest {

    /** Answers the document picker with a file and returns what was written into it. */
    private static String answer(RecipeActivity recipe, String name) throws Exception {
        // Printing must first start a create-document request whose suggested title ends in .pdf.
        Intent create = shadowOf(recipe).getNextStartedActivityForResult().intent;
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).endsWith(".pdf"));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Delivers RESULT_OK with the file URI, as if the user picked it. Idling then lets the
        // write finish before the file is read.
        shadowOf(recipe).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // A written PDF needs the header, at least one page object, and the end-of-file trailer.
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
        // PDF text strings sit in parentheses, so these match strings drawn literally.
        assertTrue(sheet.contains("(American Pale Ale)") && sheet.contains("(Maris Otter Pale Ale Malt)"));

        for (int i = 0; i < 80; i++) {
            TimedNote note = new TimedNote();
            // Notes one minute apart, so the log has a stable order.
            note.mLogDateTime = 1700000000L + 60 * i;
            // every fifth note runs to nine lines, taller than the 50 units kept below a row
            note.mNote = i % 5 == 0 ? String.join("\n", Collections.nCopies(9, "Step " + i)) : "Step " + i;
            recipe.logList.items.add(note);
        }
        recipe.findViewById(R.id.flyButtonPrintLog).performClick();
        String log = answer(recipe, "log.pdf");
        // The log repeats the recipe name but leaves out the ingredients.
        assertTrue(log.contains("(American Pale Ale)") && !log.contains("Maris Otter"));
        // log rows keep above the 40 bottom margin, and the second page's rows start at its 40 top
        // margin: the first row's baseline lies less than a row below it
        int height = PrintAttributes.MediaSize.ISO_A4.getHeightMils() * 72 / 1000;
        // Splitting at every endstream gives one piece per stream plus the tail, so more than two
        // pieces means at least two streams.
        String[] pages = log.split("endstream");
        assertTrue(pages.length > 2);
        List<Float> second = new ArrayList<>();
        for (int p = 0; p < pages.length; p++) {
            // Captures the y operand of each Td that is followed by a "Step" string, one per drawn
            // note line.
            Matcher row = Pattern.compile(" ([\\d.]+) Td \\(Step ").matcher(pages[p]);
            while (row.find()) {
                // PDF y grows upward from the bottom, so height minus it is the distance from the
                // top. On 841 points, a y of 801 gives 40.
                float y = height - Float.parseFloat(row.group(1));
                assertTrue(y <= height - 40);
                if (p == 1) second.add(y);
            }
        }
        // 2·y0 − y1 is one row step above the first row. For rows at 50 and 62 it is 38, under the
        // 40 top margin, so the page starts its rows at the margin.
        assertTrue(second.toString(), 2 * second.get(0) - second.get(1) < 40);
    }

    // libcore's text blocks: words wrapped into the width, one line height a line, same measure
    @Test
    public void wrapsTextIntoTheColumnWidth() {
        // A4 at 300 dpi with no minimum margins, so the helper's own margins are the only ones
        // applied.
        PrintedPdfDocument document = new PrintedPdfDocument(RuntimeEnvironment.getApplication(), new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4).setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());
        RecipeActivity host = Robolectric.buildActivity(RecipeActivity.class, new Intent().putExtra("ID", 0)).setup().get();
        // A 595 × 842 point page with all four margins at 40.
        PDFHelper pdf = new PDFHelper(document, host, 595, 842, 40, 40, 40, 40);
        TextStyle style = new TextStyle(10);
        // The width fits "pale malt crystal" exactly, so the fourth word cannot join the first
        // line.
        float width = style.paint.measureText("pale malt crystal");
        ShadowCanvas canvas = shadowOf(pdf.canvas);
        // Counts earlier text events so only this call's draws are checked.
        int first = canvas.getTextHistoryCount();

        // The width wraps "malt" onto a second line, and the newline starts a third for "hops".
        int height = pdf.drawWrappedText("pale malt crystal malt\nhops", style, 50, 100, width, 3);

        assertEquals(first + 3, canvas.getTextHistoryCount());
        assertEquals("pale malt crystal", canvas.getDrawnTextEvent(first).text);
        assertEquals("malt", canvas.getDrawnTextEvent(first + 1).text);
        assertEquals("hops", canvas.getDrawnTextEvent(first + 2).text);
        float step = canvas.getDrawnTextEvent(first + 1).y - canvas.getDrawnTextEvent(first).y;
        // The first baseline lies below the given top of 100, and lines are more than 3 units
        // apart.
        assertTrue(step > 3 && canvas.getDrawnTextEvent(first).y > 100);
        assertEquals(step, canvas.getDrawnTextEvent(first + 2).y - canvas.getDrawnTextEvent(first + 1).y, 0.01);
        // The returned height covers exactly three equal line steps.
        assertEquals(3 * step, height, 0.01);
        // A wrapped line starts again at the left edge, x = 50.
        assertEquals(50, canvas.getDrawnTextEvent(first + 1).x, 0.01);
    }
}
