// Stand-in for the PDF view library's load listener (not the real library): see PDFView.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {

    /** Called once the document is opened, with its number of pages. */
    void loadComplete(int nbPages);
}
