/*
 * Holds one player's leaderboard row and carries it through a Parcel. The row has identity and
 * profile image strings, plus counters for attacked and destroyed flags and towers, spent gold,
 * experience, and flags built per year, month, week and all time. The Parcel constructor reads the
 * sixteen fields in exactly the order writeToParcel writes them, and CREATOR routes each incoming
 * Parcel to that constructor.
 */
package com.soltalio.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Leaderboard extends BaseModel implements Parcelable {

    /**
     * Android looks up this static CREATOR by name when it reads a Leaderboard from a Parcel.
     */
    public static final Creator<Leaderboard> CREATOR = new Creator<Leaderboard>() {
        @Override
        public Leaderboard createFromParcel(Parcel in) {
            return new Leaderboard(in);
        }

        @Override
        public Leaderboard[] newArray(int size) {
            return new Leaderboard[size];
        }
    };

    /**
     * Strings start empty and counters start at zero, so a row built with the empty constructor
     * has no null strings to write.
     */
    private String id = "";
    private String playerName = "";
    private String playerUid = "";
    private int attackedFlags = 0;
    private int attackedTowers = 0;
    private int spentGold = 0;
    private String minimumValueUID = "";
    private String playerProfileImage = "";
    private int destroyedFlags = 0;
    private int destroyedTowers = 0;
    private int playerExp = 0;
    private int playerGainedExp = 0;
    private int builtFlagsYearly = 0;
    private int builtFlagsMonthly = 0;
    private int builtFlagsWeekly = 0;
    private int builtFlagsAllTime = 0;

    /**
     * Leaves every field at the initializer defaults above. A setter must be called for each value
     * that should differ.
     */
    public Leaderboard() {

    }

    /**
     * The sequence is three strings, three ints, two strings, then eight ints. Reading one value
     * with the wrong type or in the wrong place shifts every field after it.
     */
    protected Leaderboard(Parcel in) {
        this.id = in.readString();
        this.playerName = in.readString();
        this.playerUid = in.readString();
        this.attackedFlags = in.readInt();
        this.attackedTowers = in.readInt();
        this.spentGold = in.readInt();
        this.minimumValueUID = in.readString();
        this.playerProfileImage = in.readString();
        this.destroyedFlags = in.readInt();
        this.destroyedTowers = in.readInt();
        this.playerExp = in.readInt();
        this.playerGainedExp = in.readInt();
        this.builtFlagsYearly = in.readInt();
        this.builtFlagsMonthly = in.readInt();
        this.builtFlagsWeekly = in.readInt();
        this.builtFlagsAllTime = in.readInt();
    }

    public int getAttackedFlags() {
        return attackedFlags;
    }

    public int getAttackedTowers() {
        return attackedTowers;
    }

    public int getBuiltFlagsAllTime() {
        return builtFlagsAllTime;
    }

    public int getBuiltFlagsMonthly() {
        return builtFlagsMonthly;
    }

    public int getBuiltFlagsWeekly() {
        return builtFlagsWeekly;
    }

    public int getBuiltFlagsYearly() {
        return builtFlagsYearly;
    }

    /**
     * The accessors use the singular name but read and write the destroyedFlags field.
     */
    public int getDestroyedFlag() {
        return destroyedFlags;
    }

    public int getDestroyedTowers() {
        return destroyedTowers;
    }

    public String getId() {
        return id;
    }

    public String getMinimumValueUID() {
        return minimumValueUID;
    }

    public int getPlayerExp() {
        return playerExp;
    }

    public int getPlayerGainedExp() {
        return playerGainedExp;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerProfileImage() {
        return playerProfileImage;
    }

    public String getPlayerUid() {
        return playerUid;
    }

    public int getSpentGold() {
        return spentGold;
    }

    public void setAttackedFlags(int attackedFlags) {
        this.attackedFlags = attackedFlags;
    }

    public void setAttackedTowers(int attackedTowers) {
        this.attackedTowers = attackedTowers;
    }

    public void setBuiltFlagsAllTime(int builtFlagsAllTime) {
        this.builtFlagsAllTime = builtFlagsAllTime;
    }

    public void setBuiltFlagsMonthly(int builtFlagsMonthly) {
        this.builtFlagsMonthly = builtFlagsMonthly;
    }

    public void setBuiltFlagsWeekly(int builtFlagsWeekly) {
        this.builtFlagsWeekly = builtFlagsWeekly;
    }

    public void setBuiltFlagsYearly(int builtFlagsYearly) {
        this.builtFlagsYearly = builtFlagsYearly;
    }

    public void setDestroyedFlag(int destroyedFlags) {
        this.destroyedFlags = destroyedFlags;
    }

    public void setDestroyedTowers(int destroyedTowers) {
        this.destroyedTowers = destroyedTowers;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMinimumValueUID(String minimumValueUID) {
        this.minimumValueUID = minimumValueUID;
    }

    public void setPlayerExp(int playerExp) {
        this.playerExp = playerExp;
    }

    public void setPlayerGainedExp(int playerGainedExp) {
        this.playerGainedExp = playerGainedExp;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerProfileImage(String playerProfileImage) {
        this.playerProfileImage = playerProfileImage;
    }

    public void setPlayerUid(String playerUid) {
        this.playerUid = playerUid;
    }

    public void setSpentGold(int spentGold) {
        this.spentGold = spentGold;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay in step with the Parcel constructor. Any exception is only logged
     * at debug level under the tag Parcel, and nothing is rethrown to the caller.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(this.id);
            dest.writeString(this.playerName);
            dest.writeString(this.playerUid);
            dest.writeInt(this.attackedFlags);
            dest.writeInt(this.attackedTowers);
            dest.writeInt(this.spentGold);
            dest.writeString(this.minimumValueUID);
            dest.writeString(this.playerProfileImage);
            dest.writeInt(this.destroyedFlags);
            dest.writeInt(this.destroyedTowers);
            dest.writeInt(this.playerExp);
            dest.writeInt(this.playerGainedExp);
            dest.writeInt(this.builtFlagsYearly);
            dest.writeInt(this.builtFlagsMonthly);
            dest.writeInt(this.builtFlagsWeekly);
            dest.writeInt(this.builtFlagsAllTime);
        } catch (Exception e) {
            Log.d("Parcel", e.toString());
        }
    }
}
