package com.ixletra.qrcode.pdf.scanner.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixletra.qrcode.pdf.scanner.R;

/**
 * Shared parts of SizeDialog and MarginDialog: a single-choice list of option labels.
 */
public class PdfOptionDialogs {

    /**
     * checked is the row of the current option, or -1 for none.
     */
    static ListView createOptionList(Context context, String[] labels, int checked) {
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels));
        if (checked >= 0) {
            list.setItemChecked(checked, true);
        }
        return list;
    }

    /**
     * Gives a shown dialog the width of AppDialog.
     */
    static void fitWidth(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(dialog.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface OnOptionChangedListener {
        void onOptionChanged(int op);
    }
}
