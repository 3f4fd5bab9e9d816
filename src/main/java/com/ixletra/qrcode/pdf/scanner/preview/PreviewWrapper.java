/*
 * Holds one previewed page's state and moves it through a Parcel. Both sides use the same order:
 * doc, selected, rotation, corners, path, then the filter written as its index in the shared
 * FilterPrefab.filters list. When the read index is non-negative, the reader calls
 * FilterPrefab.initFilters() before looking that entry up.
 */
package com.ixletra.qrcode.pdf.scanner.preview;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.filter.FilterItem;
import com.ixletra.qrcode.pdf.scanner.filter.FilterPrefab;

/**
 * Parcelable state for one previewed page: its doc, path, selected flag, corner points, filter and
 * rotation.
 */
public class PreviewWrapper implements Parcelable {

  public Doc doc;
  public String path;
  public boolean selected = false;
  public Point[] corners;
  public FilterItem filter;
  /**
   * Rotation is kept private and reached through the getter and setter, unlike the public fields.
   */
  private int rotation;

  @Override
  public int describeContents() {
    return 0;
  }

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  public int getRotation() {
    return rotation;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.doc, flags);
    dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    dest.writeInt(this.rotation);
    dest.writeTypedArray(this.corners, flags);
    dest.writeString(this.path);
    // The filter is one of the shared FilterPrefab entries, so its index stands for it (-1: none).
    dest.writeInt(FilterPrefab.filters.indexOf(this.filter));
  }

  public PreviewWrapper() {
  }

  protected PreviewWrapper(Parcel in) {
    this.doc = in.readParcelable(Doc.class.getClassLoader());
    this.selected = in.readByte() != 0;
    this.rotation = in.readInt();
    this.corners = in.createTypedArray(Point.CREATOR);
    this.path = in.readString();
    int filterIndex = in.readInt();
    // Example: a filter at index 2 of FilterPrefab.filters is written as 2 and read back as
    // filters.get(2). A null filter, or one not in that list, is written as -1 and leaves filter
    // null here.
    if (filterIndex >= 0) {
      FilterPrefab.initFilters();
      this.filter = FilterPrefab.filters.get(filterIndex);
    }
  }

  public static final Parcelable.Creator<PreviewWrapper> CREATOR =
      new Parcelable.Creator<PreviewWrapper>() {
        @Override
        public PreviewWrapper createFromParcel(Parcel source) {
          return new PreviewWrapper(source);
        }

        @Override
        public PreviewWrapper[] newArray(int size) {
          return new PreviewWrapper[size];
        }
      };
}
