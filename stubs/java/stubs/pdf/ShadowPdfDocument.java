/*
 * Robolectric shadow that keeps PdfDocument's Java code and replaces its native calls. startPage
 * records the canvas, and nativeFinishPage turns that canvas's recorded texts into one content
 * stream per page and keeps the page size. nativeWriteTo then builds a file from all kept pages,
 * and nativeClose drops them.
 */
package stubs.pdf;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the native half of android.graphics.pdf.PdfDocument, which Robolectric does not
 * have (without it every PdfDocument is "closed" from the start). It is not a renderer: each
 * finished page becomes one page of a small, valid PDF file of the page's size, holding the texts
 * drawn on the page's canvas (as Robolectric's legacy canvas shadow records them) in Helvetica at
 * their positions; pictures, lines and colours are left out. Registered for every test through
 * src/test/resources/robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject
    private PdfDocument realDocument;

    private Canvas currentCanvas;
    private final List<String> pageContents = new ArrayList<>();
    private final List<int[]> pageSizes = new ArrayList<>();

    @ForType(PdfDocument.class)
    interface PdfDocumentReflector {
        @Direct
        PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo);
    }

    @ForType(Canvas.class)
    interface CanvasReflector {
        @Static
        long nInitRaster(long bitmapHandle);
    }

    /** The real startPage, keeping the page's canvas so that its texts can be read when it ends. */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        PdfDocument.Page page = reflector(PdfDocumentReflector.class, realDocument).startPage(pageInfo);
        currentCanvas = page.getCanvas();
        return page;
    }

    /** Any handle but 0, which PdfDocument takes for a closed document. */
    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    /** The page's canvas handle: a canvas of Robolectric's canvas shadow, without a bitmap. */
    @Implementation
    protected static long nativeStartPage(long documentPtr, int pageWidth, int pageHeight,
            int contentLeft, int contentTop, int contentRight, int contentBottom) {
        // The page size and content rectangle are ignored here and the size is read from the
        // PageInfo when the page finishes, unlike Android's native page, which is created at this
        // size.
        return reflector(CanvasReflector.class).nInitRaster(0);
    }

    @Implementation
    protected void nativeFinishPage(long documentPtr) {
        List<PdfDocument.PageInfo> pages = realDocument.getPages();
        PdfDocument.PageInfo info = pages.get(pages.size() - 1);
        int height = info.getPageHeight();
        StringBuilder content = new StringBuilder();
        if (currentCanvas != null && Shadow.extract(currentCanvas) instanceof ShadowCanvas) {
            ShadowCanvas canvas = Shadow.extract(currentCanvas);
            for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                ShadowCanvas.TextHistoryEvent text = canvas.getDrawnTextEvent(i);
                float size = text.paint == null ? 12 : text.paint.getTextSize();
                content.append(String.format(Locale.ROOT, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n",
                        size, text.x, height - text.y, escape(text.text)));
            }
        }
        pageContents.add(content.toString());
        pageSizes.add(new int[]{info.getPageWidth(), height});
        currentCanvas = null;
    }

    /**
     * The chunk buffer is ignored and the whole file goes out in one write, whereas Android's
     * native code copies the document to the stream through that buffer.
     */
    @Implementation
    protected void nativeWriteTo(long documentPtr, OutputStream out, byte[] chunk) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int count = pageContents.size();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < count; i++) kids.append(4 + 2 * i).append(" 0 R ");
        addObject(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        addObject(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>");
        addObject(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < count; i++) {
            int[] size = pageSizes.get(i);
            addObject(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + size[0] + " " + size[1]
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            byte[] stream = pageContents.get(i).getBytes(StandardCharsets.ISO_8859_1);
            addObject(pdf, offsets, "<< /Length " + stream.length + " >>\nstream\n"
                    + pageContents.get(i) + "\nendstream");
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        out.write(pdf.toByteArray());
    }

    @Implementation
    protected void nativeClose(long documentPtr) {
        pageContents.clear();
        pageSizes.clear();
    }

    private static void addObject(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        offsets.add(pdf.size());
        write(pdf, (offsets.size()) + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        pdf.write(bytes, 0, bytes.length);
    }

    /** PDF string escapes; characters outside Latin-1 become '?'. */
    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') sb.append('\\').append(c);
            else if (c < 32 || c > 255) sb.append('?');
            else sb.append(c);
        }
        return sb.toString();
    }
}
