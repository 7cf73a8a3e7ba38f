/*
 * Parcelable holding one image path, so that selections can travel in intent extras between the
 * picker and its caller; the parcel carries only the path string.
 */
package com.android.pwel.pwel.community.picselect.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 相册里选中的一张图片(文件路径)
 */
public class SelectedImage implements Parcelable {

    private String path;

    public SelectedImage(String path) {
        this.path = path;
    }

    public File getFile() {
        // Returns a new File on each call; compare the results with equals, which compares paths,
        // not with ==.
        return new File(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<SelectedImage> CREATOR = new Creator<SelectedImage>() {
        @Override
        public SelectedImage createFromParcel(Parcel source) {
            return new SelectedImage(source.readString());
        }

        @Override
        public SelectedImage[] newArray(int size) {
            return new SelectedImage[size];
        }
    };
}
