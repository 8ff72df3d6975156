/*
 * newInstance stores the path in the arguments bundle, so the path outlives a recreation of the
 * fragment. onCreateDialog splits the name into base and extension and prefills only the base. The
 * OK handler then renames the file and calls back the host.
 */
package com.rallerel.uptoloader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

/**
 * Asks for a file's new name; OK renames it within its folder, keeping its extension, and tells
 * the host activity through OnCompleteListener.
 */
public class dialog_rename extends DialogFragment {

    /**
     * The activity that shows this dialog has to implement it, because OK casts getActivity() to
     * it.
     */
    public interface OnCompleteListener {
        void renameFromDialog();
    }

    public static dialog_rename newInstance(String filePath) {
        dialog_rename dialog = new dialog_rename();
        Bundle args = new Bundle();
        args.putString("filePath", filePath);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File file = new File(getArguments().getString("filePath"));
        final String name = file.getName();
        // The extension keeps its dot: "clip.mp4" gives ".mp4" and prefills "clip". A name without
        // a dot gives "" and is shown whole.
        final String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
        final EditText edit = new EditText(getActivity());
        edit.setText(name.substring(0, name.length() - extension.length()));
        return new AlertDialog.Builder(getActivity())
                .setTitle("Rename")
                .setView(edit)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Surrounding spaces are dropped, so a name of only spaces counts as
                        // empty.
                        String newName = edit.getText().toString().trim();
                        // An empty name closes the dialog with only a toast, without renaming and
                        // without the callback.
                        if (newName.isEmpty()) {
                            Toast.makeText(getActivity(), "Please enter a name!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The new file stays in the same parent folder. When renameTo fails, only
                        // a toast appears, and the callback below still runs.
                        if (!file.renameTo(new File(file.getParentFile(), newName + extension))) {
                            Toast.makeText(getActivity(), "Sorry we can't rename file. try Other name!", Toast.LENGTH_LONG).show();
                        }
                        ((OnCompleteListener) getActivity()).renameFromDialog();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
