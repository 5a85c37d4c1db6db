/*
 * Read-only delete reason that crosses screens as a Parcelable, written and read field by field.
 */
package com.s.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reason offered when deleting the account. Passed to DeleteAccountActivity as a parcelable
 * list.
 */
public class DeleteReason implements Parcelable {

    private int id;
    private String name;

    /**
     * Reads in the same order writeToParcel writes, id then name; changing one order without the
     * other corrupts every reason.
     */
    public DeleteReason(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild reasons, and arrays of them, from a
     * parcel.
     */
    public static final Creator<DeleteReason> CREATOR = new Creator<DeleteReason>() {
        @Override
        public DeleteReason createFromParcel(Parcel in) {
            return new DeleteReason(in);
        }

        @Override
        public DeleteReason[] newArray(int size) {
            return new DeleteReason[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
