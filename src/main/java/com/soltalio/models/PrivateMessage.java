/*
 * Holds one private message between two users: sender and receiver uids and names, the text, a
 * long send time and the message's own uid. It travels between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the seven fields in one shared order, which
 * differs from the order the fields are declared in. The five-argument constructor leaves
 * receiverName and messageUid null, and the two setters fill them in later.
 */
package com.soltalio.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PrivateMessage implements Parcelable {
    private String senderUid;
    private String senderName;
    private String receiverUid;
    private String receiverName;
    private String messageUid;
    private String message;
    private long sentdate;

    public PrivateMessage() {
    }

    /**
     * Reads in the order senderUid, receiverUid, message, sentdate, senderName, receiverName,
     * messageUid. Adding or moving a field here without the same change in writeToParcel shifts
     * every value read after it.
     */
    protected PrivateMessage(Parcel in) {
        this.senderUid = in.readString();
        this.receiverUid = in.readString();
        this.message = in.readString();
        this.sentdate = in.readLong();
        this.senderName = in.readString();
        this.receiverName = in.readString();
        this.messageUid = in.readString();
    }

    public static final Creator<PrivateMessage> CREATOR = new Creator<PrivateMessage>() {
        @Override
        public PrivateMessage createFromParcel(Parcel in) {
            return new PrivateMessage(in);
        }

        @Override
        public PrivateMessage[] newArray(int size) {
            return new PrivateMessage[size];
        }
    };

    /**
     * Leaves receiverName and messageUid null until setReceiverName and setMessageUid are called.
     */
    public PrivateMessage(String senderUid, String receiverUid, String message, long sentdate, String senderName) {
        this.senderUid = senderUid;
        this.receiverUid = receiverUid;
        this.message = message;
        this.sentdate = sentdate;
        this.senderName = senderName;
    }

    public PrivateMessage(String senderUid, String receiverUid, String message, long sentdate, String senderName, String receiverName, String messageUid) {
        this.senderUid = senderUid;
        this.receiverUid = receiverUid;
        this.message = message;
        this.sentdate = sentdate;
        this.senderName = senderName;
        this.receiverName = receiverName;
        this.messageUid = messageUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageUid() {
        return messageUid;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverUid() {
        return receiverUid;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public long getSentdate() {
        return sentdate;
    }

    public void setMessageUid(String messageUid) {
        this.messageUid = messageUid;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.senderUid);
        dest.writeString(this.receiverUid);
        dest.writeString(this.message);
        dest.writeLong(this.sentdate);
        dest.writeString(this.senderName);
        dest.writeString(this.receiverName);
        dest.writeString(this.messageUid);
    }
}
