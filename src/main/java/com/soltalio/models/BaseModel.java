/*
 * Common base for models with a name, uid, location, description, image and label, each with a
 * getter and setter. It implements Mappable through the location field and Viewable by returning
 * the description.
 */
package com.soltalio.models;

import android.graphics.drawable.Drawable;

import com.google.firebase.database.Exclude;
import com.soltalio.interfaces.Mappable;
import com.soltalio.interfaces.Viewable;

public class BaseModel implements Mappable, Viewable {

    protected String name;
    protected String uid;
    protected LatLngRT location;
    protected String description;
    protected @Exclude Drawable image;
    protected String label;

    // Getters
    public String getDescription() {
        return description;
    }
    public @Exclude Drawable getImage() {
        return image;
    }
    public String getLabel() {
        return label;
    }
    @Override
    public LatLngRT getLocation() { return this.location;}
    public String getName() {
        return name;
    }
    public String getUid() {
        return uid;
    }

    //Setters
    public void setDescription(String description) {
        this.description = description;
    }
    public @Exclude void setImage(Drawable image) {
        this.image = image;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    @Override
    public void setLocation(LatLngRT location) {
        this.location = location;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String viewInfo(int inForLevel) {
        return this.description;
    }
}
