/*
 * Pairs a level number with a coin amount held as a long. Both can be changed through setters, and
 * there is no no-argument constructor.
 */
package com.soltalio.models;

public class LevelModel {
    int levelNumber;
    long coins;

    public LevelModel(int levelNumber, long coins) {
        this.levelNumber = levelNumber;
        this.coins = coins;
    }

    public long getCoins() {
        return coins;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }
}
