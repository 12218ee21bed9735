/*
 * Uses the Building and Player nodes of the Firebase Realtime Database to place buildings on a
 * MapsActivity map. loadBuildingsInVicinity starts a GeoFire query around a location. For each key
 * that enters it, the building comes from the activity's cache or is fetched by its uid child, and
 * then loadPlayerAndMarkerForBuildingModel reads the owner and draws the markers and the circle.
 * State is shared with the activity through its building, circle and marker maps, its static
 * travel list and its loaded-services counter. uploadBuilding writes a building under a pushed key
 * and registers its GeoFire location under that same key.
 */
package com.soltalio.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.activities.MapsActivity;
import com.soltalio.components.DraggableCircle;
import com.soltalio.models.BuildingModel;
import com.soltalio.models.Player;
import com.soltalio.models.TravelItem;

public class BuildingService {

    private static final String TAG = BuildingService.class.getSimpleName();
    /**
     * This is the radius passed to queryAtLocation, which GeoFire reads as kilometres, so 0.5
     * covers 500 m around the position. The field is public, static and not final, so a change
     * affects only queries created afterwards.
     */
    public static double BUILDING_GEO_QUERY_RADIUS = 0.5;

    private DatabaseReference buildingRef;
    private DatabaseReference playerRef;

    public BuildingService(){
        this.buildingRef = FirebaseDatabase.getInstance().getReference("Building");
        this.playerRef = FirebaseDatabase.getInstance().getReference("Player");
    }

    public DatabaseReference getBuildingRef() {
        return buildingRef;
    }

    public DatabaseReference getPlayerRef() {
        return playerRef;
    }

