/*
 * Keeps the signed-in player's equipment, inventory copies and coin total in the Firebase Realtime
 * Database, using the references held in Constant. An equipment slot is named after an item type
 * and holds an item id. An inventory entry is a list of copies stored under an item id, and each
 * copy has its own upgradeable flag. Equipping reads the slot once, re-flags the copies of the old
 * item as upgradeable, writes the new id and then reports the old id to the calling fragment.
 * Unequipping clears the slot and, only once that write completes, either deletes the item or
 * marks its copy upgradeable again.
 */
package com.soltalio.service;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.activities.MapsActivity;
import com.soltalio.interfaces.EquipCheck;
import com.soltalio.models.Inventory;

import java.util.ArrayList;
import java.util.Map;

public class ItemService {

    private final String TAG = ItemService.class.getSimpleName();

    /**
     * Stores coins as the player's entire coin value rather than subtracting it, so the caller
     * must pass the balance left after paying; the completion listener does nothing.
     */
    private void deductCoins(String uid, long coins) {
        Constant.PlayerReference.child(uid).child("coins")
                        .setValue(coins).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * The flag write and the slot write are sent one after another without waiting on each other's
     * completion.
     */
    private void equipItem(String uid, Inventory inventory) {
        // The copy is flagged first, so the equipment listener redraws the character with it
        updateUpgradeItem(uid,inventory.getId(),inventory.getPostion(),false);
        Constant.playerEquipRef.child(uid).child(inventory.getType().name()).setValue(inventory.getId());
    }

    /**
     * Addresses a single copy as inventories/uid/itemId/position/upgradeable, so the position must
     * match the copy's index in the stored list.
     */
    private void updateUpgradeItem(String uid,String id,int position,Boolean upgradeable){
        Constant.playerInventoriesRef.child(uid).child(id).child(String.valueOf(position)).child("upgradeable").setValue(upgradeable).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.d("update upgrade","update upgraded ");
            }
        });
    }

    /**
     * The fragment must implement EquipCheck, or the cast in the callback throws
     * ClassCastException; the callback receives the previously equipped id, or an empty string if
     * the slot held nothing.
     */
    public void checkForEquip(final Fragment fragment, final Inventory inventory){

        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Constant.playerEquipRef.child(uid).child(inventory.getType().name()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // currently equipped item id of this type, empty when none ever was
                String item = dataSnapshot.getValue() != null ? dataSnapshot.getValue()+"" : "";
                // Re-equipping the item already in the slot writes nothing, but the fragment is
                // still called back.
                if(item.length()>0&&item.equals(inventory.getId())){}
                else{
                    // An empty string, which the unequip methods write, counts as an empty slot,
                    // so no copies get re-flagged.
                    if(item.length()>0) {
                        // every copy of the item equipped before
                        Constant.playerInventoriesRef.child(uid).child(item).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot copies) {
                                // Every copy stored under the old id becomes upgradeable, not only
                                // the copy that was equipped.
                                for (DataSnapshot copy : copies.getChildren()) {
                                    copy.getRef().child("upgradeable").setValue(true);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                    // Runs without waiting for the old copies to be re-flagged, so the two sets of
                    // writes may land in either order.
                    equipItem(uid, inventory);
                }
                ((EquipCheck)fragment).equipCallback(item);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("equip cancel","onDataChange: ");
            }
        });

    }

    /**
     * Removes the whole node for the id, so all copies of that item go, not one position.
     */
    public void dropItem(String uid,String itemId){
        Constant.playerInventoriesRef.child(uid).child(itemId).removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d("drop item","item dropped");
                    }
                });
    }


    /**
     * Returns null and logs when the map or the key is missing; otherwise it uses the first list
     * entry, which loadInventoryMap always creates as the only entry.
     */
    public String getImageNameForItemName(Map<String, ArrayList<Inventory>> inventoryMap, String itemName) {
        String imageName = null;
        if (inventoryMap == null || inventoryMap.get(itemName) == null) {
            Log.wtf(TAG, "inventoryItemMap not initialized!");
        } else {
            imageName = inventoryMap.get(itemName).get(0).getImageName();
        }
        return imageName;
    }

    /**
     * The map is filled asynchronously, so it stays empty until the first snapshot arrives. Keys
     * are only put and never removed, so items deleted from "ItemsNew" stay in the map.
     */
    public void loadInventoryMap(Map<String, ArrayList<Inventory>> inventoryMap, final MapsActivity activity) {
        final DatabaseReference itemsRef = FirebaseDatabase.getInstance().getReference("ItemsNew");
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    Inventory item = postSnapshot.getValue(Inventory.class);
                    // Each catalogue key maps to a one-element list that holds the item read from
                    // it.
                    ArrayList inventoryList = new ArrayList();
                    inventoryList.add(item);
                    inventoryMap.put(postSnapshot.getKey(), inventoryList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getCode());
            }
        };
        // A persistent listener, so the map is refilled on every later change to the catalogue.
        itemsRef.addValueEventListener(postListener);

        // The flag makes sure the activity's loaded-service count is raised only once, however
        // often this method runs.
        if (activity.firstTimeLoadingItemService) {
            activity.firstTimeLoadingItemService = false;
            ValueEventListener listenerForService = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    activity.setNumServicesLoaded(activity.getNumServicesLoaded() + 1);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            itemsRef.addListenerForSingleValueEvent(listenerForService);
        }
    }

    /**
     * The slot is cleared before the item is deleted, and deletion waits for that write to
     * complete.
     */
    public void unEquipDropItem(final String uid, final Inventory inventory){
        Constant.playerEquipRef.child(uid).child(inventory.getType().name()).setValue("").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                dropItem(uid,inventory.getId());
            }
        });
    }

    /**
     * After the slot is cleared, the copy at the inventory's position is marked upgradeable again.
     */
    public void unEquipItem(final String uid, final Inventory inventory){
        Constant.playerEquipRef.child(uid).child(inventory.getType().name()).setValue("").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                updateUpgradeItem(uid,inventory.getId(),inventory.getPostion(),true);
            }
        });
    }

    /**
     * The coin write and the level change are made before the read, so the coins are written even
     * if the read below is cancelled.
     */
    public void upgradeItemLevel(final Fragment fragment,final Inventory inventory,int itemLevel,long coins){

        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        deductCoins(uid,coins);
        inventory.setLevel(itemLevel);
        Constant.playerInventoriesRef.child(uid).child(inventory.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Inventory> inventoryArrayList = new ArrayList<>();
                if(dataSnapshot.exists()){
                    for(DataSnapshot childSnapshot : dataSnapshot.getChildren()){
                        Inventory material = childSnapshot.getValue(Inventory.class);
                        // Copies are matched by unique id, ignoring case; the matching copy is
                        // replaced by the caller's object, which already carries the new level.
                        if(material.getUniqueId().equalsIgnoreCase(inventory.getUniqueId())){
                            material = inventory;
                        }
                        inventoryArrayList.add(material);
                    }
                }
                else{
                    // With nothing stored under the id, the list is written with just this copy.
                    inventoryArrayList.add(inventory);
                }
                // Rewrites the whole list, so copies are stored again in the order the snapshot
                // returned them.
                Constant.playerInventoriesRef.child(uid).child(inventory.getId()).setValue(inventoryArrayList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
}
