/*
 * A map marker passed between components as a Parcelable: a location plus the popup's picture id,
 * text, time, type and id. writeToParcel and CREATOR must write and read the same fields in the
 * same order. An int flag tells whether a location follows.
 */
package com.lanmenix.bdmap;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地图标记点：位置，以及点击标记时弹出层显示的内容
 * (type：1 图片，2 音频，3 视频，其他为文字；mBitmapPath 为图片文件id；id 随结果广播返回)
 */
public class RMMarker implements Parcelable {
    private RMLocation mLoc;
    private String mBitmapPath;
    private String mText;
    private String mTime;
    private int type;
    private String id;

    public RMMarker() {
    }

    public RMLocation getmLoc() {
        return mLoc;
    }

    public void setmLoc(RMLocation mLoc) {
        this.mLoc = mLoc;
    }

    public String getmBitmapPath() {
        return mBitmapPath;
    }

    public void setmBitmapPath(String mBitmapPath) {
        this.mBitmapPath = mBitmapPath;
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag lets a null location survive the trip: 0 means no doubles or address follow,
        // and any other value means three fields do.
        dest.writeInt(mLoc != null ? 1 : 0);
        if (mLoc != null) {
            dest.writeDouble(mLoc.getLatitude());
            dest.writeDouble(mLoc.getLongitude());
            dest.writeString(mLoc.getAddress());
        }
        dest.writeString(mBitmapPath);
        dest.writeString(mText);
        dest.writeString(mTime);
        dest.writeInt(type);
        dest.writeString(id);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. A location written as null comes back null,
     * and the rest are set directly on the fields.
     */
    public static final Creator<RMMarker> CREATOR = new Creator<RMMarker>() {
        @Override
        public RMMarker createFromParcel(Parcel in) {
            RMMarker marker = new RMMarker();
            if (in.readInt() != 0) {
                RMLocation loc = new RMLocation();
                loc.setLatitude(in.readDouble());
                loc.setLongitude(in.readDouble());
                loc.setAddress(in.readString());
                marker.mLoc = loc;
            }
            marker.mBitmapPath = in.readString();
            marker.mText = in.readString();
            marker.mTime = in.readString();
            marker.type = in.readInt();
            marker.id = in.readString();
            return marker;
        }

        @Override
        public RMMarker[] newArray(int size) {
            return new RMMarker[size];
        }
    };
}
