/*
 * Shows one document image in a fragment and loads it from the PreviewWrapper passed in its
 * arguments. As an EditActivity listener, it reacts only to rotation changes, turning the image
 * with an animation; filter and reset callbacks do nothing.
 */
package com.ixletra.qrcode.pdf.scanner.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.base.BaseFragment;
import com.ixletra.qrcode.pdf.scanner.filter.FilterItem;
import com.ixletra.qrcode.pdf.scanner.image.ImageLoader;
import com.ixletra.qrcode.pdf.scanner.image.ImageOptions;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewWrapper;
import com.ixletra.qrcode.pdf.scanner.util.AnimUtils;

public class EditFragment extends BaseFragment implements EditActivity.EditListener {
  @BindView(R.id.edit_img) ImageView imageView;

  private PreviewWrapper preview;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_edit, container, false);
    ButterKnife.bind(this, v);

    Bundle args = getArguments();
    if (args != null) {
      preview = args.getParcelable("preview_wrapper");
    }

    return v;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    loadImage();
    super.onViewCreated(view, savedInstanceState);
  }

  private void loadImage() {

    // With no arguments or no document nothing loads, and the image view stays empty.
    if (preview == null || preview.doc == null) {
      return;
    }

    // The crop path is used only when the wrapper has its own path and the document has a crop
    // path. For example, an empty wrapper path gives originPath even if cropPath is set.
    String path = TextUtils.isEmpty(preview.path)
        ? preview.doc.originPath
        : (TextUtils.isEmpty(preview.doc.cropPath) ? preview.doc.originPath : preview.doc.cropPath);

    ImageLoader.getInstance().load(getContext(), imageView, new ImageOptions.ImageOptionsBuilder()
        .url(path).build());
  }

  @Override public void onPreviewChanged(PreviewWrapper wrapper) {
    // Animates from 90 degrees short of the new angle up to it, so each call shows a single
    // quarter turn.
    AnimUtils.rotate(imageView, wrapper.getRotation() - 90, wrapper.getRotation());
  }

  @Override public void onFilterChanged(FilterItem filter) {

  }

  @Override public void onTabChanged(String tab) {

  }
}
