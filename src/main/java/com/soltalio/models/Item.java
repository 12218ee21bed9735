/*
 * Gives a model a cost, a one-character item type and an owner id. pickUpItem and dropItem set and
 * reset the owner.
 */
package com.soltalio.models;

public class Item extends BaseModel {
    private int ownerId; //what player owns this item.  0 means it is not owned.
    private double cost;
    private char itemType;




    public double getCost() {
        return cost;
    }

    public char getItemType() {
        return itemType;
    }

    public int getOwnerId() {
        return ownerId;
    }

    /**
     * Stores the id as given, with no check. Passing 0 has the same effect as dropItem.
     */
    public void pickUpItem(int id){

        ownerId = id;
    }
    public void dropItem(){

        ownerId = 0;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setItemType(char itemType) {
        this.itemType = itemType;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }


}
