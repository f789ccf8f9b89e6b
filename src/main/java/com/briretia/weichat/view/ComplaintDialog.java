package com.briretia.weichat.view;

import android.app.AlertDialog;
import android.content.Context;

import com.briretia.weichat.R;
import com.briretia.weichat.bean.Report;

/**
 * Asks why a page is reported; the chosen reason's id goes to the listener.
 */
public class ComplaintDialog {
    public interface ComplaintListener {
        void onSendComplaint(Report report);
    }

    private final AlertDialog dialog;

    public ComplaintDialog(Context context, ComplaintListener listener) {
        final String[] reasons = context.getResources().getStringArray(R.array.complaint_reasons);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.complaint)
                .setItems(reasons, (d, which) -> listener.onSendComplaint(new Report(which + 1, reasons[which])))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
