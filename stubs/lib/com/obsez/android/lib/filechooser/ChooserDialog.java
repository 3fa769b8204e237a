// Stand-in for the file-chooser library's ChooserDialog (not the real library): a plain AlertDialog
// listing a folder (external storage first), its sub-folders to open ("/" after the name, ".." to go
// up) and the files that pass the filter; the file picked is handed to the Result.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private String[] extensions = new String[0];
    private int titleRes, okRes, cancelRes;
    private Result result;
    private File folder = Environment.getExternalStorageDirectory();
    private AlertDialog dialog;

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    /** Lists folders only when dirOnly; otherwise files ending in one of the extensions (all, with none). */
    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... extensions) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.extensions = extensions;
        return this;
    }

    public ChooserDialog withResources(int titleRes, int okRes, int cancelRes) {
        this.titleRes = titleRes;
        this.okRes = okRes;
        this.cancelRes = cancelRes;
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        final List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            names.add("..");
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (accepts(file)) {
                    entries.add(file);
                    names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        File picked = entries.get(which);
                        if (picked.isDirectory()) {
                            folder = picked;
                            // Tapping an item closes an AlertDialog, so opening a folder builds
                            // and shows a new dialog for that folder. The real library refreshes
                            // its one list in place instead.
                            build().show();
                        } else {
                            result.onChoosePath(picked.getAbsolutePath(), picked);
                        }
                    }
                });
        if (titleRes != 0) {
            builder.setTitle(context.getString(titleRes) + ": " + folder.getPath());
        }
        if (cancelRes != 0) {
            builder.setNegativeButton(cancelRes, null);
        }
        if (dirOnly && okRes != 0) {
            builder.setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    result.onChoosePath(folder.getAbsolutePath(), folder);
                }
            });
        }
        dialog = builder.create();
        return this;
    }

    public ChooserDialog show() {
        dialog.show();
        return this;
    }

    private boolean accepts(File file) {
        if (!allowHidden && file.getName().startsWith(".")) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        if (dirOnly) {
            return false;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return extensions.length == 0;
    }
}
