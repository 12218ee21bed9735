/*
 * Describes one chat channel entry for a list: an int channel code from the constants 1 to 8, a
 * label, an icon and a selected flag that starts true.
 */
package com.soltalio.models;

import android.graphics.drawable.Drawable;

public class ChatsItemModel extends MessageModel{

    public static final int GLOBAL_MAP = 1;
    public static final int MAP_CHAT = 2;
    public static final int CITY_CHAT = 3;
    public static final int HELP_CHAT = 4;
    public static final int TRADING_CHAT = 5;
    public static final int HUNTING_CHAT = 6;
    public static final int PRIVATE = 7;
    public static final int UPDATES = 8;

    private Drawable icon;
    private String label;
    private int channel;
    /**
     * Boxed Boolean, so setSelected(null) is accepted and getSelected then returns null; unboxing
     * that to a boolean throws NullPointerException.
     */
    private Boolean selected = true;

    /**
     * The channel is stored as given and is not checked against the constants above.
     */
    public ChatsItemModel (int channel, String label, Drawable icon){
        this.channel = channel;
        this.label = label;
        this.icon= icon;
    }

    public int getChannel() {
        return channel;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
