/*
 * Shows the photos of one album bucket in a three-column grid and lets the presenter load and
 * track them. setPresenter has to run before the view is created, because initGallery hands the
 * current presenter to the adapter. Each onResume asks the presenter for albums; showAlbums builds
 * every bucket's items, shows the first bucket and passes the album names to AlbumSelectActivity,
 * and showAlbumAt switches to another bucket. onAlbumSaved opens the first saved document when the
 * screen was opened from the main screen and then closes, or shows a failure toast if nothing was
 * saved.
 */
package com.ixletra.qrcode.pdf.scanner.album;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.base.BaseFragment;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.docs.DocChildrenActivity;
import com.ixletra.qrcode.pdf.scanner.util.Logger;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;
import com.ixletra.qrcode.pdf.scanner.system.AppIntent;
import com.ixletra.qrcode.pdf.scanner.ui.AlbumSelectActivity;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseFragment
        implements AlbumContract.View2 {

    @BindView(R.id.album_gallery)
    RecyclerView recyclerView;
    AlbumAdapter adapter;

    List<AlbumBucket> albums;
    AlbumContract.Presenter presenter;
    private Unbinder unbinder;
    private boolean fromMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Missing arguments or a missing flag give false, so no document screen is opened after
        // saving.
        fromMain = getArguments() != null && getArguments().getBoolean("orgin_from_main");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGallery();
    }

    private void initGallery() {
        if (recyclerView == null) {
            Logger.logError(tag, "initGallery: recyclerView is null.Ignore it.");
            return;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps the presenter set at this moment; a presenter set later is not passed
        // to it.
        adapter = new AlbumAdapter(presenter, null);
        recyclerView.setAdapter(adapter);
    }

    private void showGallery(AlbumBucket bucket) {
        if (recyclerView == null) {
            Logger.logError(tag, "showGalerry: recyclerView is null.Ignore it.");
            return;
        }
        if (adapter == null) {
            Logger.logError(tag, "showGalerry: adapter is null.Ignore it.");
            return;
        }
        adapter.setData(bucket);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Albums are reloaded on every resume, and showAlbums then rebuilds each bucket's items.
        requestAlbums();
    }

    @Override
    public void setPresenter(AlbumContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void requestAlbums() {
        presenter.loadAlbums(this.getContext(), this);
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAlbumSaved(ArrayList<Doc> docs) {
        // The logged value is true when nothing was saved.
        Logger.logDebug(tag, "Album is saved:" + (docs == null || docs.size() < 1));
        if (docs != null && docs.size() >= 1) {
            if (fromMain) {
                AppIntent docsIntent = new AppIntent(getActivity(), DocChildrenActivity.class);
                // Only the first saved document is passed to the next screen.
                docsIntent.putExtra("doc", docs.get(0));
                startActivity(docsIntent);
            }
            close();
        } else {
            ToastUtil.showLongToast(getActivity(),R.string.save_fail);
        }
    }

    public void showAlbumAt(int index) {
        // albums stays null until showAlbums runs, and index has to be within its size.
        showGallery(albums.get(index));
    }

    @Override
    public void showAlbums(List<AlbumBucket> albums) {
        this.albums = albums;
        List<String> names = new ArrayList<>();
        for (AlbumBucket album : albums) {
            album.loadPhotos();
            names.add(album.name);
        }
        // With no albums, showGallery(null) leaves the grid empty and no names are sent to the
        // activity.
        if (this.albums.size() > 0) {
            showGallery(this.albums.get(0));
            FragmentActivity activity = getActivity();
            if (activity instanceof AlbumSelectActivity) {
                ((AlbumSelectActivity) activity).onAlbumNamesLoaded(names.toArray(new String[0]));
            }
        } else {
            showGallery(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Bindings are released here, not in onDestroyView, and the presenter is destroyed with
        // them.
        unbinder.unbind();
        presenter.destroy();
    }
}
