/*
 * Contract between the album presenter and its view: the presenter loads album buckets and tracks
 * photo selection, and the view shows buckets, refreshes the grid and handles saved documents.
 */
package com.ixletra.qrcode.pdf.scanner.album;

import android.content.Context;

import com.ixletra.qrcode.pdf.scanner.base.BaseView;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;

import java.util.ArrayList;
import java.util.List;

public interface AlbumContract {
    public interface Presenter {
        void loadAlbums(Context context, View2 albumView);

        void selectPhoto(AlbumItem item);

        void unselectPhoto(AlbumItem item);

        void destroy();
    }

    public interface View2 extends BaseView<Presenter> {
        void notifyDataChanged();

        void showAlbums(List<AlbumBucket> buckets);

        void onAlbumSaved(ArrayList<Doc> docs);
    }
}
