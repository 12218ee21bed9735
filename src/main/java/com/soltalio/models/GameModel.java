/*
 * Collects the string values used for colours and character looks. Each constant is a lowercase
 * key rather than display text.
 */
package com.soltalio.models;

public class GameModel {
    public static final String RED = "red";
    public static final String GRAY = "gray";
    public static final String BLUE = "blue";
    public static final String PURPLE ="purple";
    public static final String YELLOW = "yellow";
    /**
     * These two hold the plain values male and female, while the other four character constants
     * add a suffix, so male_asian also starts with male.
     */
    public static final String MALE_CAUCASIAN = "male";
    public static final String FEMALE_CAUCASIAN = "female";
    public static final String LIGHT_GREEN = "lightgreen";
    public static final String DARK_GREEN = "darkgreen";
    public static final String CYAN = "cyan";
    public static final String PINK = "pink";
    public static final String ORANGE = "orange";
    public static final String MALE_ASIAN = "male_asian";
    public static final String FEMALE_ASIAN = "female_asian";
    public static final String MALE_AFRICAN = "male_african";
    public static final String FEMALE_AFRICAN = "female_african";

}
