/*
 * ButterKnife-style binding that looks up the album grid RecyclerView in AlbumFragment's layout
 * and stores it in the fragment's field; unbind clears the field and may run only once.
 */
package com.ixletra.qrcode.pdf.scanner.album;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;

public class AlbumFragment_ViewBinding implements Unbinder {
    private AlbumFragment target;

    public AlbumFragment_ViewBinding(AlbumFragment target, View view) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.album_gallery,
                "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AlbumFragment target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.recyclerView = null;
    }
}
