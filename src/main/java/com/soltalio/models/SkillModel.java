/*
 * Describes one skill with an int id, a label, a description, a Drawable icon and a completion
 * flag that starts false. The public constants name the id values 1 to 18, but the class itself
 * never checks that an id is one of them.
 */
package com.soltalio.models;

import android.graphics.drawable.Drawable;

public class SkillModel {
    private int id;
    private String label;
    private String description;
    private Drawable Icon;
    /**
     * This is a boxed Boolean, so setComplete can store null and getComplete then returns null;
     * callers that unbox it must handle that case.
     */
    private Boolean complete = false;
    /**
     * The ids run from 1 to 18 with no gaps or repeats.
     */
    public static final int BOW_AND_ARROW = 1;
    public static final int DOLLAR = 2;
    public static final int EVERNOTE = 3;
    public static final int GHOST = 4;
    public static final int HALLOWEEN = 5;
    public static final int HEALTH_CARE = 6;
    public static final int HELMET_SKILL = 7;
    public static final int HUMAN_AND_BONES = 8;
    public static final int HUMAN_TORCH = 9;
    public static final int KARATE = 10;
    public static final int LEATHER_SKILL = 11;
    public static final int MAP_SKILL = 12;
    public static final int MERCHANT_SHIP = 13;
    public static final int PUSH_BUTTON = 14;
    public static final int SWORD_SKILL = 15;
    public static final int WORKER = 16;
    public static final int WORLDWIDE = 17;
    public static final int WORLDWIDE2 = 18;

    /**
     * Does not touch complete, so every new skill begins incomplete.
     */
    public SkillModel(int id, String label, String description, Drawable icon) {
        this.id = id;
        this.label = label;
        this.description = description;
        Icon = icon;
    }

    public Boolean getComplete() {
        return complete;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getIcon() {
        return Icon;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setComplete(Boolean complete) {
        this.complete = complete;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(Drawable icon) {
        Icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
