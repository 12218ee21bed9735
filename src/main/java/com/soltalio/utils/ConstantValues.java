/*
 * Holds fixed game numbers and one derived label list. The numbers are tower build health and
 * costs, a tower cap, and weekly, monthly and yearly reward amounts, each paired with a time
 * value. The list holds display names built from the resource keys in KeyNames.
 */
package com.soltalio.utils;

public class ConstantValues {

    public static final int Default_Health_For_Build_Tower = 500;

    public static final int Default_Leather_For_Build_Tower = 10;

    public static final int Default_Stone_For_Build_Tower = 50;

    public static final int MAX_AVAILABLE_TOWER = 5;

    public static final int Default_Rewards_Weekly = 200;
    public static final int Default_RewardsTime_Weekly = 1506859201;

    public static final int Default_Rewards_Monthly = 400;
    public static final int Default_RewardsTime_Monthly = 1506859201;

    public static final int Default_Rewards_Yearly = 2000;
    public static final int Default_RewardsTime_Yearly = 1506859201;

    /**
     * Each entry takes a KeyNames resource key, uppercases its first letter and lowercases the
     * rest, so "wood" becomes "Wood". The order is wood, stone, leather, berries, mana, gold, and
     * coins is not included.
     */
    public static final String BuyForBaseRate[]= {
            KeyNames.wood.substring(0, 1).toUpperCase() + KeyNames.wood.substring(1).toLowerCase(),
            KeyNames.stone.substring(0, 1).toUpperCase() + KeyNames.stone.substring(1).toLowerCase(),
            KeyNames.leather.substring(0, 1).toUpperCase() + KeyNames.leather.substring(1).toLowerCase(),
            KeyNames.berries.substring(0, 1).toUpperCase() + KeyNames.berries.substring(1).toLowerCase(),
            KeyNames.mana.substring(0, 1).toUpperCase() + KeyNames.mana.substring(1).toLowerCase(),
            KeyNames.gold.substring(0, 1).toUpperCase() + KeyNames.gold.substring(1).toLowerCase()

    };
}