    /**
     * Sets the activity's building GeoQuery to a new one centred on currentLocation and attaches a
     * listener to it. All results arrive asynchronously, after this method returns.
     */
    public void loadBuildingsInVicinity(LatLng currentLocation, MapsActivity mapsActivity){
        //region load building service
        final MapsActivity activity = mapsActivity;
        GeoQueryEventListener buildingServiceGeoEventListener = new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(final String key, GeoLocation location) {

                Log.d(TAG, "in onKeyEntered with key " + key);
                // A cached model skips the database read, and the draw method then only reshows
                // the circle if one already exists.
                if (activity.getBuildingModelMap().containsKey(key)) {
                    loadPlayerAndMarkerForBuildingModel(activity.getBuildingModelMap().get(key), activity);

                } else {
                    // Queries by the "uid" child rather than by node key. The listener is removed
                    // once the building is cached, as later entries are drawn from the cache.
                    final Query query = buildingRef.orderByChild("uid").equalTo(key);
                    query.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                            try {
                                BuildingModel bm = dataSnapshot.getValue(BuildingModel.class);
                                // Entries without a location or uid cannot be placed or keyed, so
                                // they are skipped and the listener stays attached.
                                if(bm == null || bm.getLocation() == null || bm.getUid() == null){
                                    return;
                                }
                                // equalTo already matches the key exactly, so this
                                // case-insensitive check only guards against an unexpected result;
                                // a mismatch is logged and not cached.
                                if (bm.getUid().equalsIgnoreCase(key)) {
                                    activity.getBuildingModelMap().put(key, bm);
                                    query.removeEventListener(this);
                                    loadPlayerAndMarkerForBuildingModel(bm, activity);
                                } else {
                                    Log.wtf(TAG, "wrong uid for building model?");
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                            }

                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onKeyExited(String key) {
                // Leaving the radius only logs, so markers and circles already drawn stay on the
                // map.
                Log.d(TAG, "in onKeyExited with key " + key);

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                Log.d(TAG, "in onKeyMoved with key " + key);
            }

            @Override
            public void onGeoQueryReady() {
                // GeoFire can report ready again when the query is updated, and this flag makes
                // only the first report raise the activity's loaded-services count.
                if(activity.firstTimeLoadingBuildingService){
                    activity.firstTimeLoadingBuildingService = false;
                    activity.setNumServicesLoaded(activity.getNumServicesLoaded() + 1 );
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                Log.d(TAG, "in onGeoQueryError with error: " + error.getDetails());

            }
        };

        double currentLat = currentLocation.latitude;
        double currentLng = currentLocation.longitude;

        // Create a new GeoQuery instance
        activity.setBuildingGeoQuery(activity.getBuildingGeo().queryAtLocation(new GeoLocation(currentLat, currentLng), BUILDING_GEO_QUERY_RADIUS));
        // Attaching the listener starts delivery: keys already inside the radius are reported
        // through onKeyEntered, and then onGeoQueryReady fires.
        activity.getBuildingGeoQuery().addGeoQueryEventListener(buildingServiceGeoEventListener);
        //endregion

    }

    /**
     * If the circle map already has an entry for the uid, that circle is only made visible.
     * Otherwise the owner is read once from Player/ownerUid, and the callback sets it on the
     * model, adds markers and finally stores the circle, which marks the building as drawn.
     */
    public void loadPlayerAndMarkerForBuildingModel(final BuildingModel bm, final MapsActivity activity) {


        //check if bm is already in map.
        if (activity.getCircleMap().containsKey(bm.getUid())) {
            DraggableCircle bmCircle = activity.getCircleMap().get(bm.getUid());
            bmCircle.getCircle().setVisible(true);
        } else { // if player of bm is loaded, the marker and circle for bm is established (here in else statement anyways)
            // get player based off bm
            playerRef.child(bm.getOwnerUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        Player player = dataSnapshot.getValue(Player.class);
                        // With no owner there is no flag colour for the icons or the circle, so
                        // nothing is drawn and no circle entry is made, which lets a later call
                        // try again.
                        if (player == null) {
                            Log.wtf(TAG, "player is null for bm uid " + bm.getUid() + " + and owner uid " + bm.getOwnerUid());
                            return;
                        }
                        bm.setOwner(player);
                        LatLng buildingPos = new LatLng(bm.getLocation().getLatitude(), bm.getLocation().getLongitude());

                        //  place building's marker on map
                        Marker dottedCircleMarker = null;

                        int currentHp = 0;
                        // HP above 100 is capped at 100 so the icon index cannot drop below 1; for
                        // example, 200 HP uncapped would give 17 - 32 = -15.
                        if (bm.getCurrentHp() > 100) {
                            currentHp = 100;
                        } else {
                            currentHp = bm.getCurrentHp();
                        }
                        //  place hp progress icon marker on map
                        float percentage = currentHp / 100f;
                        // Maps HP to an icon index from 17 at 0 HP down to 1 at 100 HP. For
                        // example, 50 HP gives 16 * 0.5 = 8 and index 9, and 33 HP gives (int)
                        // 5.28 = 5 and index 12.
                        int progresshpInt = 17 - (int) (16 * percentage);
                        String progresshpIconName = "progresshp" + String.valueOf(progresshpInt);
                        // The drawable is looked up by name at runtime, so the icon names built
                        // above must exist as drawable resources.
                        Bitmap progresshpIconBmp = BitmapFactory.decodeResource(activity.getResources(),
                                activity.getResources().getIdentifier(progresshpIconName, "drawable", activity.getPackageName()));


                        Marker progressMarker = null;
                        // Only structure types 1 and 3 get markers. For any other type both
                        // markers stay null, no marker map entry is made and setProgressMarker
                        // receives null, but the range circle is still created.
                        if (bm.getStructureType() == 1) {
                            dottedCircleMarker = activity.getMap().addMarker(new MarkerOptions().position(buildingPos).title(bm.getLabel()).anchor(0.5f, 1).zIndex(10f).icon(BitmapDescriptorFactory.fromBitmap(activity.resizeMapIcons(
                                    "flag_" + player.getFlagColor(), 100, 100))));
                            // The HP icon sits 0.00003 degrees of latitude south of the building,
                            // about 3 m, so it shows just below the flag, which is anchored at its
                            // bottom centre.
                            progressMarker = activity.getMap().addMarker(new MarkerOptions().position(new LatLng(bm.getLocation().getLatitude() - 0.00003, bm.getLocation().getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(progresshpIconBmp)));
                        } else if (bm.getStructureType() == 3) {
                            Log.d("tower path", "tower_" + player.getFlagColor());

                            //remove travelItem if already added
                            for (int i = 0; i < MapsActivity.travelItemArrayList_Travel.size(); i++) {
                                if (MapsActivity.travelItemArrayList_Travel.get(i).getUid().equalsIgnoreCase(bm.getUid())) {
                                    MapsActivity.travelItemArrayList_Travel.remove(i);
                                    break;
                                }
                            }

                            //add travelItem
                            if (!bm.getTitleName().equalsIgnoreCase("")) {
                                TravelItem travelItem = new TravelItem();
                                travelItem.setLatitude(bm.getLocation().getLatitude());
                                travelItem.setLongitude(bm.getLocation().getLongitude());
                                travelItem.setTravelName(bm.getTitleName());
                                travelItem.setUid(bm.getUid());
                                MapsActivity.travelItemArrayList_Travel.add(travelItem);
                            }

                            dottedCircleMarker = activity.getMap().addMarker(new MarkerOptions().position(buildingPos).title(bm.getLabel()).anchor(0.5f, 1).zIndex(10f).icon(BitmapDescriptorFactory.fromBitmap(activity.resizeMapIcons(
                                    "tower_" + player.getFlagColor(), 180, 220))));
                            progressMarker = activity.getMap().addMarker(new MarkerOptions().position(new LatLng(bm.getLocation().getLatitude() - 0.00003, bm.getLocation().getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(progresshpIconBmp)));
                        }
                        if (dottedCircleMarker != null) {
                            // Tagging the marker with the model lets code that receives the Marker
                            // get the building back with getTag.
                            dottedCircleMarker.setTag(bm);
                            activity.getDottedCircleMarkerMap().put(bm.getUid(), dottedCircleMarker);
                        }
                        bm.setProgressMarker(progressMarker);

                        // The circle is built at the building position in the owner's flag colour,
                        // and the map entry below is what later calls check in their first branch.
                        DraggableCircle bmDraggableCircle = new DraggableCircle(buildingPos, false, activity.getMap(), player.getFlagColor(), null);

                        // place building's range circle on map
                        activity.getCircleMap().put(bm.getUid(), bmDraggableCircle);

                    } catch (Exception e) {
                        // A failure is logged with the owner uid; any markers added before it stay
                        // on the map, and the circle entry may be missing.
                        Log.e(TAG, e.getMessage() + " bm ownerUid: " + bm.getOwnerUid());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    public void setBuildingRef(DatabaseReference buildingRef) {
        this.buildingRef = buildingRef;
    }

    public void setPlayerRef(DatabaseReference playerRef) {
        this.playerRef = playerRef;
    }

    /**
     * Overwrites the whole node at Building/uid with the model, replacing every stored child, so
     * uid must already be set, as uploadBuilding does.
     */
    public void updateBuilding(BuildingModel building){
        buildingRef.child(building.getUid()).setValue(building);
    }

    /**
     * The pushed key is stored as uid before writing so the saved building carries the key that
     * the uid query in loadBuildingsInVicinity matches. The GeoFire location is set right after
     * the write starts, and that query's child listener also fires for a node that arrives later.
     */
    public void uploadBuilding(BuildingModel building, final MapsActivity activity){
        try {
            String key = buildingRef.push().getKey();
            building.setUid(key);
            buildingRef.child(key).setValue(building).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Upload building Success");
                    } else {
                        Log.d(TAG, "Upload building error: " + task.getException().toString());
                    }
                }
            });
            activity.getBuildingGeo().setLocation(building.getUid(), new GeoLocation(building.getLocation().getLatitude(), building.getLocation().getLongitude()));
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
