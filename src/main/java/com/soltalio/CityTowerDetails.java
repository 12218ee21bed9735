package com.soltalio;

import com.google.firebase.database.DatabaseReference;

/**
 * State of the city tower whose menu was opened last: the rent button's label ("Rent" or
 * "End Lease") and the tower's database node, whose seat children are written by the menu and the
 * tower hall.
 */
public class CityTowerDetails {
    public static String str_Rent;
    public static DatabaseReference statusRef;
}
