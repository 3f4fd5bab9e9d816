/*
 * Holds one document record: id, folder name, creation time, position, original and cropped photo
 * paths, filter type, points and temp path strings, and a count of grouped children. It can travel
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * fields in one fixed order, with a presence byte before the nullable id, and CREATOR rebuilds
 * instances from that stream.
 */
package com.ixletra.qrcode.pdf.scanner.comom;

import android.os.Parcel;
import android.os.Parcelable;

public class Doc implements Parcelable {
    /**
     * Nullable, unlike the other numeric fields, so the parcel format records whether it is
     * present.
     */
    public Long id;
    public String folderName;
    public long createTime;
    public long position;
    public String originPath; // original photo path
    public String cropPath; // cropped photo path
    /**
     * Defaults to 1 for the no-argument constructor. The other constructors set it from their
     * argument or from the parcel.
     */
    public int filterType = 1;
    public String points;
    public String tempPath;
    /**
     * Set and incremented by DocList.addDoc for records that share a createTime.
     */
    public int childrenCount;

    public Doc() {
    }

    /**
     * Leaves points and tempPath null and childrenCount 0.
     */
    public Doc(Long id, String folderName, long createTime, long position, String originPath, String cropPath, int filterType) {
        this.id = id;
        this.folderName = folderName;
        this.createTime = createTime;
        this.position = position;
        this.originPath = originPath;
        this.cropPath = cropPath;
        this.filterType = filterType;
    }

    protected Doc(Parcel in) {
        // A 0 byte means writeToParcel saw a null id and wrote no long after it. Any other value
        // means a long follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        // The read order must match writeToParcel exactly. A field added on one side must be added
        // at the same position on the other, or every later field is misread.
        folderName = in.readString();
        createTime = in.readLong();
        position = in.readLong();
        originPath = in.readString();
        cropPath = in.readString();
        filterType = in.readInt();
        points = in.readString();
        tempPath = in.readString();
        childrenCount = in.readInt();
    }

    /**
     * Android requires this static CREATOR field to rebuild a Doc from a Parcel.
     */
    public static final Parcelable.Creator<Doc> CREATOR = new Parcelable.Creator<Doc>() {
        @Override
        public Doc createFromParcel(Parcel in) {
            return new Doc(in);
        }

        @Override
        public Doc[] newArray(int size) {
            return new Doc[size];
        }
    };

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getFolderName() {
        return folderName;
    }
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
    public long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public long getPosition() {
        return position;
    }
    public void setPosition(long position) {
        this.position = position;
    }
    public String getOriginPath() {
        return originPath;
    }
    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }
    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public String toString() {
        return "Doc{" +
                "id=" + id +
                ", folderName='" + folderName + '\'' +
                ", createTime=" + createTime +
                ", position=" + position +
                ", originPath='" + originPath + '\'' +
                ", cropPath='" + cropPath + '\'' +
                ", filterType=" + filterType +
                ", points='" + points + '\'' +
                ", tempPath='" + tempPath + '\'' +
                ", childrenCount=" + childrenCount +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: id 42 writes byte 1 then long 42, while a null id writes only byte 0.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(folderName);
        dest.writeLong(createTime);
        dest.writeLong(position);
        dest.writeString(originPath);
        dest.writeString(cropPath);
        dest.writeInt(filterType);
        dest.writeString(points);
        dest.writeString(tempPath);
        dest.writeInt(childrenCount);
    }
}
