package com.soltalio.models;

import android.graphics.Bitmap;

/**
 * The MainCharacter class provides the data model for the player character's character sheet.
 *
 */
public class MainCharacter {
    /**
     * The icon is held as a Bitmap; the setter's parameter is called avatar.
     */
    private Bitmap mainCharacterIcon;
    private int mainCharacterDamage;
    private int mainCharacterHealth;

    /**
     * Damage and health start at 0 and the icon at null until their setters are called.
     */
    public MainCharacter(){

    }
    public int getMainCharacterDamage() {
        return mainCharacterDamage;
    }

    public int getMainCharacterHealth() {
        return mainCharacterHealth;
    }

    public Bitmap getMainCharacterIcon(){
        return mainCharacterIcon;};

    public void setMainCharacterDamage(int mainCharacterDamage) {
        this.mainCharacterDamage = mainCharacterDamage;
    }

    public void setMainCharacterHealth(int mainCharacterHealth) {
        this.mainCharacterHealth = mainCharacterHealth;
    }

    public void setMainCharacterIcon(Bitmap avatar) {
        this.mainCharacterIcon = avatar;
    }
}
