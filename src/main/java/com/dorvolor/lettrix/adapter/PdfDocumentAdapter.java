/*
 * Feeds an existing PDF file on disk to the Android print framework. onLayout reports a document
 * with an unknown page count, or reports cancellation. onWrite then copies the file byte for byte
 * into the descriptor the framework hands over and reports finished, cancelled or failed. The path
 * is set at construction and read only when writing.
 */
package com.dorvolor.lettrix.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfDocumentAdapter extends PrintDocumentAdapter {
    String filePath = "";

    public PdfDocumentAdapter(Context context, String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void onLayout(PrintAttributes printAttributes, PrintAttributes printAttributes1, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
        if(cancellationSignal.isCanceled()){
            layoutResultCallback.onLayoutCancelled();
        }else{
            PrintDocumentInfo.Builder builder =
                    new PrintDocumentInfo.Builder(" file name");
            builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                    .build();
            // Layout counts as changed only when the new attributes differ from the old; e.g.
            // switching the paper size passes true.
            layoutResultCallback.onLayoutFinished(builder.build(), !printAttributes1.equals(printAttributes));
        }
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
        InputStream input = null;
        OutputStream output = null;
        try {
            File file = new File(filePath);
            input = new FileInputStream(file);
            output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            byte[] buf = new byte[16384];
            int bytesRead;
            // Copies in 16 KB chunks until read returns -1 at end of file or the job is cancelled,
            // so a cancellation stops the copy within one chunk.
            while ((bytesRead = input.read(buf)) >= 0
                    && !cancellationSignal.isCanceled()) {
                output.write(buf, 0, bytesRead);
            }
            if (cancellationSignal.isCanceled()) {
                writeResultCallback.onWriteCancelled();
            } else {
                // Reports all pages because the whole file is copied, whatever ranges were
                // requested.
                writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        }catch (Exception e){
            // Any failure, e.g. no file at filePath, reports onWriteFailed with the exception's
            // message, which may be null.
            writeResultCallback.onWriteFailed(e.getMessage());
            e.printStackTrace();
        }finally {
            try{
                // either stream may be missing if opening failed
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }
}
