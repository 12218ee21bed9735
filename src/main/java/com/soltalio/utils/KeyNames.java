/*
 * Collects string constants used as names across the app. They cover player fields, resource
 * names, leaderboard categories and their weekly, monthly, yearly and all-time variants, reward
 * reset markers, inventory status and type values, tower labels and per-player statistic counters.
 * Because the values are plain strings, changing one changes every place that reads it.
 */
package com.soltalio.utils;

public class KeyNames {

    public static final String userName = "userName";

    public static final String currentHP = "currentHP";
    public static final String CurrentPlayer = "CurrentPlayer";


    /**
     * These are resource names. Wood through gold also feed ConstantValues.BuyForBaseRate, which
     * capitalizes them, so renaming one of those six also changes its label.
     */
    public static final String wood = "wood";
    public static final String stone = "stone";
    public static final String leather = "leather";
    public static final String mana = "mana";
    public static final String berries = "berries";
    public static final String gold = "gold";
    public static final String coins = "coins";

    public static final String CommonLeaderBoard = "CommonLeaderBoard";
    public static final String TakeServerTime = "TakeServerTime";
    public static final String MaxPlayerEXP = "MaxPlayerEXP";
    /**
     * The value differs from the constant name in case: MaxPlayerGainExp holds "MaxPlayerGainEXP".
     */
    public static final String MaxPlayerGainExp = "MaxPlayerGainEXP";
    /**
     * These two values drop the Max prefix, so the stored strings are "DestroyedFlags" and
     * "DestroyedTowers", not the constant names.
     */
    public static final String MaxDestroyedFlags = "DestroyedFlags";
    public static final String MaxDestroyedTowers = "DestroyedTowers";
    public static final String MaxSpentGold = "MaxSpentGold";
    public static final String MostInWeek = "MostInWeek";
    public static final String MostInMonth = "MostInMonth";
    public static final String MostInYear = "MostInYear";
    public static final String MostAllTime = "MostAllTime";
    public static final String MostBuiltFlags = "MostBuiltFlags";
    public static final String Rewards = "Rewards";
    public static final String builtFlagsAllTime = "builtFlagsAllTime";
    public static final String builtFlagsMonthly = "builtFlagsMonthly";
    public static final String builtFlagsWeekly = "builtFlagsWeekly";
    public static final String builtFlagsYearly = "builtFlagsYearly";

    public static final String Utility = "Utility";
    public static final String ResetTime = "ResetTime";

    /**
     * The three inventory status values are lowercase words.
     */
    public static final String inventoryStatus_open = "open";
    public static final String inventoryStatus_sell = "sell";
    public static final String inventoryStatus_pending = "pending";

    public static final String inventoryType_stackable = "stackable";
    public static final String inventoryType_equippable = "equippable";

    /**
     * Tower strings mix cases. Lable_tower and Lable_Title_Tower differ only in the capital T, and
     * Count_OF_Tower holds "numTowers".
     */
    public static final String Fee_Tower = "TowerFee";
    public static final String Count_OF_Tower = "numTowers";
    public static final String Lable_tower = "tower";
    public static final String Lable_Title_Tower = "Tower";

    public static final String NextResetWeekly = "nextResetWeekly";
    public static final String NextResetMonthly = "nextResetMonthly";
    public static final String NextResetYearly = "nextResetYearly";
    public static final String Flags ="Flags";
    public static final String AttackedTowers ="AttackedTowers";
    public static final String AttackedFlags ="AttackedFlags";

    /**
     * These counter values are camelCase and often differ from their constant names. For example,
     * MaxSpentGold holds "MaxSpentGold" while MaxSpentGold_count holds "spentGold".
     */
    public static final String PlayerExp_count = "playerExp";
    public static final String PlayerGainExp_count = "playerGainExp";
    public static final String MaxSpentGold_count = "spentGold";
    public static final String DestroyedFlags_count = "destroyedFlags";
    public static final String DestroyedTowers_count = "destroyedTowers";
    public static final String AttackedTowers_count = "attackedTowers";
    public static final String AttackedFlags_count = "attackedFlags";



}
