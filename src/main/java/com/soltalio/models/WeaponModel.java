/*
 * Describes an Item with a type code, a char mod and a level capped at MAX_LEVEL, and uses the
 * label, description and image fields inherited from Item. Levels start at 1, and upgrade raises
 * them by one until the cap.
 */
package com.soltalio.models;

import android.graphics.drawable.Drawable;

public class WeaponModel extends Item{
    public static final int SWORD = 1;
    public static final int SPEAR = 2;
    public static final int SHIELD = 3;
    public static final int DAGGER = 4;
    public static final int AXE = 5;
    /**
     * Type codes 1 to 16 are each used once, and DAGGER2 and DAGGER3 take the two highest values.
     */
    public static final int DAGGER2 = 15;
    public static final int DAGGER3 = 16;
    public static final int TUNIC = 6;
    public static final int BOW = 7;
    public static final int HELMET = 8;
    public static final int SHURIKEN = 9;
    public static final int WIZZ_STAFF = 10;
    public static final int CHEST = 11;
    public static final int STAFF = 12;
    public static final int SWORD2 = 13;
    public static final int AXE2 = 14;

    public static final int MAX_LEVEL = 25;

    private char mod;
    private int type;
    private int level;

    public WeaponModel(int type, String label, String description, Drawable icon){
        this.type = type;
        this.level = 1;
        this.label = label;
        this.description = description;
        this.image = icon;
    }

    public int getLevel() {
        return level;
    }

    public char getMod() {
        return mod;
    }

    public int getType() {
        return type;
    }

    public boolean isUpgradeable() {
        return this.level < MAX_LEVEL;
    }

    /**
     * Sets the level directly with no check against MAX_LEVEL or any lower bound; only upgrade
     * keeps to the cap.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setMod(char mod) {
        this.mod = mod;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * At level 24 this moves the level to 25; at 25 isUpgradeable is false and the level stays
     * unchanged.
     */
    public void upgrade(){
        if(isUpgradeable()){
            level++;
        }
    }
}
