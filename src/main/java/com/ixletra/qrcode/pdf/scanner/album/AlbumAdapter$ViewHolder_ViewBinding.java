/*
 * ButterKnife-style binding for AlbumAdapter.ViewHolder: the constructor looks up the indicator
 * views in the item layout, stores them in the holder's fields and wires taps on the image view to
 * the holder's onClick. unbind clears those fields and the listener, and may run only once.
 */
package com.ixletra.qrcode.pdf.scanner.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;

public class AlbumAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AlbumAdapter.ViewHolder target;
    private View clickView;

    public AlbumAdapter$ViewHolder_ViewBinding(final AlbumAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted text names the field in that error.
        target.unselectView = Utils.findRequiredViewAsType(source, R.id.item_album_photo_unselect, "field 'unselectView'", ImageView.class);
        target.selectText = Utils.findRequiredViewAsType(source, R.id.item_album_photo_select, "field 'selectText'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.item_album_photo_image_view, "method 'onClick'");
        this.clickView = view;
        // The debouncing listener suppresses rapid repeat taps, so one tap toggles the selection
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        AlbumAdapter.ViewHolder target = this.target;
        // A second unbind throws instead of silently clearing nothing.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.unselectView = null;
        target.selectText = null;
        // Removing the listener stops the view from keeping a reference to the holder.
        this.clickView.setOnClickListener(null);
        this.clickView = null;
    }
}
