/*
 * Holds one message between two players, optionally marked as an invite, as a bean that Firebase
 * fills through the no-argument constructor and setters and reads through the getters.
 */
package com.soltalio.models;

import com.firebase.client.ServerValue;
import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Keys in stored data with no matching property are skipped when mapping into this class instead
 * of causing an error.
 */
@IgnoreExtraProperties
public class MessageModel {

    private int id;
    private String title;
    private String message;
    private Player toPlayer;
    private Player fromPlayer;
    private boolean invite;

    /**
     * Typed as Object because it holds the timestamp placeholder before a write and the stored
     * number after a read.
     */
    Object createDate;

    /**
     * Firebase needs this to build instances when reading; createDate stays null and invite false
     * until the setters run.
     */
    public MessageModel() {
    }

    /**
     * invite is unboxed into the primitive field, so passing null throws NullPointerException.
     */
    public MessageModel(int id, String title, String message, Player toPlayer, Player fromPlayer, Boolean invite) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.toPlayer = toPlayer;
        this.fromPlayer = fromPlayer;
        this.invite = invite;
        // placeholder that the server replaces with its own timestamp, read back as a Long
        createDate = ServerValue.TIMESTAMP;
    }

    public Object getCreateDate() {
        return createDate;
    }

    public Player getFromPlayer() {
        return fromPlayer;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public Player getToPlayer() {
        return toPlayer;
    }

    /**
     * The is-prefix maps this getter to the bean property "invite".
     */
    public boolean isInvite() {
        return invite;
    }


    /**
     * Takes either the server placeholder or the stored timestamp value.
     */
    public void setCreateDate(Object createDate) {
        this.createDate = createDate;
    }

    public void setFromPlayer(Player fromPlayer) {
        this.fromPlayer = fromPlayer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInvite(boolean invite) {
        this.invite = invite;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToPlayer(Player toPlayer) {
        this.toPlayer = toPlayer;
    }
}
