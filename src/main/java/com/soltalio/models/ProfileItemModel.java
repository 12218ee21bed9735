package com.soltalio.models;

/**
 * One row of the profile menu; only its label is shown.
 */
public class ProfileItemModel {
    private String label;

    public ProfileItemModel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
