/*
 * Holds one chat message with its text, sender name and uid, dev and admin flags, and a creation
 * time kept as a plain Object. Equality and hashCode compare text, sender name, uid and both flags
 * but not the time, so two sends of the same text by the same sender are equal. The time holds the
 * ServerValue.TIMESTAMP placeholder until it holds a Long, and getDateCreatedLong returns a value
 * only in that second case.
 */
package com.soltalio.models;

import com.firebase.client.ServerValue;
import com.google.firebase.database.Exclude;

public class ChatMessage {
    private String message;
    private String user;
    private String uid;
    private boolean dev;
    private boolean admin;
    private Object dateCreated;

    //Default constructor
    public ChatMessage (){

    }

    public ChatMessage (String message,String user, String uid, boolean dev, boolean admin){
        this.message = message;
        this.user = user;
        this.uid = uid;
        this.dev = dev;
        this.admin = admin;
        // dateCreated is still null at this point, so this stores the ServerValue.TIMESTAMP
        // placeholder rather than a local clock value.
        this.dateCreated = getDateCreated();
    }

    public String getMessage() {
        return message;
    }

    public String getUid() {
        return uid;
    }

    public String getUser() {
        return user;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isDev() {
        return dev;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setDev(boolean dev) {
        this.dev = dev;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    @Override
    public boolean equals (Object o){
        if (this == o) return true;
        // getClass rather than instanceof means an instance of a subclass never equals a plain
        // ChatMessage.
        if (o == null || getClass() != o.getClass() ) return false;

        ChatMessage that = (ChatMessage) o;

        if (dev != that.dev) return false;
        if (admin != that.admin) return false;
        // Null-safe comparison: two null texts match, one null and one non-null do not.
        if (message != null?!message.equals(that.message):that.message != null) return false;

        if (user != null?!user.equals(that.user):that.user != null) return false;

        return uid != null?uid.equals(that.uid):that.uid == null;
    }

    @Override
    public int hashCode(){
        // Folds in each field with a multiply by 31 and skips dateCreated to stay consistent with
        // equals; with all three strings null, dev true and admin false, result goes 0, 0, 0,
        // (0+1)*31 = 31, then 31+0 = 31.
        int result = message != null ? message.hashCode()*31 : 0;
        result = (result + (user != null ? user.hashCode() : 0))* 31;
        result = (result + (uid != null ? uid.hashCode() : 0))* 31;
        result = (result + (dev ? 1:0))* 31;
        result = (result + (admin ? 1:0));
        return result;
    }

    public Object getDateCreated() {

        //When creating a map, we need to use the ServerValue.TIMESTAMP so the serve populates as an Long timestamp
        //When using the object (snapshot/DataChangeListener) the dateCreated is set as a Long timestamp
        return  dateCreated != null? dateCreated : ServerValue.TIMESTAMP;
    }

    @Exclude
    public Long getDateCreatedLong(){
        // Returns null while the field still holds the placeholder or any other non-Long; @Exclude
        // keeps this derived getter out of Firebase serialization.
        return  dateCreated instanceof Long? (Long) dateCreated : null;
    }
}
