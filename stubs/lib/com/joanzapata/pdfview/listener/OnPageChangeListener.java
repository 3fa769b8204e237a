// Stand-in for the PDF view library's page listener (not the real library): see PDFView.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

    /** Called with the page shown (counted from 0) and the number of pages. */
    void onPageChanged(int page, int pageCount);
}
