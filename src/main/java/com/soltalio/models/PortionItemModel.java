package com.soltalio.models;

/**
 * One row of the potion list; PortionItemView shows its count, label and cost.
 */
public class PortionItemModel {
    private int count;
    private String label;
    private int cost;

    public PortionItemModel(int count, String label, int cost) {
        this.count = count;
        this.label = label;
        this.cost = cost;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public int getCost() {
        return cost;
    }
}
