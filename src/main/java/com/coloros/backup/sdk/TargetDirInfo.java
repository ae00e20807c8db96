/*
 * Sends one folder path across processes as a single string. writeToParcel writes folder, and
 * CREATOR reads it back into a new instance. The two must write and read the same values in the
 * same order.
 */
package com.coloros.backup.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The folder an agent writes its backup into, or reads its restore from.
 */
public class TargetDirInfo implements Parcelable {
    /**
     * Written and read as a string, so a null folder arrives as null.
     */
    public String folder;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folder);
    }

    public static final Parcelable.Creator<TargetDirInfo> CREATOR = new Parcelable.Creator<TargetDirInfo>() {

        @Override
        public TargetDirInfo createFromParcel(Parcel source) {
            TargetDirInfo info = new TargetDirInfo();
            info.folder = source.readString();
            return info;
        }

        @Override
        public TargetDirInfo[] newArray(int size) {
            return new TargetDirInfo[size];
        }
    };
}
