/*
 * Holds a set of minimum values: one string id and eleven int minimums covering flags attacked,
 * built and destroyed, towers attacked and destroyed, gold spent, and player experience and gained
 * experience, each with a getter and setter. It does not extend BaseModel, so it carries only
 * these twelve fields. Parcelable support writes them in writeToParcel and reads them in the
 * protected Parcel constructor, which CREATOR calls. The order there differs from the declaration
 * order but matches between the two methods, and that shared order is what must be kept.
 */
package com.soltalio.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CommonLeaderBoard implements Parcelable{

    /**
     * Empty string until set, so the id is never null on a new instance.
     */
    private String id = "";
    /**
     * Every int minimum defaults to 0 and has no range check, so any int, negatives included, is
     * stored as given.
     */
    private int minimum_AttackedFlag = 0;
    private int minimum_AttackedTower = 0;
    private int minimum_SpentGold = 0;
    /**
     * These four built-flag minimums are declared here but travel last in the Parcel, after
     * minimum_playerGainedExp; readers and writers must agree on that Parcel position, not on this
     * declaration order.
     */
    private int minimum_builtFlag_yearly = 0;
    private int minimum_builtFlag_monthly = 0;
    private int minimum_builtFlag_weekly = 0;
    private int minimum_builtFlag_AllTime = 0;
    private int minimum_destroyedFlag = 0;
    private int minimum_destroyedTower = 0;
    private int minimum_playerExp = 0;
    private int minimum_playerGainedExp = 0;


    /**
     * Keeps the defaults: an empty id and 0 for all eleven ints.
     */
    public CommonLeaderBoard(){}

    /**
     * Getters
     */

    public String getId() {
        return id;
    }

    public int getMinimum_AttackedFlag() {
        return minimum_AttackedFlag;
    }

    public int getMinimum_AttackedTower() {
        return minimum_AttackedTower;
    }

    public int getMinimum_SpentGold() {
        return minimum_SpentGold;
    }

    public int getMinimum_builtFlag_AllTime() {
        return minimum_builtFlag_AllTime;
    }

    public int getMinimum_builtFlag_monthly() {
        return minimum_builtFlag_monthly;
    }

    public int getMinimum_builtFlag_weekly() {
        return minimum_builtFlag_weekly;
    }

    public int getMinimum_builtFlag_yearly() {
        return minimum_builtFlag_yearly;
    }

    public int getMinimum_destroyedFlag() {
        return minimum_destroyedFlag;
    }

    public int getMinimum_destroyedTower() {
        return minimum_destroyedTower;
    }

    public int getMinimum_playerExp() {
        return minimum_playerExp;
    }

    public int getMinimum_playerGainedExp() {
        return minimum_playerGainedExp;
    }

    /**
     * Setters
     */

    public void setId(String id) {
        this.id = id;
    }

    public void setMinimum_AttackedFlag(int minimum_AttackedFlag) {
        this.minimum_AttackedFlag = minimum_AttackedFlag;
    }

    public void setMinimum_AttackedTower(int minimum_AttackedTower) {
        this.minimum_AttackedTower = minimum_AttackedTower;
    }

    public void setMinimum_SpentGold(int minimum_SpentGold) {
        this.minimum_SpentGold = minimum_SpentGold;
    }

    public void setMinimum_builtFlag_AllTime(int minimum_builtFlag_AllTime) {
        this.minimum_builtFlag_AllTime = minimum_builtFlag_AllTime;
    }

    public void setMinimum_builtFlag_monthly(int minimum_builtFlag_monthly) {
        this.minimum_builtFlag_monthly = minimum_builtFlag_monthly;
    }

    public void setMinimum_builtFlag_weekly(int minimum_builtFlag_weekly) {
        this.minimum_builtFlag_weekly = minimum_builtFlag_weekly;
    }

    public void setMinimum_builtFlag_yearly(int minimum_builtFlag_yearly) {
        this.minimum_builtFlag_yearly = minimum_builtFlag_yearly;
    }

    public void setMinimum_destroyedFlag(int minimum_destroyedFlag) {
        this.minimum_destroyedFlag = minimum_destroyedFlag;
    }

    public void setMinimum_destroyedTower(int minimum_destroyedTower) {
        this.minimum_destroyedTower = minimum_destroyedTower;
    }

    public void setMinimum_playerExp(int minimum_playerExp) {
        this.minimum_playerExp = minimum_playerExp;
    }

    public void setMinimum_playerGainedExp(int minimum_playerGainedExp) {
        this.minimum_playerGainedExp = minimum_playerGainedExp;
    }

    //Parceable
    protected CommonLeaderBoard (Parcel in){
        // Reads are positional: after the id string come eleven ints with no markers between them,
        // so swapping two reads here but not in writeToParcel would go unnoticed and quietly
        // exchange two values, for example weekly and monthly.
        this.id = in.readString();
        this.minimum_AttackedFlag = in.readInt();
        this.minimum_AttackedTower = in.readInt();
        this.minimum_SpentGold = in.readInt();
        this.minimum_destroyedFlag = in.readInt();
        this.minimum_destroyedTower = in.readInt();
        this.minimum_playerExp = in.readInt();
        this.minimum_playerGainedExp = in.readInt();
        // The built-flag block follows minimum_playerGainedExp in yearly, monthly, weekly,
        // all-time order, the same as on the write side.
        this.minimum_builtFlag_yearly = in.readInt();
        this.minimum_builtFlag_monthly = in.readInt();
        this.minimum_builtFlag_weekly = in.readInt();
        this.minimum_builtFlag_AllTime = in.readInt();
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
            dest.writeInt(minimum_AttackedFlag);
            dest.writeInt(minimum_AttackedTower);
            dest.writeInt(minimum_SpentGold);
            dest.writeInt(minimum_destroyedFlag);
            dest.writeInt(minimum_destroyedTower);
            dest.writeInt(minimum_playerExp);
            dest.writeInt(minimum_playerGainedExp);
            dest.writeInt(minimum_builtFlag_yearly);
            dest.writeInt(minimum_builtFlag_monthly);
            dest.writeInt(minimum_builtFlag_weekly);
            dest.writeInt(minimum_builtFlag_AllTime);
        }catch (Exception e){
            Log.d("Parcel", e.toString());
        }
    }
    /**
     * Android looks up this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<CommonLeaderBoard> CREATOR = new Creator<CommonLeaderBoard>() {
        @Override
        public CommonLeaderBoard createFromParcel(Parcel in) {
            return new CommonLeaderBoard(in);
        }

        @Override
        public CommonLeaderBoard[] newArray(int size) {
            return new CommonLeaderBoard[size];
        }
    };
}
