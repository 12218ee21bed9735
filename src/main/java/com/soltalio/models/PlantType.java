/*
 * Pairs a numeric plant type id with a name; both stay 0 and null until their setters run.
 */
package com.soltalio.models;

public class PlantType {
    private int plantTypeId;
    private String plantTypeName;

    public int getPlantTypeId() {
        return plantTypeId;
    }

    public void setPlantTypeId(int plantTypeId) {
        this.plantTypeId = plantTypeId;
    }

    public String getPlantTypeName() {
        return plantTypeName;
    }

    public void setPlantTypeName(String plantTypeName) {
        this.plantTypeName = plantTypeName;
    }

}
