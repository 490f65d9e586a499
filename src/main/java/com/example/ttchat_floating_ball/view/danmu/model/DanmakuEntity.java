/*
 * Carries one danmaku item as four strings (icon, title, content, sender) that can be passed
 * through an Android Parcel; writeToParcel and the Parcel constructor together fix the order on
 * the wire, and CREATOR is the hook the framework uses to rebuild instances.
 */
package com.example.ttchat_floating_ball.view.danmu.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DanmakuEntity implements Parcelable {
    public static final Creator<DanmakuEntity> CREATOR = new Creator<DanmakuEntity>() {
        public DanmakuEntity createFromParcel(Parcel source) {
            return new DanmakuEntity(source);
        }

        public DanmakuEntity[] newArray(int size) {
            return new DanmakuEntity[size];
        }
    };
    public String icon;
    public String title;
    public String content;
    public String sender;
    public DanmakuEntity() {

    }

    public String getSender() {
        return sender;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

 
    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel strings are read back by position, so this order must stay identical to the reads
        // in the Parcel constructor; a null field round-trips as null.
        dest.writeString(this.icon);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.sender);
    }

    public DanmakuEntity(Parcel in) {
        this.icon = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.sender = in.readString();
    }
}
