/*
 * Holds one attack record: an id, an attack time string, a name, a uid, a profile image, and a
 * structure type code with its color string, each with a getter and setter. Parcelable support
 * writes these seven fields in writeToParcel and reads them back in the same order in the
 * protected Parcel constructor, which CREATOR calls. The name, uid, location and other fields
 * inherited from BaseModel are not written, so a copy rebuilt from a Parcel has them null.
 */
package com.soltalio.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class AttackerModel extends BaseModel implements Parcelable{
    private String id="";
    private String attackTime="";
    private String attackerName="";
    private String attackerUid="";
    private String profileImage="";
    /**
     * Starts at -1, not 0, so a record whose type was never set is told apart from type code 0.
     */
    private int structureType = -1;
    private String structureTypeColor = "";


    /**
     * Keeps the declared defaults: empty strings and a structure type of -1.
     */
    public AttackerModel(){

    }

    public String getAttackTime() {
        return attackTime;
    }

    public String getAttackerName() {
        return attackerName;
    }

    public String getAttackerUid() {
        return attackerUid;
    }

    public String getId() {
        return id;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public int getStructureType() {
        return structureType;
    }

    public String getStructureTypeColor() {
        return structureTypeColor;
    }

    public void setAttackTime(String attackTime) {
        this.attackTime = attackTime;
    }

    public void setAttackerName(String attackerName) {
        this.attackerName = attackerName;
    }

    public void setAttackerUid(String attackerUid) {
        this.attackerUid = attackerUid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setStructureType(int structureType) {
        this.structureType = structureType;
    }

    public void setStructureTypeColor(String structureTypeColor) {
        this.structureTypeColor = structureTypeColor;
    }

    //  Parcelable
    protected AttackerModel(Parcel in){
        // Reads must follow writeToParcel exactly, with six strings and the one int in sixth
        // place; any other order assigns values to the wrong fields.
        this.id=in.readString();
        this.attackTime=in.readString();
        this.attackerName=in.readString();
        this.attackerUid=in.readString();
        this.profileImage= in.readString();
        this.structureType = in.readInt();
        this.structureTypeColor = in.readString();

    }

    /**
     * Android looks up this public static CREATOR field to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<AttackerModel> CREATOR = new Creator<AttackerModel>() {
        @Override
        public AttackerModel createFromParcel(Parcel in) {
            return new AttackerModel(in);
        }

        @Override
        public AttackerModel[] newArray(int size) {
            return new AttackerModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any exception is logged at debug level under the tag Parcel and is not rethrown, so the
        // caller is not told of it.
        try {
            dest.writeString(id);
            dest.writeString(attackTime);
            dest.writeString(attackerName);
            dest.writeString(attackerUid);
            dest.writeString(profileImage);
            dest.writeInt(structureType);
            dest.writeString(structureTypeColor);
        }catch (Exception e){
            Log.d("Parcel", e.toString());
        }
    }
}
