/*
 * Shows the margin options from PdfManager as a single-choice list, with the option flagged
 * selected pre-checked. A tap stores that option through PdfManager.setMargin and then passes its
 * row index to the listener. Building the list and sizing the window are shared with SizeDialog
 * through PdfOptionDialogs.
 */
package com.ixletra.qrcode.pdf.scanner.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import com.ixletra.qrcode.pdf.scanner.pdf.MarginOption;
import com.ixletra.qrcode.pdf.scanner.pdf.PdfManager;

/**
 * Lists PdfManager.marginOptions. A pick is saved through PdfManager before the listener hears of
 * it; the caller dismisses the dialog.
 */
public class MarginDialog extends Dialog {

    private OnMarginChangedListener listener;

    public MarginDialog(Context context, int themeResId) {
        super(context, themeResId);
        MarginOption[] options = PdfManager.marginOptions;
        String[] labels = new String[options.length];
        // Stays -1 when no option is flagged selected, so no row starts checked; if several are
        // flagged, the last one wins.
        int checked = -1;
        for (int i = 0; i < options.length; i++) {
            labels[i] = options[i].label;
            if (options[i].selected) {
                checked = i;
            }
        }
        ListView list = PdfOptionDialogs.createOptionList(context, labels, checked);
        list.setOnItemClickListener((parent, view, position, id) -> onOptionPicked(position));
        setContentView(list);
    }

    private void onOptionPicked(int position) {
        // The row position indexes marginOptions directly, which holds because the labels were
        // built from that array in the same order.
        PdfManager.setMargin(PdfManager.marginOptions[position]);
        if (listener != null) {
            listener.onOptionChanged(position);
        }
    }

    public void setListener(OnMarginChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        PdfOptionDialogs.fitWidth(this);
    }

    public interface OnMarginChangedListener extends PdfOptionDialogs.OnOptionChangedListener {
    }
}
