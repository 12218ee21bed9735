/*
 * Extends BaseModel with a plant type, a harvested flag and a harvest timestamp.
 */
package com.soltalio.models;

import com.firebase.client.ServerValue;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Map;

/**
 * Stored keys with no matching property are ignored when Firebase maps data into a Plant.
 */
@IgnoreExtraProperties
public class Plant extends BaseModel {
    private PlantType plantType;
    Map<String, String> harvestedAt;
    private boolean harvested;

    public PlantType getPlantType() {
        return plantType;
    }

    public void setPlantType(PlantType plantType) {
        this.plantType = plantType;
    }

    public void tend() {
    }

    /**
     * harvestedAt gets the ServerValue.TIMESTAMP placeholder, which the server turns into its
     * time.
     */
    private void harvest(int currentHp) {
        harvested = true;
        harvestedAt = ServerValue.TIMESTAMP;
    }

    public void chop () {
    }

    public void harvest() {
    }

}
