/*
 * Groups TradePost_ChildModel entries under a name and an Inventory.InventoryType. The constructor
 * sets an empty name and an empty list, while inventoryType stays null until it is set.
 */
package com.soltalio.models;

import java.util.ArrayList;

public class TradePost_GroupModel {
    private String groupName;
    private Inventory.InventoryType inventoryType;
    private ArrayList<TradePost_ChildModel> arrayListTradePost_ChildModel;

    public TradePost_GroupModel(){
        this.groupName = "";
        this.arrayListTradePost_ChildModel = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy, so adding or removing entries through it changes this
     * group directly.
     */
    public ArrayList<TradePost_ChildModel> getArrayListTradePost_ChildModel() {
        return arrayListTradePost_ChildModel;
    }

    public String getGroupName() {
        return groupName;
    }

    public Inventory.InventoryType getInventoryType() {
        return inventoryType;
    }

    public void setArrayListTradePost_ChildModel(ArrayList<TradePost_ChildModel> arrayListTradePost_ChildModel) {
        this.arrayListTradePost_ChildModel = arrayListTradePost_ChildModel;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setInventoryType(Inventory.InventoryType inventoryType) {
        this.inventoryType = inventoryType;
    }
}
