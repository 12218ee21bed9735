/*
 * Groups the monsters of one spawn point with a cleared flag and clear time, shaped for Firebase
 * mapping, which ignores unknown stored properties. The empty constructor leaves the list null, so
 * both add methods create it on first use.
 */
package com.soltalio.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class MonsterSpawn extends BaseModel {

    private List<Monster> monsterList;
    private long clearTime;
    private boolean cleared;

    public MonsterSpawn() {
    }

    public MonsterSpawn(LatLngRT location, List<Monster> monsterList) {
        super();
        this.location = location;
        this.monsterList = monsterList;
    }

    public void addMonster(Monster monster) {
        // A spawn built by the empty constructor, or read with no monsters, has no list yet, so
        // one is created before adding.
        if (monsterList == null) {
            this.monsterList = new ArrayList<Monster>();
        }
        monsterList.add(monster);
    }

    public void addMonsters(List<Monster> monsters) {
        // Same lazy creation as addMonster, so a bulk add also works on a spawn that has no list
        // yet.
        if (monsterList == null) {
            this.monsterList = new ArrayList<Monster>();
        }
        monsterList.addAll(monsters);
    }

    public long getClearTime() {
        return clearTime;
    }

    public List<Monster> getMonsterList() {
        return monsterList;
    }

    public boolean isCleared() {
        return cleared;
    }

    public void setClearTime(long clearTime) {
        this.clearTime = clearTime;
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }

    public void setMonsterList(List<Monster> monsterList) {
        this.monsterList = monsterList;
    }
}
