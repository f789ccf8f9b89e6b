/*
 * Passes a chosen place between screens through a Parcel. Only location crosses, written and read
 * as a single string.
 */
package com.briretia.weichat.bean.groupbuy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place chosen on the address search screen, handed back as the Parcelable "bean".
 */
public class GetPickupsBean implements Parcelable {
    private String location;

    public GetPickupsBean() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them. A new field must be written and read at
     * the same position in both, or later values shift into the wrong fields.
     */
    protected GetPickupsBean(Parcel in) {
        location = in.readString();
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(location);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds beans and arrays of them through this public static field, which must keep
     * the name CREATOR.
     */
    public static final Creator<GetPickupsBean> CREATOR = new Creator<GetPickupsBean>() {
        @Override
        public GetPickupsBean createFromParcel(Parcel in) {
            return new GetPickupsBean(in);
        }

        @Override
        public GetPickupsBean[] newArray(int size) {
            return new GetPickupsBean[size];
        }
    };
}
