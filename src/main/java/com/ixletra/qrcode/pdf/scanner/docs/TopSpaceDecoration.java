/*
 * Gives every grid item an 8dp top offset, converted to pixels, leaving its other sides unchanged.
 */
package com.ixletra.qrcode.pdf.scanner.docs;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixletra.qrcode.pdf.scanner.util.DisplayUtil;

public class TopSpaceDecoration extends RecyclerView.ItemDecoration {

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = DisplayUtil.dpToPx(8F);
    }

}
