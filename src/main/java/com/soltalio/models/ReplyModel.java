/*
 * Carries a reply's author name, text and send time, which are set only through the constructor;
 * the no-argument constructor leaves them null and zero.
 */
package com.soltalio.models;

public class ReplyModel {
    private long sentdate;
    private String message;
    private String name;

    public ReplyModel(){
    }

    public ReplyModel(String name, String message, long sentdate){
        this.name = name;
        this.message = message;
        this.sentdate = sentdate;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public long getSentdate() {
        return sentdate;
    }
}
