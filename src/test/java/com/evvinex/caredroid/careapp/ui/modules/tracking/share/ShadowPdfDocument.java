/*
 * Replaces PdfDocument's methods with plain Java ones under Robolectric. startPage and finishPage
 * must alternate: the open page is held in current, and finishing it appends its PageInfo to
 * pages. writeTo emits only a header, a page-count comment and an end marker. Tests can therefore
 * check for a non-empty file, but not for what was drawn.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test host stand-in for Android's PdfDocument, which Robolectric leaves without its native
 * library: each page is drawn on a bitmap of the page's size, and writeTo writes a minimal PDF
 * naming the pages drawn, so the app's own print code runs as on a phone.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private PdfDocument.Page current;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
        if (current != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        // A real ARGB_8888 bitmap of the page size gives the app's drawing code a working Canvas.
        // A 612x792 page allocates 612*792*4, about 1.9 MB.
        Canvas canvas = new Canvas(Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888));
        // The Page constructor is not public, so it is called reflectively with the canvas and the
        // page info.
        current = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return current;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // This is an identity check: only the exact object returned by the latest startPage is
        // accepted.
        if (page != current) {
            throw new IllegalStateException("invalid page");
        }
        pages.add(page.getInfo());
        current = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // With two finished pages this writes "%PDF-1.4", "% 2 page(s)" and "%%EOF", each on its
        // own line, in US-ASCII.
        out.write(("%PDF-1.4\n% " + pages.size() + " page(s)\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Returns the live list itself, so a caller's reference also sees pages finished later.
     */
    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return pages;
    }

    @Implementation
    protected void close() {
        // Only startPage checks this flag. finishPage, writeTo and getPages keep working after
        // close.
        closed = true;
    }
}
