/*
 * Creates, loads and updates spawns of environment objects near a point and keeps their map
 * markers in step with each object's state. loadSpawnsInVicinity runs a GeoFire query. Each spawn
 * found comes from the activity's cache or a live database listener, then
 * loadMarkersForEnvObjectSpawn resets spawns cleared long ago, syncs marker tags and adds markers
 * for objects still standing. If the query finds no spawn, spawnEnvObjects builds one from
 * weighted templates, and uploadEnvObjSpawn writes both the record and its GeoFire location. State
 * changes made elsewhere arrive through the two static methods, which rewrite the whole spawn
 * record with its cleared flag recomputed.
 */
package com.soltalio.service;

import android.content.Context;
import android.util.Log;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.EnvObjType;
import com.soltalio.models.EnvObject;
import com.soltalio.models.EnvObjectSpawn;
import com.soltalio.models.LatLngRT;
import com.soltalio.utils.MapUtils;
import com.soltalio.utils.RandomCollection;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class EnvObjSpawnService {
    //Constants
    final static String envObjSpawnServiceTag = EnvObjSpawnService.class.getSimpleName();
    /**
     * Used as the GeoFire query radius, which GeoFire reads in kilometres, so spawns are searched
     * within 100 m.
     */
    public static final double SPAWN_RADIUS_IN_KM = 0.1;
    /**
     * One minute; a spawn cleared longer ago than this is reset to full.
     */
    public static final int SPAWN_REFRESH_TIME_IN_MS = 60 * 1000;

    /**
     * Built lazily by spawnEnvObjects; holds template objects that are copied for each spawn and
     * never placed on the map themselves.
     */
    RandomCollection<EnvObject> envObjRandomCollection;


    private void addEnvObjMarkerToMap(final EnvObject envObj, final MapsActivity activity) {
        //Add env obj marker to map if it is within the dotted circle
        if (!activity.getDottedCircleMarkerMap().containsKey(envObj.getUid()) && MapUtils.pointWithinCircle(envObj.getLocation(), activity.getDottedCircle().getCircle())) {
            Context context = activity.getApplicationContext();
            int resId = 0;
            // Trees choose their icon by state, with berries while FULL and bare once PICKED;
            // other types use the drawable named by their image name.
            if (envObj.getName().equals(EnvObjType.TREE.name)) {
                if (envObj.getState().equals(EnvObject.State.FULL)) {
                    resId = context.getResources().getIdentifier("tree7berry", "drawable", context.getPackageName());
                } else if (envObj.getState().equals(EnvObject.State.PICKED)) {
                    resId = context.getResources().getIdentifier("tree7", "drawable", context.getPackageName());
                }
            } else {
                resId = context.getResources().getIdentifier(envObj.getImageName(), "drawable", context.getPackageName());
            }
            Marker marker;
            marker = activity.getMap().addMarker(new MarkerOptions().position(new LatLng(envObj.getLocation().getLatitude(), envObj.getLocation().getLongitude())).title(envObj.getEnvObjType().name)
                    .zIndex(5f).icon(BitmapDescriptorFactory.fromResource(resId)));
            // The tag is the object whose state updateEnvObjMarker changes and
            // updateMarkerVisibility reads.
            marker.setTag(envObj);
            activity.getDottedCircleMarkerMap().put(envObj.getUid(), marker);
        }
    }

    private void initializeEnvObjRandomCollection() {
        envObjRandomCollection = new RandomCollection<>();
        // Three templates, all FULL and with a null location, are added with weights 60, 20 and
        // 20.
        EnvObject tree = new EnvObject(EnvObjType.TREE.name, null, EnvObjType.TREE,
                EnvObjType.TREE.name, EnvObject.State.FULL);
        envObjRandomCollection.add(60.0, tree);
        EnvObject stone1 = new EnvObject(EnvObjType.STONE_1.name, null, EnvObjType.STONE_1,
                EnvObjType.STONE_1.name, EnvObject.State.FULL);
        envObjRandomCollection.add(20.0, stone1);
        EnvObject stone2 = new EnvObject(EnvObjType.STONE_2.name, null, EnvObjType.STONE_2,
                EnvObjType.STONE_2.name, EnvObject.State.FULL);
        envObjRandomCollection.add(20.0, stone2);
    }

    private void loadMarkersForEnvObjectSpawn(EnvObjectSpawn envObjectSpawn, final MapsActivity activity,
                                              Map<String, EnvObject> visibleEnvObjMap, String envObjSpawnKey) {
        if (envObjectSpawn.isCleared()) {
            // Server-adjusted time, so clear times compare the same way on every device.
            long currentTime = new Date().getTime() + activity.getServerTimeOffset();
            // A cleared spawn with no clear time gets one now and is saved, which starts its
            // refresh wait.
            if (envObjectSpawn.getClearTime() == 0) {
                envObjectSpawn.setClearTime(currentTime);
                Constant.envObjSpawnRef.child(envObjectSpawn.getUid()).setValue(envObjectSpawn);
            }

            // Example: cleared at 1,000,000 ms and now 1,061,000 ms; 1,060,000 is less than now,
            // so every object goes back to FULL and the spawn is saved as not cleared.
            if (envObjectSpawn.getClearTime() + SPAWN_REFRESH_TIME_IN_MS < currentTime) {
                envObjectSpawn.setCleared(false);
                envObjectSpawn.setClearTime(0);
                for (EnvObject envObj : envObjectSpawn.getEnvObjectList()) {
                    envObj.setState(EnvObject.State.FULL);
                    envObj.setTimeLastAction(null);
                    updateEnvObjMarker(envObj, activity);
                }
                // Recomputes the cleared flag from the now-full objects and writes the spawn back.
                updateEnvObjSpawnCleared(envObjectSpawn, activity);
            }
        }
        for (EnvObject envObj : envObjectSpawn.getEnvObjectList()) {
            // Each existing marker's tag takes the state just loaded, whether or not the object
            // stays visible.
            updateEnvObjMarker(envObj, activity);
            if (!envObj.getState().equals(EnvObject.State.CHOPPED) && !envObj.getState().equals(EnvObject.State.EXTRACTED)) {
                // Keyed by spawn key, so the map keeps one object per spawn: the last standing one
                // in the list.
                visibleEnvObjMap.put(envObjSpawnKey, envObj);
                addEnvObjMarkerToMap(envObj, activity);
            }
        }
        // Markers already on the map are shown or hidden according to the states just synced.
        updateMarkerVisibility(activity);
    }

    private void spawnEnvObjects(LatLng location, MapsActivity activity) {
        if (envObjRandomCollection == null) {
            initializeEnvObjRandomCollection();
        }
        EnvObjectSpawn envObjectSpawn = new EnvObjectSpawn();
        // push() gives the spawn its uid locally; that uid keys both the record and its GeoFire
        // entry.
        envObjectSpawn.setUid(Constant.envObjSpawnRef.push().getKey());
        envObjectSpawn.setLocation(new LatLngRT(location.latitude, location.longitude));


        //Create Items
        int numEnvObj = (int) (Math.random() * 3) + 2;
        // numEnvObj, 2 to 4, is the number of objects created.
        for (int i = 0; i < numEnvObj; i++) {
            EnvObject envObjRnd = envObjRandomCollection.next();
            EnvObject envObj = new EnvObject(envObjRnd);
            envObj.setEnvObjSpawnUid(envObjectSpawn.getUid());


            // Object uids are the spawn uid plus the loop index, so spawn key K gives K0, K1 and
            // K2 for three objects.
            envObj.setUid(envObjectSpawn.getUid() + i);
            //Generate Location
            Random rand = new Random();
            // nextInt(19) gives 0 to 18, so each offset runs from -9 to 9 ten-thousandths of a
            // degree; a draw of 14 gives 5, an offset of 0.0005.
            LatLng latLngOffset = new LatLng(((rand.nextInt(19) - 9) * 1.0 / 10000), ((rand.nextInt(19) - 9) * 1.0 / 10000));
            LatLng envObjLocation = new LatLng(latLngOffset.latitude + location.latitude, latLngOffset.longitude + location.longitude);
            envObj.setLocation(new LatLngRT(envObjLocation.latitude, envObjLocation.longitude));
            envObjectSpawn.addEnvObject(envObj);
        }

        // Uploading also adds the GeoFire location, so the next query around this point finds the
        // spawn.
        uploadEnvObjSpawn(envObjectSpawn, activity);
    }

    public static void updateEnvObjInEnvObjSpawn(final EnvObject changedEnvObj, final MapsActivity activity) {
        if (changedEnvObj != null && changedEnvObj.getEnvObjSpawnUid() != null) {
            // Reads the stored spawn once so the change is applied to its current stored copy, not
            // to the activity's cache.
            Constant.envObjSpawnRef.child(changedEnvObj.getEnvObjSpawnUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    EnvObjectSpawn envObjectSpawn = dataSnapshot.getValue(EnvObjectSpawn.class);
                    // A missing record or list leaves nothing to update, but the spawn is still
                    // passed on, and updateEnvObjSpawnCleared ignores a null spawn.
                    if (envObjectSpawn != null && envObjectSpawn.getEnvObjectList() != null) {
                        // Uids are matched ignoring case, and only the first match takes the new
                        // state.
                        for (EnvObject enObj : envObjectSpawn.getEnvObjectList()) {
                            //Test if it is the correct Env Obj
                            if (changedEnvObj.getUid().equalsIgnoreCase(enObj.getUid())) {
                                //Setting state of env obj
                                enObj.setState(changedEnvObj.getState());
                                break;
                            }
                        }
                    }
                    //Continue on and push to Firebase
                    updateEnvObjSpawnCleared(envObjectSpawn, activity);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    private void updateEnvObjMarker(EnvObject changedEnvObj, MapsActivity activity) {
        // Only the state on the marker's tag changes here; the icon is not touched.
        if (activity.getDottedCircleMarkerMap() != null && activity.getDottedCircleMarkerMap().containsKey(changedEnvObj.getUid())) {
            activity.getApplicationContext();
            Marker envObjMarker = activity.getDottedCircleMarkerMap().get(changedEnvObj.getUid());
            EnvObject envObj = (EnvObject) envObjMarker.getTag();
            if (envObj != null) {
                envObj.setState(changedEnvObj.getState());
            }
        }
    }

    public static void updateEnvObjSpawnCleared(EnvObjectSpawn envObjectSpawn, MapsActivity activity) {
        if (envObjectSpawn != null) {
            //Cleared only if the list is not empty and no env obj is still full
            boolean isCleared = false;
            // Example: states PICKED then CHOPPED leave isCleared true, and PICKED then FULL break
            // with false; an empty list never enters the loop and stays false.
            for (EnvObject env : envObjectSpawn.getEnvObjectList()) {
                if (env.getState().equals(EnvObject.State.FULL)) {
                    isCleared = false;
                    break;
                }
                isCleared = true;
            }
            if (isCleared) {
                // Each call that finds the spawn cleared stamps a new clear time, which restarts
                // the one-minute wait.
                envObjectSpawn.setClearTime(new Date().getTime() + activity.getServerTimeOffset());
            }
            envObjectSpawn.setCleared(isCleared);
            // Writes the whole spawn, replacing the stored record.
            Constant.envObjSpawnRef.child(envObjectSpawn.getUid()).setValue(envObjectSpawn);
        }
    }

    private void updateMarkerVisibility(MapsActivity activity) {
        for (Marker marker : activity.getDottedCircleMarkerMap().values()) {
            // Only environment-object markers are touched; other markers in the same map keep
            // their visibility.
            if (marker.getTag() instanceof EnvObject) {
                EnvObject envObj = (EnvObject) marker.getTag();
                // A marker is hidden once its object is chopped or extracted, or when the object
                // lies outside the dotted circle.
                boolean isVisible = !envObj.getState().equals(EnvObject.State.EXTRACTED) && !envObj.getState().equals(EnvObject.State.CHOPPED)
                        && MapUtils.pointWithinCircle(envObj.getLocation(), activity.getDottedCircle().getCircle());
                marker.setVisible(isVisible);
            }
        }
    }

    public void loadSpawnsInVicinity(final LatLng location, final MapsActivity activity) {
        // Markers from earlier loads are rechecked against the current dotted circle before the
        // new query runs.
        updateMarkerVisibility(activity);

        // Both collections belong to this query: the key set tracks spawns currently inside it,
        // and the visible map is passed to each marker load.
        final Set<String> queryEnvObjSpawnKeys = new HashSet<>();
        final Map<String, EnvObject> envObjVisibleMap = new HashMap<>();
        // Stored on the activity, replacing the previous spawn query.
        activity.setEnvObjSpawnGeoQuery(activity.getEnvObjSpawnGeo().queryAtLocation(new GeoLocation(location.latitude, location.longitude), SPAWN_RADIUS_IN_KM));
        activity.getEnvObjSpawnGeoQuery().addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(final String key, GeoLocation location) {
                queryEnvObjSpawnKeys.add(key);
                // A cached spawn is drawn from memory without adding a new listener.
                if (activity.getEnvObjectSpawnMap().containsKey(key)) {
                    EnvObjectSpawn envObjectSpawn = activity.getEnvObjectSpawnMap().get(key);
                    loadMarkersForEnvObjectSpawn(envObjectSpawn, activity, envObjVisibleMap, key);
                } else {
                    // This value listener stays attached, so each later change to the spawn
                    // refreshes the cache and reloads its markers.
                    Constant.envObjSpawnRef.child(key).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                EnvObjectSpawn envObjSpawn = dataSnapshot.getValue(EnvObjectSpawn.class);
                                activity.getEnvObjectSpawnMap().put(key, envObjSpawn);
                                loadMarkersForEnvObjectSpawn(envObjSpawn, activity, envObjVisibleMap, key);
                            } catch (Exception e) {
                                // A bad record is logged here rather than thrown out of the
                                // listener.
                                Log.wtf(envObjSpawnServiceTag, "Exception while loading envObjSpawn " + key, e);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
            }

            @Override
            public void onKeyExited(String key) {
                Log.d(envObjSpawnServiceTag, "in onKeyExited with key " + key);
                // Keys that leave the query are dropped, so the set holds only spawns still in
                // range.
                if (queryEnvObjSpawnKeys.contains(key)) {
                    queryEnvObjSpawnKeys.remove(key);
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                Log.d(envObjSpawnServiceTag, "in onKeyMoved with key " + key);
            }

            @Override
            public void onGeoQueryReady() {
                if (activity.firstTimeLoadingEnvObjSpawnService) {
                    activity.firstTimeLoadingEnvObjSpawnService = false;
                    activity.setNumServicesLoaded(activity.getNumServicesLoaded() + 1);
                }
                // Ready fires after the initial keys have been reported, so an empty set means no
                // spawn within 100 m, and a new one is made at the query point.
                if (queryEnvObjSpawnKeys.size() == 0) {
                    Log.d(envObjSpawnServiceTag, "no spawns found, create a new one!");
                    spawnEnvObjects(location, activity);
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                Log.d(envObjSpawnServiceTag, "error in onGeoQueryError: " + error);
            }
        });
    }


    public void uploadEnvObjSpawn(EnvObjectSpawn envObjSpawn, MapsActivity activity) {
        // The record is written first, then the GeoFire entry under the same uid, which
        // onKeyEntered later uses to read the record.
        try {
            //Upload new env obj spawn to the database
            Constant.envObjSpawnRef.child(envObjSpawn.getUid()).setValue(envObjSpawn);

            //Upload new Geo location as well
            activity.getEnvObjSpawnGeo().setLocation(envObjSpawn.getUid(),
                    new GeoLocation(envObjSpawn.getLocation().getLatitude(), envObjSpawn.getLocation().getLongitude()));
        } catch (Exception e) {
            // Exceptions thrown while starting either write are logged, not passed to the caller.
            Log.e(envObjSpawnServiceTag, e.getMessage());
        }
    }
}
