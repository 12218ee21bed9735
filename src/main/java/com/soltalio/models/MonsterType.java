/*
 * Lists ten monster kinds, each pairing a numeric code from 1 to 10 with a display name.
 */
package com.soltalio.models;

public enum MonsterType {

    BEAR(1, "Bear"),
    KOBOLD(2, "Kobold"),
    NAIAD(3, "Naiad"),
    HENGEYAKOI(4, "Hengeyakoi"),
    FIRELYON(5, "Firelyon"),
    DRAGON(6, "Dragon"),
    SKELETON(7, "Skeleton"),
    MINOTAUR(8, "Minotaur"),
    DEER(9, "Deer"),
    WOLF(10, "Wolf");

    public int code;

    public String name;

    MonsterType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Turns a stored code back into its constant by matching each code declared above; any other
     * value, such as 0 or 11, returns null, so callers must check the result.
     */
    public static MonsterType fromInt(int monsterTypeCode){
        switch (monsterTypeCode) {
            case 1: return BEAR;
            case 2: return KOBOLD;
            case 3: return NAIAD;
            case 4: return HENGEYAKOI;
            case 5: return FIRELYON;
            case 6: return DRAGON;
            case 7: return SKELETON;
            case 8: return MINOTAUR;
            case 9: return DEER;
            case 10: return WOLF;
            default: return null;
        }
    }
}
