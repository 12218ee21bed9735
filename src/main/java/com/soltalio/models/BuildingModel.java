package com.soltalio.models;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.Exclude;
import com.soltalio.activities.MapsActivity;

/**
 * A structure: an entry of the build menu (label, description, image and structureType: 1 flag,
 * 3 tower, 4 house, 5 marker) and, once built, a stored building under "Building". The label is
 * the marker title that taps are dispatched on ("Flag", "Tower", "House", "Royal"). The owner and
 * the HP marker are kept out of the database.
 */
public class BuildingModel extends BaseModel {

    private int structureType;
    private int currentHp;
    private int maxHp;
    private String ownerUid;
    private String status;
    private int visitCost;
    /**
     * Only towers get a title; "" means none.
     */
    private String titleName = "";
    @Exclude
    private Player owner;
    @Exclude
    private Marker progressMarker;

    public BuildingModel() {
        // Default constructor required for calls to DataSnapshot.getValue(BuildingModel.class)
    }

    public int getCurrentHp() {
        return currentHp;
    }

    public int getMaxHp() {
        return maxHp;
    }

    @Exclude
    public Player getOwner() {
        return owner;
    }

    public String getOwnerUid() {
        return ownerUid;
    }

    public String getStatus() {
        return status;
    }

    public int getStructureType() {
        return structureType;
    }

    public String getTitleName() {
        return titleName;
    }

    public int getVisitCost() {
        return visitCost;
    }

    /**
     * Shows the building's title, owner and HP. The owner is set before the marker is shown. Info
     * opens the owner's profile: MapsActivity keeps this building as the one last opened, and
     * setReplace(21) shows its owner.
     */
    public void listDialogForBuildingModel(final MapsActivity activity, String kind, Marker buildingMarker) {
        new AlertDialog.Builder(activity)
                .setTitle("tower".equals(kind) ? titleName : label)
                .setMessage("Owner: " + owner.getUserName() + "\nHP: " + currentHp + "/" + maxHp)
                .setPositiveButton("Info", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.setReplace(21);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void setCurrentHp(int currentHp) {
        this.currentHp = currentHp;
    }

    public void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    @Exclude
    public void setOwner(Player owner) {
        this.owner = owner;
    }

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    @Exclude
    public void setProgressMarker(Marker progressMarker) {
        this.progressMarker = progressMarker;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStructureType(int structureType) {
        this.structureType = structureType;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public void setVisitCost(int visitCost) {
        this.visitCost = visitCost;
    }
}
