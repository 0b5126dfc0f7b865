/*
 * Draws recipe content into a PrintedPdfDocument page by page, keeping a vertical cursor (cursorY)
 * for the current page. Text goes through drawWrappedText or drawColumnText. Both measure each
 * source line with the native heighBlock, start a new page if the line would cross the bottom
 * margin, and then draw it with printBlock. Table cells come from configureColumns followed by one
 * drawColumnText call per cell. The last cell of a row draws the borders and moves the cursor down
 * by the tallest cell. The constructor opens the first page, startNewPage closes the previous one,
 * and finishPage closes the last one.
 */
package dev.bradavio.brewersbook.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.print.pdf.PrintedPdfDocument;

import app.text.TextStyle;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

import java.util.ArrayList;
import java.util.Objects;

public class PDFHelper
{
    /**
     * The host passed in must be a RecipeActivity: startNewPage casts it and throws on any other
     * type.
     */
    public interface ActivityHost {}
    public final ActivityHost activityHost;                 // Активити
    public final PrintedPdfDocument document;               // Документ
    public final PdfDocument.PageInfo pageInfo;             // Параметры страницы
    public PdfDocument.Page currentPage;                    // Текущая страница
    /**
     * The current page's canvas. All drawing methods use it, and startNewPage replaces it.
     */
    public Canvas canvas;
    /**
     * Used only when multiColumn is set: measured heights add up here and become the cell height.
     */
    public int yOffset;                                     // Смещение текущей линии

    public int pageWidth;                                   // Ширина страницы

    /**
     * Set to the left margin by the constructor. Cursor-based text and tables are placed relative
     * to it.
     */
    public int originX = 0;                                 // Начало зоны рисования

    public int cursorY = 0;                                 // Текущая позиция курсора
    public int leftMargin = 0;
    public int topMargin = 0;
    public int rightMargin = 0;                             // Отступ справа
    public int bottomMargin;                                // Отступ снизу
    /**
     * Tallest cell height of the row in progress. It is used for the border rectangles and for the
     * cursor move.
     */
    public int pendingHeight = 0;                           // Ожидающий определения высоты таблицы
    public int pageHeight;                                  // Высота страницы

    public int columnCount;                                 // Всего колонок
    public ArrayList<Integer> columnWidths;                 // Список ширины колонок
    public int currentColumn;                               // Номер текущей колонки
    /**
     * Left edge of the cell that the next drawColumnText call fills.
     */
    public int columnX;                                     // Смещение по X для колонок
    public int tableX;                                      // Смещение таблицы
    public int borderWidth = 3;                             // Ширина границы

    public int borderColor;                                 // Цвет границы таблицы
    public boolean drawBorders;                             // Рисовать ли границу
    public boolean multiColumn = false;                     // Будет ли текст состоять из несколько колонок

    public PDFHelper(PrintedPdfDocument document, ActivityHost activityHost, int pageWidth, int pageHeight,
                     int left, int top, int right, int bottom)
    {
        this.document = document;
        // The one PageInfo, built with page number 1, is reused for every page that startNewPage
        // opens.
        this.pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
        this.activityHost = activityHost;
        ArrayList<Integer> columnWidths = new ArrayList<>();

        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.leftMargin = left;
        this.topMargin = top;
        this.rightMargin = right;
        this.bottomMargin = bottom;
        // Content is placed relative to originX, so left-margin offsets come from this line.
        originX += left;
        cursorY = top;
        // Runs last, because it needs the margins and activityHost set above: it resets cursorY to
        // topMargin and may draw the watermark.
        startNewPage();
    }

    public static String join(String str1, String str2)
    {
        // Plain concatenation, so a null argument appears as "null".
        return str1 + str2;
    }

    /**    Функция определения высоты блока текста */
    public native int heighBlock(Canvas canvas, String[] words, ArrayList<String> currentLine, Paint paint, float x, float y, float maxWidth, int lineHeight);

    /**    Функция печати блока текста */
    public native int printBlock(Canvas canvas, String[] words, ArrayList<String> currentLine, Paint paint, float x, float y, float maxWidth, int lineHeight);

