/*
 * The host's print system, as a Robolectric shadow of PrintManager: a print job runs the app's
 * PrintDocumentAdapter through start, layout, write (into a file) and finish, as Android's spooler does.
 */
package com.dorsalia.btms.host;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PrintManager.class)
public class PrintSpooler {
    /** The documents printed, one file each, in order. */
    public static final List<File> PRINTED = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter adapter, PrintAttributes attributes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), printJobName + "-" + PRINTED.size() + ".pdf");
        CancellationSignal signal = new CancellationSignal();
        // Runs start, layout, write and finish at once on this thread, with no print dialog, and
        // ignores what the callbacks report; Android's spooler works asynchronously.
        adapter.onStart();
        adapter.onLayout(null, attributes != null ? attributes : new PrintAttributes.Builder().build(), signal,
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                    }
                }, new Bundle());
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE)) {
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, signal, new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                }
            });
        }
        adapter.onFinish();
        PRINTED.add(file);
        // Null, where PrintManager returns a PrintJob.
        return null;
    }
}
