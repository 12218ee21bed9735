/*
 * Lists three environment object kinds, each with an int code and a name string; fromInt maps
 * codes 1 to 3 back to them.
 */
package com.soltalio.models;

public enum EnvObjType {

    TREE(1, "tree7berry"),
    STONE_1(2, "stone1"),
    STONE_2(3, "stone2");

    public int code;
    public String name;

    EnvObjType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public static EnvObjType fromInt(int value) {
        switch(value) {
            case 1:
                return TREE;
            case 2:
                return STONE_1;
            case 3:
                return STONE_2;
        }
        // Any code other than 1, 2 or 3 gives null, so callers must check before use.
        return null;
    }
}
