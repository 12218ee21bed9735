/*
 * Holds a menu entry's numeric id and label as public fields. DEBUG is one fixed id value.
 */
package com.soltalio.models;

public class LeftMenuItemModel {
    public static final int DEBUG = 1;
    public int id;
    public String label;

    public LeftMenuItemModel(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
