// Stand-in for the app's web service (README, "The web-service stand-in"): makes the PDFs of letters,
// cards and envelopes with Apache PDFBox.
package com.dorvolor.lettrix.standin;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Pages of text lines and pictures, top to bottom, going on to a new page when one is full:
 * new Pdf().text("Dear Ann,", message).image(signaturePng).bytes().
 */
public final class Pdf {

    private static final float MARGIN = 50;
    private float size = 12, leading = 16;
    private final PDDocument document = new PDDocument();
    private final PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private PDPageContentStream stream;
    private float y;

    /** Starts a new page. */
    public Pdf page() throws IOException {
        if (stream != null) {
            stream.close();
        }
        PDPage page = new PDPage(PDRectangle.LETTER);
        document.addPage(page);
        stream = new PDPageContentStream(document, page);
        y = page.getMediaBox().getHeight() - MARGIN;
        return this;
    }

    /** Sets the size of the text written after it, in points. */
    public Pdf size(float points) {
        size = points;
        leading = points * 4 / 3;
        return this;
    }

    /** Writes each text (its own lines, wrapped to the page's width). */
    public Pdf text(String... texts) throws IOException {
        for (String text : texts) {
            for (String line : String.valueOf(text).split("\r?\n", -1)) {
                wrap(line.replaceAll("[^\\x20-\\x7e\\xa0-\\xff]", "?"));
            }
        }
        return this;
    }

    private void wrap(String line) throws IOException {
        String rest = line;
        do {
            int end = rest.length();
            while (end > 1 && font.getStringWidth(rest.substring(0, end)) / 1000 * size > width()) {
                int space = rest.lastIndexOf(' ', end - 1);
                end = space > 0 ? space : end - 1;
            }
            room(leading);
            y -= leading;
            stream.beginText();
            stream.setFont(font, size);
            stream.newLineAtOffset(MARGIN, y);
            stream.showText(rest.substring(0, end));
            stream.endText();
            rest = rest.substring(end).trim();
        } while (!rest.isEmpty());
    }

    /** Draws a picture (PNG, JPEG, GIF or BMP), shrunk to fit the page. */
    public Pdf image(byte[] picture) throws IOException {
        PDImageXObject image = PDImageXObject.createFromByteArray(document, picture, "picture");
        float scale = Math.min(1, Math.min(width() / image.getWidth(),
                (PDRectangle.LETTER.getHeight() - 2 * MARGIN) / image.getHeight()));
        float height = image.getHeight() * scale;
        room(height);
        y -= height;
        stream.drawImage(image, MARGIN, y, image.getWidth() * scale, height);
        return this;
    }

    /** The finished PDF. */
    public byte[] bytes() throws IOException {
        if (stream == null) {
            page();
        }
        stream.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        document.close();
        return out.toByteArray();
    }

    /** The number of pages of a PDF. */
    public static int pages(byte[] pdf) throws IOException {
        try (PDDocument read = Loader.loadPDF(pdf)) {
            return read.getNumberOfPages();
        }
    }

    private void room(float height) throws IOException {
        if (stream == null || y - height < MARGIN) {
            page();
        }
    }

    private static float width() {
        return PDRectangle.LETTER.getWidth() - 2 * MARGIN;
    }
}
