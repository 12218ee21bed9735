/*
 * Describes a player class by id, name and description; the constants TANK to DRUID give the ids 1
 * to 5.
 */
package com.soltalio.models;

public class PlayerClassType {
    public static final int TANK = 1;
    public static final int RANGER = 2;
    public static final int MARTIAL_ARTIST = 3;
    public static final int ENGINEER = 4;
    public static final int DRUID = 5;

    /**
     * Starts at 0, which matches none of the constants, and nothing here checks that it is set to
     * one of them.
     */
    private int classTypeId;

    private String className;

    private String description;

    public String getClassName() {
        return className;
    }

    public int getClassTypeId() {
        return classTypeId;
    }

    public String getDescription() {
        return description;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassTypeId(int classTypeId) {
        this.classTypeId = classTypeId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
