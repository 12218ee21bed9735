/*
 * Holds the state of one TradePost child entry: the Inventory it wraps, its name, level and status
 * text, two quantities kept as strings, its group and child positions, and checked and editable
 * flags. The constructor starts it unchecked, not editable and with the status "open". Quantities
 * start at "0" and level starts as an empty string.
 */
package com.soltalio.models;

public class TradePost_ChildModel {
    private boolean isChecked;
    private boolean isEditableQuantity;
    /**
     * Both positions default to 0 until set, and nothing here updates them if the entry moves.
     */
    private int groupPosition;
    private int childPosition;
    private String inventoryName;
    /**
     * Quantities are strings, so callers must parse them before doing arithmetic and must handle
     * text that is not a number.
     */
    private String quantity = "0";
    private String level = "";
    private String inventoryStatus;
    private Inventory inventory;
    private String quantity_SellBuy = "0";

    public TradePost_ChildModel(){
        this.isEditableQuantity = false;
        this.isChecked = false;
        this.inventoryStatus = "open";
    }

    public int getChildPosition() {
        return childPosition;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public String getInventoryName() {
        return inventoryName;
    }

    public String getInventoryStatus() {
        return inventoryStatus;
    }

    public String getLevel() {
        return level;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getQuantity_SellBuy() {
        return quantity_SellBuy;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isEditableQuantity() {
        return isEditableQuantity;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    public void setEditableQuantity(boolean editableQuantity) {
        isEditableQuantity = editableQuantity;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public void setInventoryName(String inventoryName) {
        this.inventoryName = inventoryName;
    }

    public void setInventoryStatus(String inventoryStatus) {
        this.inventoryStatus = inventoryStatus;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setQuantity_SellBuy(String quantity_SellBuy) {
        this.quantity_SellBuy = quantity_SellBuy;
    }
}
