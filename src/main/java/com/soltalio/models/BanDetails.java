/*
 * Holds one ban as a length in minutes, a reason and a long date; the no-argument constructor
 * leaves 0, null and 0, and the other sets all three as given.
 */
package com.soltalio.models;

public class BanDetails{

    private int minutes=0;
    private String reason;
    private long date=0;

    public BanDetails(){}

    public BanDetails(int minutes, String reason, long date){
        this.minutes = minutes;
        this.reason = reason;
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getReason() {
        return reason;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
