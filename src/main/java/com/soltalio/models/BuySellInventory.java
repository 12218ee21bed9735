/*
 * Holds one buy or sell entry for an inventory item: status, names, quantity, base price, a
 * message, image name, player name, buyer and seller uids, type, inventory id, root key and
 * position, each with a getter and setter. Every field starts with a non-null default. Parcelable
 * support writes all fifteen fields declared here in writeToParcel and reads them back in the same
 * order in the protected Parcel constructor, which CREATOR calls. Fields inherited from BaseModel
 * are not written, so they come back null in a rebuilt copy.
 */
package com.soltalio.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class BuySellInventory extends BaseModel implements Parcelable{

    private String id="";
    /**
     * A new entry starts as "pending"; the status is free text, so any string from a setter or a
     * Parcel replaces it unchecked.
     */
    private String inventoryStatus="pending";
    private String inventoryName="";
    private int quantity=0;
    /**
     * Quantity and price are plain ints with no sign or range check, so negative values pass
     * through setters and the Parcel unchanged.
     */
    private int base_price=0;
    private String base_InventoryName="";
    private String message="";
    private String imageName="";
    private String playerName="";
    private String buyerUid="";
    private String sellerUid="";
    private String inventoryType="";
    private String inventoryId="";
    private String rootKey="";
    /**
     * -1 until set, so an entry with no position differs from position 0.
     */
    private int    inventoryPosition=-1;


    /**
     * Keeps all declared defaults: empty strings, 0 for quantity and price, "pending" status and
     * position -1.
     */
    public BuySellInventory(){}

    /**
     * Getters
     */

    public String getBase_InventoryName() {
        return base_InventoryName;
    }

    public int getBase_price() {
        return base_price;
    }

    public String getBuyerUid() {
        return buyerUid;
    }

    public String getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public String getInventoryId() {
        return inventoryId;
    }

    public String getInventoryName() {
        return inventoryName;
    }

    public int getInventoryPosition() {
        return inventoryPosition;
    }

    public String getInventoryStatus() {
        return inventoryStatus;
    }

    public String getInventoryType() {
        return inventoryType;
    }

    public String getMessage() {
        return message;
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRootKey() {
        return rootKey;
    }

    public String getSellerUid() {
        return sellerUid;
    }

    /**
     * Setters
     */

    public void setBase_InventoryName(String base_InventoryName) {
        this.base_InventoryName = base_InventoryName;
    }

    public void setBase_price(int base_price) {
        this.base_price = base_price;
    }

    public void setBuyerUid(String buyerUid) {
        this.buyerUid = buyerUid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public void setInventoryName(String inventoryName) {
        this.inventoryName = inventoryName;
    }

    public void setInventoryPosition(int inventoryPosition) {
        this.inventoryPosition = inventoryPosition;
    }

    public void setInventoryStatus(String inventoryStatus) {
        this.inventoryStatus = inventoryStatus;
    }

    public void setInventoryType(String inventoryType) {
        this.inventoryType = inventoryType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRootKey(String rootKey) {
        this.rootKey = rootKey;
    }

    public void setSellerUid(String sellerUid) {
        this.sellerUid = sellerUid;
    }

    //Parceable
    protected BuySellInventory (Parcel in){
        // Reads are positional and must mirror writeToParcel; the ints sit at places four, five
        // and fifteen, so adding a field to one method but not the other shifts every later value
        // and misreads the ints.
        this.id = in.readString();
        this.inventoryStatus = in.readString();
        this.inventoryName = in.readString();
        this.quantity = in.readInt();
        this.base_price = in.readInt();
        this.base_InventoryName = in.readString();
        this.message = in.readString();
        this.imageName = in.readString();
        this.playerName = in.readString();
        this.buyerUid = in.readString();
        this.sellerUid = in.readString();
        this.inventoryType = in.readString();
        this.inventoryId = in.readString();
        this.rootKey = in.readString();
        this.inventoryPosition = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any exception is logged at debug level under the tag Parcel and not rethrown, so the
        // caller is not told of it.
        try{
            dest.writeString(id);
            dest.writeString(inventoryStatus);
            dest.writeString(inventoryName);
            dest.writeInt(quantity);
            dest.writeInt(base_price);
            dest.writeString(base_InventoryName);
            dest.writeString(message);
            dest.writeString(imageName);
            dest.writeString(playerName);
            dest.writeString(buyerUid);
            dest.writeString(sellerUid);
            dest.writeString(inventoryType);
            dest.writeString(inventoryId);
            dest.writeString(rootKey);
            dest.writeInt(inventoryPosition);
        }catch (Exception e){
            Log.d("Parcel", e.toString());
        }
    }
    /**
     * Android looks up this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<BuySellInventory> CREATOR = new Creator<BuySellInventory>() {
        @Override
        public BuySellInventory createFromParcel(Parcel in) {
            return new BuySellInventory(in);
        }

        @Override
        public BuySellInventory[] newArray(int size) {
            return new BuySellInventory[size];
        }
    };
}
