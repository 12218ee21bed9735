/*
 * Carries one notification: a type string, sender and receiver uids, an integer amount and the
 * sender's display name.
 */
package com.soltalio.models;

public class NotificationModel {

    private String type;
    private String senderUid;
    private String receiverUid;
    private int amount;
    private String senderName;

    /**
     * Leaves every field null or 0; amount and senderName have no setters, so in this class only
     * the full constructor gives them a value.
     */
    public NotificationModel() {
    }

    public NotificationModel(String type, String senderUid, String receiverUid, int amount, String senderName) {
        this.type = type;
        this.senderUid = senderUid;
        this.receiverUid = receiverUid;
        this.amount = amount;
        this.senderName = senderName;
    }

    public int getAmount() {
        return amount;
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

    public String getType() {
        return type;
    }

    public void setReceiverUid(String receiverUid) {
        this.receiverUid = receiverUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
