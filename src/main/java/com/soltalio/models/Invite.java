/*
 * Adds a boolean used flag, with getter and setter, to MessageModel.
 */
package com.soltalio.models;

public class Invite extends MessageModel {
    private boolean used;

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public void create(Player player) {

    }

    public void kick(Player player) {

    }

}
