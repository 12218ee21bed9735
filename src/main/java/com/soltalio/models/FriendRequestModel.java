package com.soltalio.models;

public class FriendRequestModel {
    private String receiverUid; //the user who is supposed to receive the request
    private String senderName; //the user who send the request by name
    private String senderUid; //the user who send the request by uid


    public FriendRequestModel() {
    }

    /**
     * The parameter order is sender uid, sender name, receiver uid, which differs from the field
     * order.
     */
    public FriendRequestModel(String senderUid, String senderName, String receiverUid) {
        this.senderUid = senderUid;
        this.senderName = senderName;
        this.receiverUid = receiverUid;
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

}
