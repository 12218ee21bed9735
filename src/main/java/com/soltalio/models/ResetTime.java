/*
 * Stores an id and three long times for the next yearly, monthly and weekly reset, each starting
 * from a ConstantValues default, and passes them between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel share the field order id, yearly, monthly, weekly. The
 * setters let callers move each reset time on its own.
 */
package com.soltalio.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.soltalio.utils.ConstantValues;

/**
 * Model class for resetTimes
 */
public class ResetTime extends BaseModel implements Parcelable {
    private String id = "";
    private long nextResetYearly = ConstantValues.Default_RewardsTime_Yearly;
    private long nextResetMonthly = ConstantValues.Default_RewardsTime_Monthly;
    private long nextResetWeekly = ConstantValues.Default_RewardsTime_Weekly;

    public ResetTime() {
    }

    /**
     * Must read in the same order writeToParcel writes: id, then yearly, monthly and weekly.
     */
    protected ResetTime(Parcel in) {
        this.id = in.readString();
        this.nextResetYearly = in.readLong();
        this.nextResetMonthly = in.readLong();
        this.nextResetWeekly = in.readLong();
    }

    public static final Creator<ResetTime> CREATOR = new Creator<ResetTime>() {
        @Override
        public ResetTime createFromParcel(Parcel in) {
            return new ResetTime(in);
        }

        @Override
        public ResetTime[] newArray(int size) {
            return new ResetTime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public long getNextResetMonthly() {
        return nextResetMonthly;
    }

    public long getNextResetWeekly() {
        return nextResetWeekly;
    }

    public long getNextResetYearly() {
        return nextResetYearly;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNextResetMonthly(long nextResetMonthly) {
        this.nextResetMonthly = nextResetMonthly;
    }

    public void setNextResetWeekly(long nextResetWeekly) {
        this.nextResetWeekly = nextResetWeekly;
    }

    public void setNextResetYearly(long nextResetYearly) {
        this.nextResetYearly = nextResetYearly;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any exception while writing is logged under the tag Parcel and not rethrown, so the
        // caller gets no error and the parcel holds only the fields written before the failure.
        try {
            dest.writeString(this.id);
            dest.writeLong(this.nextResetYearly);
            dest.writeLong(this.nextResetMonthly);
            dest.writeLong(this.nextResetWeekly);
        } catch (Exception e){
            Log.d("Parcel", e.toString());
        }
    }
}