    /** Рисование выровненного колонки*/
    public void drawColumnText(String text, TextStyle textStyle, Paint.Align align, int textMargin, int color)
    {
        /*  Сохраняем настройки и устанавливаем новые */
        Paint.Align originalAlign = textStyle.paint.getTextAlign();
        int originalColor = textStyle.paint.getColor();
        textStyle.paint.setTextAlign(align);
        textStyle.paint.setColor(color);

        // The anchor depends on alignment because the paint aligns text around x. With columnX
        // 100, width 200 and margin 10: CENTER gives 150, RIGHT 290, LEFT 110.
        float x = columnX;
        int columnWidth = columnWidths.get(currentColumn);
        if (align == Paint.Align.CENTER) x += columnWidth/2;
        else if (align == Paint.Align.RIGHT) x += columnWidth - textMargin;
        else x += textMargin;

        int lineHeight = 0;
        String[] lines = text.split("\n");
        // The wrap width loses the margin on both sides: 200 becomes 180.
        columnWidth -= 2 * textMargin;

        // This branch calls only heighBlock, never printBlock. The heights add into yOffset, and y
        // stays at cursorY.
        if(multiColumn)     /*  Если нужна колонка текста    */
        {
            float y = cursorY;
            float maxWidth = columnWidth;
            int lineSpacing = borderWidth;
            Paint paint = textStyle.paint;

            String[] wLines = text.split("\n");
            for (String line : wLines)
            {
                String[] words = line.split(" ");
                ArrayList<String> currentLineList = new ArrayList<>();

                try
                {
                    int hight = heighBlock(canvas, words, currentLineList, paint, x, y, maxWidth, lineSpacing);

                    int offsetY = yOffset + hight;
                    yOffset = offsetY;
                    y += 0;
                    currentLineList.clear();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // yOffset is not reset here, so it also carries heights from earlier calls.
            lineHeight = yOffset;

            /* --- End draw text --- */
        }
        else      /*  Если не колонка печатает скопом */
        {
            // One scratch list is shared by the lines and cleared after every native call, so each
            // call starts with it empty.
            ArrayList<String> currentLineList = new ArrayList<>();
            for (String line : lines)
            {
                float y = cursorY;
                float maxWidth = columnWidth;
                int lineSpacing = borderWidth;
                Paint paint = textStyle.paint;

                String[] words = line.split(" ");

                try
                {
                    // Each source line is measured first, as in drawWrappedText: one that would
                    // cross the bottom margin starts a new page, and the row goes on at its top.
                    int hight = heighBlock(canvas, words, currentLineList, paint, x, y + lineHeight, maxWidth, lineSpacing);
                    currentLineList.clear();
                    // With pageHeight 842 and bottomMargin 72, the limit is 770. A cursor at 700
                    // with 40 already drawn and a 40-high line gives 780 > 770, so a new page
                    // starts. The row's earlier cell heights are dropped through pendingHeight.
                    if (cursorY + lineHeight + hight > pageHeight - bottomMargin)
                    {
                        startNewPage();
                        y = cursorY;
                        lineHeight = 0;
                        pendingHeight = 0;
                    }

                    hight = printBlock(canvas, words, currentLineList, paint, x, y + lineHeight, maxWidth, lineSpacing);

                    lineHeight += hight;
                    currentLineList.clear();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // The row height is the tallest cell: cells of 30, 55 and 40 leave 55.
        if(lineHeight > pendingHeight) pendingHeight = lineHeight;  /* Если высота скомпонованного текста больше указанной */

        if(!multiColumn)    /*  Если не вывод в колонку и это последняя колонка по инексу */
        {
            // Only the last cell of a row draws borders and moves the cursor down. Earlier cells
            // leave cursorY unchanged, so all cells of a row start at the same y.
            if(currentColumn == columnCount - 1)
            {
                if(drawBorders)
                {
                    Paint p = new Paint();
                    p.setColor(borderColor);
                    p.setStyle(Paint.Style.STROKE);

                    int lx = tableX;

                    // Each rectangle spans from tableX to one column's right edge. Widths 100 and
                    // 200 give spans tableX to +100 and tableX to +300, and their overlapping
                    // right sides form the dividers.
                    for (int i = 0; i < columnCount; i++)   /* Рисуем по границам таблицы */
                    {
                        lx += columnWidths.get(i);    // правая граница колонки

                        Rect bounds = new Rect();
                        bounds.set(tableX, cursorY, lx, cursorY + pendingHeight); // установка границ таблицы
                        canvas.drawRect(bounds, p);
                    }

                    // The page check runs only when borders are drawn, after the row is already on
                    // the page: a row ending within 50 units of the bottom margin ends the page.
                    if (cursorY + pendingHeight > pageHeight - bottomMargin - 50)   /* Если таблица не поместилась переходим на новую страницу */
                    {
                        startNewPage();
                        pendingHeight = 0;
                    }
                }

                // After a page break cursorY is topMargin and the next row starts there.
                cursorY += pendingHeight;   /*  Сдвигаем курсор после окончания таблицы  */
                // Clears the height so the next row measures from zero.
                pendingHeight = 0;
            }
        }

        /*  Восстанавливаем настройки    */
        textStyle.paint.setTextAlign(originalAlign);
        // Restoring the paint lets the caller keep using the same TextStyle afterwards.
        textStyle.paint.setColor(originalColor);

        // Переход на текущей странице к следующей колонке или завершение колонок
        columnX += columnWidths.get(currentColumn);
        // After the last column, the next call starts a new row at tableX.
        if (currentColumn < columnCount - 1)
        {
            currentColumn++;
        }
        else
        {
            currentColumn = 0;
            columnX = tableX;
        }
    }

    public void startNewPage()
    {
        // PdfDocument allows one open page at a time, so the previous page is finished before the
        // next one starts.
        if (currentPage != null)
        {
            document.finishPage(currentPage);
        }
        currentPage = document.startPage(pageInfo);
        canvas = currentPage.getCanvas();

        cursorY = topMargin; // Reset cursors for the new page

        // requireNonNull throws NullPointerException when no host was given.
        RecipeActivity pdfCreator = (RecipeActivity) activityHost;
        Objects.requireNonNull(pdfCreator);
        // The watermark logos and app name are drawn only while MyApp.hasPendingSync is true.
        if(MyApp.hasPendingSync)
        {
            // The local canvas below hides the field: the logo is painted into the bitmap, and
            // drawScaledBitmap then copies it to the page canvas. With 300×300 and target 40, the
            // divisor is 300/40 = 7, so the image is drawn 42×42 at (200, 10).
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable drawable = pdfCreator.getDrawable(R.drawable.ic_blb_logo);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.setAlpha(50);
            drawable.draw(canvas);
            drawScaledBitmap(bitmap, 40, 200, 10);

            // A target of 0 means no scaling: this 300×400 bitmap is drawn full size at (150,
            // 150).
            bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            drawable = pdfCreator.getDrawable(R.drawable.ic_b_logo);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.setAlpha(75);
            drawable.draw(canvas);
            drawScaledBitmap(bitmap, 0, 150, 150);

            TextStyle textStyle = new TextStyle(25, Typeface.DEFAULT, 0x88917C6F, Paint.Align.LEFT);
            // Drawn at fixed page coordinates, not at the cursor, so cursorY stays at topMargin.
            drawTextAtPosition(pdfCreator.getString(R.string.app_name), textStyle, 250, 10);

            textStyle = new TextStyle(10, Typeface.DEFAULT, 0x88917C6F, Paint.Align.LEFT);
            drawTextAtPosition(pdfCreator.getString(R.string.app_site), textStyle, 250, 40);
        }
    }

    public void drawLeftText(String str, TextStyle textStyle)
    {
        // A left-aligned table cell with a margin of 10, in the paint's current color.
        drawAlignedText(str, textStyle, Paint.Align.LEFT, 10);
    }

    public void drawAlignedText(String str, TextStyle textStyle, Paint.Align align, int textMargin)
    {
        drawColumnText(str, textStyle, align, textMargin, textStyle.paint.getColor());
    }

    public void drawTextLine(String text, TextStyle textStyle)
    {
        // Full content width starting at originX. The cursor moves down past the text.
        drawTextWithColor(text, textStyle, 0, textStyle.paint.getColor(), pageWidth - leftMargin - rightMargin);
    }

    public void drawTextAt(String text, TextStyle textStyle, float x)
    {
        drawTextWithColor(text, textStyle, x, textStyle.paint.getColor(), pageWidth - leftMargin - rightMargin);
    }

    /**
     * Draws at the cursor in the given color and then restores the paint color. A maxWidth of 0
     * means the full content width.
     */
    public void drawTextWithColor(String text, TextStyle textStyle, float x, int color, float maxWidth)
    {
        int originalColor = textStyle.paint.getColor();
        textStyle.paint.setColor(color);
        float page_width = (maxWidth == 0) ? pageWidth - leftMargin - rightMargin : maxWidth;

        float y = cursorY;
        float px = x + originX;
        // With pageWidth 600 and margins of 50, the width is 500, and CENTER puts the anchor at x
        // + 50 + 250.
        if (textStyle.paint.getTextAlign() == Paint.Align.CENTER) px += page_width/2;
        else if (textStyle.paint.getTextAlign() == Paint.Align.RIGHT) px += page_width;

        int lineHeight = drawWrappedText(text, textStyle, px, y, page_width, 3);

        // If drawWrappedText broke the page, cursorY is already topMargin and lineHeight counts
        // only the lines on the new page. The cursor therefore lands just below them, with a
        // 3-unit gap.
        cursorY += lineHeight+3;
        textStyle.paint.setColor(originalColor);
    }

    public void drawTextLineAt(String text, TextStyle textStyle, float x)
    {
        String line = text;
        Rect bounds = new Rect();
        textStyle.paint.getTextBounds(line, 0, line.length(), bounds);
        float textWidth = textStyle.paint.measureText(line);
        int textHeight = bounds.height();

        int page_width = pageWidth - leftMargin - rightMargin;
        float dx = x + originX;
        if (textStyle.paint.getTextAlign() == Paint.Align.CENTER) dx += page_width/2;
        else if (textStyle.paint.getTextAlign() == Paint.Align.RIGHT) dx += page_width;

        int lineHeight = drawWrappedText(text, textStyle, dx, cursorY, page_width, 3);

        // Like drawTextAt, but with a 1-unit gap below the text and without changing the paint
        // color.
        cursorY += lineHeight+1;
    }

    /**
     * Uses absolute page coordinates across the whole page width, without margins, and does not
     * move cursorY. The page-break test inside drawWrappedText still compares against cursorY, not
     * y.
     */
    public void drawTextAtPosition(String text, TextStyle textStyle, int x, int y)
    {
        int page_width = pageWidth;

        if (textStyle.paint.getTextAlign() == Paint.Align.CENTER) x += page_width/2;
        else if (textStyle.paint.getTextAlign() == Paint.Align.RIGHT) x += page_width;
        drawWrappedText(text, textStyle, x, y, page_width, 3);
    }

    public void configureColumns(int[] columns, int columnsPadding, int margin, int borderWidth, int borderColor, boolean drawBorders)
    {
        this.drawBorders = drawBorders;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        tableX = originX + columnsPadding;
        // Width left for the columns. The scaled widths below sum exactly to it.
        int columnsWidht = (pageWidth - tableX - rightMargin - margin);
        columnCount = columns.length;

        columnWidths = new ArrayList<>(columnCount);
        int totalWidth = 0;
        for (int columnWidth : columns) totalWidth += columnWidth;
        int testSum = 0;

        //Составляем список колонок по новой пропорции
        for (int columnWidth : columns)
        {
            // Proportional integer scaling. With columns {1,1,1} and 490 available, each gets 163,
            // and the sum is 489.
            int width = columnWidth*columnsWidht/totalWidth;
            testSum += width;
            columnWidths.add(width);
        }
        // The rounding loss goes to the first column: 163 becomes 164. There must be at least one
        // column with a positive total width; an empty array throws here, and an all-zero array
        // divides by zero above.
        columnWidths.set(0, columnWidths.get(0) + columnsWidht - testSum);  //Чтобы вся ширина была задействована

        currentColumn = 0;
        // Each new table starts a new row at the first column.
        columnX = tableX;
    }

    public void configureColumnsSimple(int[] columns, int columnsPadding, int margin, int borderWidth, boolean drawBorders)
    {
        configureColumns(columns, columnsPadding, margin, borderWidth, Color.BLACK, drawBorders);
    }

    public void setColumns(int[] columns, int columnsPadding)
    {
        // Keeps the current border width, draws black borders and uses no extra right margin.
        configureColumns(columns, columnsPadding, 0, borderWidth, Color.BLACK, true);
    }

    public void finishPage()
    {
        if (currentPage != null)
        {
            // Closes the page that is still open, so its content becomes part of the document.
            document.finishPage(currentPage);
        }
    }

    public void drawScaledBitmap(Bitmap myBitmap, int dx, int px, int py)
    {
        int height = myBitmap.getHeight();
        int width = myBitmap.getWidth();
        int max = width > height ? width : height;
        // dx is the target size of the longer side, reached through an integer divisor. For a
        // 300×400 bitmap with dx 40, the divisor is 400/40 = 10, so the image is drawn 30×40. A dx
        // of 0 keeps the original size.
        if(dx == 0) dx = 1; else dx = max / dx;
        width /= dx;
        height /= dx;

        Rect src = new Rect(0, 0, myBitmap.getWidth(), myBitmap.getHeight());
        Rect dest = new Rect(px, py, width + px, height + py);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(myBitmap, src, dest, paint);
    }

    /**
     * Wraps each "\n"-separated line within maxWidth. Each line is measured first and moved to a
     * new page if it would cross the bottom margin. The method returns the height drawn on the
     * final page, since a page break resets the total.
     */
    public final int drawWrappedText(String text, TextStyle textStyle, float x, float y, float maxWidth, int lineSpacing)
    {
        Paint paint = textStyle.paint;
        String[] lines = text.split("\n");
        int lineHeight = 0;

        ArrayList<String> currentLineList = new ArrayList<>();
        for (String line : lines)
        {
            String[] words = line.split(" ");

            try
            {
                int hight = heighBlock(canvas, words, currentLineList, paint, x, y + lineHeight, maxWidth, lineSpacing);
                currentLineList.clear();

                // The test uses cursorY, not y, so callers drawing at the cursor get correct
                // breaks.
                if(cursorY + lineHeight + hight > pageHeight - bottomMargin)
                {
                    startNewPage();
                    y = cursorY;
                    lineHeight = 0;
                }

                hight = printBlock(canvas, words, currentLineList, paint, x, y + lineHeight, maxWidth, lineSpacing);
                lineHeight += hight;
                currentLineList.clear();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return lineHeight;
    }
}
