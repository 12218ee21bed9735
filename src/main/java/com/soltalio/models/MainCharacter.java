package com.soltalio.models;

import android.graphics.Bitmap;

/**
 * The MainCharacter class provides the data model for the player character's character sheet.
 *
 */
public class MainCharacter {
    /**
     * Despite its name, this holds a Bitmap rather than a view; the setter's parameter is called
     * avatar.
     */
    private Bitmap mainCharacterIconImageView;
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

    public Bitmap getMainCharacterIconImageView(){
        return mainCharacterIconImageView;};

    public void setMainCharacterDamage(int mainCharacterDamage) {
        this.mainCharacterDamage = mainCharacterDamage;
    }

    public void setMainCharacterHealth(int mainCharacterHealth) {
        this.mainCharacterHealth = mainCharacterHealth;
    }

    public void setMainCharacterIconImageView(Bitmap avatar) {
        this.mainCharacterIconImageView = avatar;
    }
}
