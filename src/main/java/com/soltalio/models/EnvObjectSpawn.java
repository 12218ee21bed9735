/*
 * Groups environment objects placed at one shared location, with a cleared flag and a clear time
 * stored as a long. The no-argument constructor lets Firebase build it from stored data.
 */
package com.soltalio.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class EnvObjectSpawn extends BaseModel {
    private boolean cleared;
    private long clearTime;
    private List<EnvObject> envObjectList;

    public EnvObjectSpawn(){}

    public EnvObjectSpawn(LatLngRT latLngRT, List<EnvObject> envObjectList) {
        location = latLngRT;
        this.envObjectList = envObjectList;
    }

    /**
     * Creates the list on first use, because objects built by Firebase or the empty constructor
     * start with a null list.
     */
    public void addEnvObject(EnvObject envObject) {
        if (envObjectList == null) {
            envObjectList = new ArrayList<>();
        }

        envObjectList.add(envObject);
    }

    /**
     * The list passed in must not be null, since addAll would throw on it.
     */
    public void addEnvObjects(List<EnvObject> objects) {
        if (envObjectList == null) {
            envObjectList = new ArrayList<>();
        }

        envObjectList.addAll(objects);
    }

    public long getClearTime() {
        return clearTime;
    }

    public List<EnvObject> getEnvObjectList() {
        return envObjectList;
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

    public void setEnvObjectList(List<EnvObject> envObjectList) {
        this.envObjectList = envObjectList;
    }
}
