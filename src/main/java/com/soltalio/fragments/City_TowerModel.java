/*
 * Plain data holder for a tower's four seats. Each side has a username and a status string, which
 * the fragments compare with "Online", plus a uid and a database reference. Public fields and a
 * no-argument constructor let Firebase's getValue fill it from a snapshot.
 */
package com.soltalio.fragments;

import com.google.firebase.database.DatabaseReference;

public class City_TowerModel {
    public String Top;
    public String Down;
    public String Left;
    public String Right;
    public String Top_status;
    public String Down_status;
    public String Left_status;
    public String Right_status;
    public String uid;
    public DatabaseReference selectedRef;

    public City_TowerModel() {
    }


    /**
     * selectedRef is not set by this constructor and stays null until something assigns it.
     */
    public City_TowerModel(String Top, String Down, String Left, String Right, String Top_status, String Down_status, String Left_status, String Right_status, String uid) {
        this.Top = Top;
        this.Down = Down;
        this.Left = Left;
        this.Right = Right;
        this.Top_status = Top_status;
        this.Down_status = Down_status;
        this.Left_status = Left_status;
        this.Right_status = Right_status;
        this.uid = uid;
    }
}
