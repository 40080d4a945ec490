package com.lanbedex.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanbedex.voicechangeip.R;

/**
 * A full-screen progress dialog with a semi-transparent background
 * Shows an optional title label
 */
public class ProgressDialog extends DialogFragment {
    public static final String TAG = "ProgressDialog";
    private static final String ARG_TITLE = "title";

    /**
     * Create a new instance of ProgressDialog
     * @param title The text shown in the title label
     * @return A new instance of ProgressDialog
     */
    public static ProgressDialog newInstance(String title) {
        ProgressDialog dialog = new ProgressDialog();
        // The title travels in the arguments Bundle, so it is restored when the fragment is
        // recreated.
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Set the title if provided
        String title = "Loading...";
        // "Loading..." applies only when there are no arguments. When arguments exist but hold no
        // title, getString returns null and that replaces the default.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
        }
        TextView titleView = view.findViewById(R.id.title_label);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onStart() {
        // The window is only sized here, after super.onStart(), because the dialog and its window
        // exist by then.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Make the dialog full screen with semi-transparent background
                window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                );
                
                // Semi-transparent background
                window.setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor("#30000000"))
                );
                
                // Prevent the dialog from being dismissed
                dialog.setCancelable(false);
                // Neither back nor an outside touch closes it, so the caller must dismiss it
                // explicitly. The alpha 0x30 in the background colour is 48/255, about 19% black.
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    }
}
