/*
 * Pairs a Player with an int travel item id; these stay null and 0 until their setters are called.
 */
package com.soltalio.models;

public class TravelList {
    private Player player;
    private int travelItemId;

    public Player getPlayer() {
        return player;
    }

    public int getTravelItemId() {
        return travelItemId;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setTravelItemId(int travelItemId) {
        this.travelItemId = travelItemId;
    }
}
