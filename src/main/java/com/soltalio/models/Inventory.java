/*
 * Describes one inventory entry and carries it between Android components as a Parcel.
 * writeToParcel and the Parcel constructor walk the same twelve fields in the same order, and
 * CREATOR hands each Parcel to that constructor. Any field added on one side must be added at the
 * same place on the other, or every later read is shifted.
 */
package com.soltalio.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Inventory extends BaseModel implements Parcelable {

    private String id;

    public enum InventoryType {
        ARMOR, WEAPON, HELMET, SHIELD, RESOURCE;

    }

    /**
     * Holds the InventoryType names as text, except RESOURCE, so a type's name() can be matched
     * against this array.
     */
    public static final String[] equipableInventoryTypes = { "ARMOR", "WEAPON", "HELMET", "SHIELD" };

    /**
     * Android finds this static CREATOR by name when it unparcels an Inventory. newArray only
     * allocates the array with null slots.
     */
    public static final Parcelable.Creator<Inventory> CREATOR = new Parcelable.Creator<Inventory>() {
        @Override
        public Inventory createFromParcel(Parcel source) {
            return new Inventory(source);
        }

        @Override
        public Inventory[] newArray(int size) {
            return new Inventory[size];
        }
    };

    private int level;
    private InventoryType type;

    private String imageName;

    /**
     * Starts at -1 rather than 0, so a fresh entry can be told apart from one placed at position
     * 0.
     */
    private int postion = -1;

    private String inventoryStatus = "open";

    private Boolean upgradeable;

    private String uniqueId = "";

    private String previousOwnersUIds = "";

    private String mainOwnerUId = "";

    public Inventory() {
    }

    /**
     * Reads in the exact order of writeToParcel: id, name, level, type, location, upgradeable,
     * imageName, inventoryStatus, postion, uniqueId, previousOwnersUIds, mainOwnerUId.
     */
    protected Inventory(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.level = in.readInt();
        // valueOf throws unless the string is exactly a constant name, which is why type is
        // written with name(). An unset type travels as null.
        String type = in.readString();
        this.type = type != null ? InventoryType.valueOf(type) : null;
        // location is written with writeParcelable, so it has to be read back with readParcelable
        // and a class loader that can find LatLngRT.
        this.location = in.readParcelable(LatLngRT.class.getClassLoader());
        // upgradeable travels as text. A null Boolean is written as "null" and reads back as
        // false, and true becomes "true" and reads back as true.
        this.upgradeable = Boolean.valueOf(in.readString());
        this.imageName = in.readString();
        this.inventoryStatus = in.readString();
        this.postion = in.readInt();
        this.uniqueId = in.readString();
        this.previousOwnersUIds = in.readString();
        this.mainOwnerUId = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public String getInventoryStatus() {
        return inventoryStatus;
    }

    public int getLevel() {
        return level;
    }

    public String getMainOwnerUId() {
        return mainOwnerUId;
    }

    public int getPostion() {
        return postion;
    }

    public String getPreviousOwnersUIds() {
        return previousOwnersUIds;
    }

    public InventoryType getType() {
        return type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Boolean isUpgradeable() {
        return upgradeable;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setInventoryStatus(String inventoryStatus) {
        this.inventoryStatus = inventoryStatus;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMainOwnerUId(String mainOwnerUId) {
        this.mainOwnerUId = mainOwnerUId;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public void setPreviousOwnersUIds(String previousOwnersUIds) {
        this.previousOwnersUIds = previousOwnersUIds;
    }

    public void setType(InventoryType type) {
        this.type = type;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // An unset type is written as null, so every field is still written in order.
        try {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.level);
            dest.writeString(this.type != null ? this.type.name() : null);
            dest.writeParcelable(this.location, flags);
            dest.writeString(String.valueOf(this.upgradeable));
            dest.writeString(this.imageName);
            dest.writeString(this.inventoryStatus);
            dest.writeInt(this.postion);
            dest.writeString(this.uniqueId);
            dest.writeString(this.previousOwnersUIds);
            dest.writeString(this.mainOwnerUId);
        } catch (Exception e) {
            // Any exception is only logged at debug level under the tag Parcel, and nothing is
            // rethrown to the caller.
            Log.d("Parcel", e.toString());
        }
    }
}
