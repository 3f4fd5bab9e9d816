/*
 * Carries the settings for a preview screen (a list of Doc entries, a start position, a mode
 * number and a keepDocs flag) and lets them pass through a Parcel. The Builder collects the same
 * four values and build() copies them onto a new instance. writeToParcel and the Parcel
 * constructor read and write in the same fixed order, because a Parcel is read by position.
 */
package com.ixletra.qrcode.pdf.scanner.preview;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixletra.qrcode.pdf.scanner.comom.Doc;

import java.util.List;

public class PreviewOptions implements Parcelable {

  public List<Doc> docs;
  public int position;
  public int mode;
  public boolean keepDocs;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order here is keepDocs, mode, docs, position; the protected constructor must read in exactly
    // this order, or each field gets another field's bytes.
    dest.writeByte(this.keepDocs ? (byte) 1 : (byte) 0);
    dest.writeInt(this.mode);
    dest.writeTypedList(this.docs);
    dest.writeInt(this.position);
  }

  public PreviewOptions() {

  }

  protected PreviewOptions(Parcel in) {
    this.keepDocs = in.readByte() != 0;
    this.mode = in.readInt();
    this.docs = in.createTypedArrayList(Doc.CREATOR);
    this.position = in.readInt();
  }

  public static final Parcelable.Creator<PreviewOptions> CREATOR =
      new Parcelable.Creator<PreviewOptions>() {
        @Override
        public PreviewOptions createFromParcel(Parcel source) {
          return new PreviewOptions(source);
        }

        @Override
        public PreviewOptions[] newArray(int size) {
          return new PreviewOptions[size];
        }
      };

  public static class Builder {

    boolean keepDocs;
    List<Doc> docs;
    int position;
    int mode;

    public Builder setPosition(int position) {
      this.position = position;
      return this;
    }

    public Builder setMode(int mode) {
      this.mode = mode;
      return this;
    }

    public Builder setDocs(List<Doc> docs) {
      this.docs = docs;
      return this;
    }

    public Builder setKeepDocs(boolean keepDocs) {
      this.keepDocs = keepDocs;
      return this;
    }

    public PreviewOptions build() {
      // The docs list is assigned by reference, so later changes to the list passed to setDocs
      // also show in the built options.
      final PreviewOptions previewOptions = new PreviewOptions();
      previewOptions.mode=mode;
      previewOptions.docs=docs;
      previewOptions.position=position;
      previewOptions.keepDocs=keepDocs;
      return previewOptions;
    }
  }
}
