/*
 * Places groups of monsters on the map near the player and keeps their state in the Firebase
 * Realtime Database, with a GeoFire index for locating them. loadSpawnsInVicinity runs a GeoFire
 * query around a point. Each spawn it finds is taken from the activity's cache, or read and then
 * watched, and loadMarkersForMonsterSpawn revives it if it was cleared long enough ago and draws
 * markers for its monsters. If the query finds no spawn, spawnMonsters builds one from weighted
 * templates and uploads it. The markers live in the activity's dotted-circle marker map, keyed by
 * monster uid, and their visibility follows each monster's killed flag and the dotted circle.
 * Kills are written back through the static update methods, which also recompute the spawn's
 * cleared state.
 */
package com.soltalio.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.LatLngRT;
import com.soltalio.models.Monster;
import com.soltalio.models.MonsterSpawn;
import com.soltalio.models.MonsterType;
import com.soltalio.utils.MapUtils;
import com.soltalio.utils.RandomCollection;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MonsterSpawnService {

    /**
     * GeoFire radius in kilometres, so spawns are looked up within 100 metres of the query point.
     */
    public static final double SPAWN_RADIUS_IN_KM = .1d;
    /**
     * 60,000 ms: a cleared spawn is revived once more than one minute has passed since its clear
     * time.
     */
    public static final int SPAWN_REFRESH_TIME_IN_MS = 1 * 60 * 1000;
    static final String TAG = MonsterSpawnService.class.getSimpleName();

    RandomCollection<Monster> monsterRandomCollection;

    /**
     * Template monsters, shared by the weighted picker and by the stat table used to reset stats
     * when markers are drawn.
     */
    final Monster deerMonster = new Monster(null, MonsterType.DEER, "deer", 0, 1, 1, 30, 50, 20);
    final Monster wolfMonster = new Monster(null, MonsterType.WOLF, "wolf", 0, 2, 2, 40, 75, 25);
    final Monster bearMonster = new Monster(null, MonsterType.BEAR, "bear", 0, 3, 2, 50, 100, 30);
    final Monster koboldMonster = new Monster(null, MonsterType.KOBOLD, "kobold", 2, 3, 10, 70, 150, 30);
    final Monster naiadMonster = new Monster(null, MonsterType.NAIAD, "naiad", 0, 5, 5, 100, 200, 40);
    final Monster hengeyokaiMonster = new Monster(null, MonsterType.HENGEYAKOI, "hengeyokai", 0, 7, 7, 200, 300, 50);
    final Monster skeletonMonster = new Monster(null, MonsterType.SKELETON, "skeleton", 0, 2, 3, 50, 100, 25);
    final Monster firelionMonster = new Monster(null, MonsterType.FIRELYON, "firelion", 0, 15, 10, 300, 500, 70);
    final Monster dragonMonster = new Monster(null, MonsterType.DRAGON, "dragon_1", 0, 20, 20, 500, 2000, 100);
    final Monster minotaurMonster = new Monster(null, MonsterType.MINOTAUR, "minotaur", 0, 10, 15, 400, 1000, 80);
    /**
     * Lookup from monster type to template; every type in the picker is registered here in the
     * constructor.
     */
    private Map<MonsterType,Monster> monsterMap = new HashMap<>();

    public MonsterSpawnService(){

        monsterMap.put(MonsterType.DEER,deerMonster);
        monsterMap.put(MonsterType.WOLF,wolfMonster);
        monsterMap.put(MonsterType.BEAR,bearMonster);
        monsterMap.put(MonsterType.KOBOLD,koboldMonster);
        monsterMap.put(MonsterType.NAIAD,naiadMonster);
        monsterMap.put(MonsterType.HENGEYAKOI,hengeyokaiMonster);
        monsterMap.put(MonsterType.SKELETON,skeletonMonster);
        monsterMap.put(MonsterType.FIRELYON,firelionMonster);
        monsterMap.put(MonsterType.DRAGON,dragonMonster);
        monsterMap.put(MonsterType.MINOTAUR,minotaurMonster);


    }


    /**
     * Does nothing for a monster that already has a marker or lies outside the dotted circle, so a
     * monster's marker is built and its stats adjusted only on the first draw.
     */
    private void addMonsterMarkerToMap(final Monster monster, final MapsActivity activity) {
        if (!activity.getDottedCircleMarkerMap().containsKey(monster.getUid()) &&
                MapUtils.pointWithinCircle(monster.getLocation(), activity.getDottedCircle().getCircle())) {
            // get the image for the monster
            Context context = activity.getApplicationContext();
            String imageName = monster.getImageName();
            int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            //add a marker for the monster
            Marker marker = activity.getMap().addMarker(new MarkerOptions()
                    .position(new LatLng(monster.getLocation().getLatitude(), monster.getLocation().getLongitude()))
                    .title(monster.getMonsterType().name)
                    .zIndex(5f)
                    .icon(BitmapDescriptorFactory.fromResource(id))
            );
            marker.setTag(monster);
            activity.getDottedCircleMarkerMap().put(monster.getUid(), marker);

            //add hp bar for the monster
            if(monster.getCurrentHp() > 0) {
                // Maps the remaining HP share onto 0 to 16. For example, 25 of 50 HP gives 0.5 ×
                // 16 = 8, and the image is "progresshp9"; full HP gives "progresshp1"; 1 of 50
                // gives 0, so "progresshp17". The bar is built from the stored values, before the
                // template checks below adjust them.
                int progessValue = (int)(((float)monster.getCurrentHp() / (float)monster.getMaxHp()) * 16f);
                String hpImageName = "progresshp" + String.valueOf((17 - progessValue));
                Bitmap bitmap = BitmapFactory.decodeResource( activity.getResources(), activity.getResources().getIdentifier(hpImageName, "drawable", activity.getPackageName()));
                // The bar is anchored by its bottom-left corner, just below and left of the
                // monster's position.
                Marker progressMarker = activity.getMap().addMarker(new MarkerOptions()
                        .position(new LatLng(monster.getLocation().getLatitude() -0.00003, monster.getLocation().getLongitude() -0.00011))
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .anchor(0 , 1)
                        .zIndex(5f));
                monster.setProgressMarker(progressMarker);
            }

            // Attack, defense and maximum HP are forced back to the template's values; current HP,
            // reward experience and reward coins are reset only when they exceed the template.
            if(monster.getAttackPower()!=monsterMap.get(monster.getMonsterType()).getAttackPower()){
                monster.setAttackPower(monsterMap.get(monster.getMonsterType()).getAttackPower());
            }
            if(monster.getDefense()!=monsterMap.get(monster.getMonsterType()).getDefense()){
                monster.setDefense(monsterMap.get(monster.getMonsterType()).getDefense());
            }
            if(monster.getMaxHp()!=monsterMap.get(monster.getMonsterType()).getMaxHp()){
                monster.setMaxHp(monsterMap.get(monster.getMonsterType()).getMaxHp());
            }
            if(monster.getCurrentHp()>monsterMap.get(monster.getMonsterType()).getCurrentHp()){
                monster.setCurrentHp(monsterMap.get(monster.getMonsterType()).getMaxHp());
            }
            if(monster.getRewardExp()>monsterMap.get(monster.getMonsterType()).getRewardExp()){
                monster.setRewardExp(monsterMap.get(monster.getMonsterType()).getRewardExp());
            }
            if(monster.getRewardCoins()>monsterMap.get(monster.getMonsterType()).getRewardCoins()){
                monster.setRewardCoins(monsterMap.get(monster.getMonsterType()).getRewardCoins());
            }
            // Applied after the template reset, so on every first draw attack and defense come out
            // as template value plus player level.
            monster.setAttackPower(monster.getAttackPower()+activity.getMyPlayer().getLevel());
            monster.setDefense(monster.getDefense()+activity.getMyPlayer().getLevel());
        }
    }

    /**
     * Weights add up to 415; the deer carries 90 of them and the dragon 5.
     */
    private void initializeMonsterRandomCollection() {
        monsterRandomCollection = new RandomCollection<Monster>();
        monsterRandomCollection.add(90.0d, deerMonster);
        monsterRandomCollection.add(80.0d, wolfMonster);
        monsterRandomCollection.add(70.0d, bearMonster);
        monsterRandomCollection.add(60.0d, koboldMonster);
        monsterRandomCollection.add(30.0d, naiadMonster);
        monsterRandomCollection.add(20.0d, hengeyokaiMonster);
        monsterRandomCollection.add(30.0d, skeletonMonster);
        monsterRandomCollection.add(20.0d, firelionMonster);
        monsterRandomCollection.add(5.0d, dragonMonster);
        monsterRandomCollection.add(10.0d, minotaurMonster);
    }

    /**
     * monsterSpawnsLoaded keeps one monster per spawn key, the last monster in the list that is
     * not killed.
     */
    private void loadMarkersForMonsterSpawn(final MonsterSpawn monsterSpawn, final MapsActivity activity, Map<String, Monster> monsterSpawnsLoaded, String monsterSpawnKey) {
        //check first if the monster spawn has been cleared, and if so, then regenerate it
        if (monsterSpawn.isCleared()) {
            // Local clock plus the activity's server offset, so clear times follow server time.
            long timeNow = new Date().getTime() + activity.getServerTimeOffset();
            // IF THE LIST HAS JUST CLEARED, UPDATE THE FIREBASE RECORD WITH THE CLEAR TIME
            if (monsterSpawn.getClearTime() == 0) {
                monsterSpawn.setClearTime(timeNow);
                Constant.monsterSpawnRef.child(monsterSpawn.getUid()).setValue(monsterSpawn);
            }
            // For example, a spawn cleared at time T is revived on the first load after T + 60,000
            // ms. All monsters come back at full HP, and the cache and the database are updated.
            if (monsterSpawn.getClearTime() + MonsterSpawnService.SPAWN_REFRESH_TIME_IN_MS < timeNow) {
                monsterSpawn.setCleared(false);
                monsterSpawn.setClearTime(0);
                for (Monster monster : monsterSpawn.getMonsterList()) {
                    monster.setKilled(false);
                    monster.setTimeLastKilled(0);
                    monster.setCurrentHp(monster.getMaxHp());
                    updateMonsterInMonsterSpawnMap(monster, activity);
                }
                updateMonsterSpawnCleared(monsterSpawn, activity);
            }
        }
        for (Monster monster : monsterSpawn.getMonsterList()) {
            if (!monster.isKilled()) {
                monsterSpawnsLoaded.put(monsterSpawnKey, monster);
            } else {
                updateMonsterInMonsterSpawnMap(monster, activity);
            }
            addMonsterMarkerToMap(monster, activity);
        }
        // Runs after every marker is added, so a killed monster's new marker is hidden straight
        // away.
        updateMarkerVisibility(activity);

    }


    /**
     * Builds the random picker lazily on first use.
     */
    private void spawnMonsters(final LatLng center, final MapsActivity activity) {
        if (monsterRandomCollection == null) {
            initializeMonsterRandomCollection();
        }
        final MonsterSpawn monsterSpawn = new MonsterSpawn();
        monsterSpawn.setUid(Constant.monsterSpawnRef.push().getKey());
        monsterSpawn.setLocation(new LatLngRT(center.latitude, center.longitude));
        // Math.random() × 3 truncates to 0, 1 or 2, so each spawn gets 2 to 4 monsters.
        int numMonsters = (int) (Math.random() * 3) + 2;
        for (int i = 0; i < numMonsters; i++) {
            final Monster monster = new Monster(monsterRandomCollection.next());
            monster.setMonsterSpawnUid(monsterSpawn.getUid());
            // Monster uids are the spawn key followed by the loop index, which makes them unique
            // within the spawn.
            monster.setUid(monsterSpawn.getUid() + i);
            Random rand = new Random();
            // nextInt(19) − 9 gives −9 to 9, so each monster is offset by at most 0.0009 degrees
            // in latitude and in longitude.
            double mapDeltaLat = (rand.nextInt(19) - 9) * 1.0 / 10000;
            double mapDeltaLng = (rand.nextInt(19) - 9) * 1.0 / 10000;
            LatLng newLocation = new LatLng(mapDeltaLat + center.latitude, mapDeltaLng + center.longitude);
            monster.setLocation(new LatLngRT(newLocation.latitude, newLocation.longitude));
            monsterSpawn.addMonster(monster);
        }
        uploadMonsterSpawn(monsterSpawn, activity);
    }

    /**
     * Marker entries are never removed from the map here; a killed monster's marker is only
     * hidden, while its HP bar marker is removed from the map view.
     */
    private void updateMarkerVisibility(MapsActivity activity) {
        for (Marker marker : activity.getDottedCircleMarkerMap().values()) {
            if (marker.getTag() instanceof Monster) {
                Monster monster = (Monster) marker.getTag();
                marker.setVisible(!monster.isKilled() && MapUtils.pointWithinCircle(monster.getLocation(), activity.getDottedCircle().getCircle()));
                if(monster.getProgressMarker()!=null) {
                    monster.getProgressMarker().setVisible(!monster.isKilled() && MapUtils.pointWithinCircle(monster.getLocation(), activity.getDottedCircle().getCircle()));
                }
                if(monster.isKilled()&&monster.getProgressMarker()!=null){
                    monster.getProgressMarker().remove();
                }
            }
        }
    }

    /**
     * Reads the stored spawn once, copies the killed flag and HP of the monster with the same uid,
     * and writes the spawn back through updateMonsterSpawnCleared. The write happens even when no
     * uid matches.
     */
    public static void updateMonsterInMonsterSpawn(final Monster changedMonster, final MapsActivity activity) {
        if (changedMonster != null && changedMonster.getMonsterSpawnUid() != null) {
            DatabaseReference ref = Constant.monsterSpawnRef.child(changedMonster.getMonsterSpawnUid());
            ValueEventListener changeValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    MonsterSpawn monsterSpawn = snapshot.getValue(MonsterSpawn.class);
                    if (monsterSpawn != null && monsterSpawn.getMonsterList() != null) {
                        //Update the one change in the list
                        for (Monster monster : monsterSpawn.getMonsterList()) {
                            if (changedMonster.getUid().equalsIgnoreCase(monster.getUid())) {
                                monster.setKilled(changedMonster.isKilled());
                                monster.setCurrentHp(changedMonster.getCurrentHp());
                                break;
                            }
                        }
                    }
                    updateMonsterSpawnCleared(monsterSpawn, activity);
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {
                }
            };
            ref.addListenerForSingleValueEvent(changeValueEventListener);
        }
    }

    /**
     * Changes only the activity's cached copy; nothing is written to the database here.
     */
    private void updateMonsterInMonsterSpawnMap(final Monster changedMonster, final MapsActivity activity) {
        if (activity.getMonsterSpawnMap() != null && activity.getMonsterSpawnMap().containsKey(changedMonster.getMonsterSpawnUid())) {
            try {
                MonsterSpawn monsterSpawn = activity.getMonsterSpawnMap().get(changedMonster.getMonsterSpawnUid());
                //Update the one change in the list
                for (Monster monster : monsterSpawn.getMonsterList()) {
                    if (monster.getUid().equalsIgnoreCase(changedMonster.getUid())) {
                        monster.setKilled(changedMonster.isKilled());
                        monster.setCurrentHp(changedMonster.getCurrentHp());
                        break;
                    }
                }
            } catch (Exception e) {
                Log.wtf(TAG, "Exception while trying to updateMonsterMarker " + changedMonster.getUid(), e);
            }
        }
    }

    /**
     * Writes the whole spawn back each time it is called.
     */
    public static void updateMonsterSpawnCleared(final MonsterSpawn monsterSpawnChanged, MapsActivity activity) {
        if (monsterSpawnChanged != null) {
            // Stays false for an empty list, so a spawn with no monsters is never marked cleared.
            boolean allCleared = false;
            for (Monster monster : monsterSpawnChanged.getMonsterList()) {
                if (monster.isKilled()) {
                    allCleared = true;
                } else {
                    allCleared = false;
                    break;
                }
            }
            if (allCleared) {
                // The clear time is restamped on every call where all monsters are killed.
                monsterSpawnChanged.setClearTime(new Date().getTime() + activity.getServerTimeOffset());
            }
            monsterSpawnChanged.setCleared(allCleared);
            Constant.monsterSpawnRef.child(monsterSpawnChanged.getUid()).setValue(monsterSpawnChanged);
        }
    }

    /**
     * Each call installs a new GeoFire query on the activity. The sets created here are shared
     * only by that query's callbacks.
     */
    public void loadSpawnsInVicinity(final LatLng center, final MapsActivity activity) {
        updateMarkerVisibility(activity);
        final Set<String> spawnsLoaded = new HashSet<>();
        final Map<String, Monster> monsterSpawnsLoaded = new HashMap<>();
        activity.setMonsterSpawnGeoQuery(activity.getMonsterSpawnGeo().queryAtLocation(new GeoLocation(center.latitude, center.longitude), MonsterSpawnService.SPAWN_RADIUS_IN_KM));
        activity.getMonsterSpawnGeoQuery().addGeoQueryEventListener(new GeoQueryEventListener() {

            @Override
            public void onKeyEntered(final String key, GeoLocation location) {
                // Tracks the keys currently inside the radius, which is how onGeoQueryReady
                // decides whether a new spawn is needed.
                spawnsLoaded.add(key);
                // Cached spawns are drawn straight away; others are read from the database and
                // cached first.
                if (activity.getMonsterSpawnMap().containsKey(key)) {
                    MonsterSpawn monsterSpawn = activity.getMonsterSpawnMap().get(key);
                    loadMarkersForMonsterSpawn(monsterSpawn, activity, monsterSpawnsLoaded, key);
                } else {
                    ValueEventListener monsterSpawnListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            try {
                                MonsterSpawn monsterSpawn = snapshot.getValue(MonsterSpawn.class);
                                if (monsterSpawn != null) {
                                    boolean updatedMonsterSpawn = false;
                                    for (Monster monster : monsterSpawn.getMonsterList()) {
                                        // A monster stored with HP at or below zero but not
                                        // flagged killed is marked killed, and the spawn is
                                        // written back once if any monster changed.
                                        if (monster!=null && monster.getCurrentHp() <= 0 && !monster.isKilled()) {
                                            Log.d(TAG, "fixing monster in monsterSpawnUid " + monsterSpawn.getUid());
                                            monster.setKilled(true);
                                            updatedMonsterSpawn = true;
                                        }
                                    }
                                    if (updatedMonsterSpawn) {
                                        Constant.monsterSpawnRef.child(key).setValue(monsterSpawn);
                                    }
                                    activity.getMonsterSpawnMap().put(key, monsterSpawn);
                                    loadMarkersForMonsterSpawn(monsterSpawn, activity, monsterSpawnsLoaded, key);
                                }
                            } catch (Exception e) {
                                Log.wtf(TAG, "Exception while loading monsterSpawn " + key, e);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {
                        }
                    };
                    // A persistent listener, so every later change to the spawn repeats the
                    // repair, caching and marker loading.
                    Constant.monsterSpawnRef.child(key).addValueEventListener(monsterSpawnListener);
                }
            }

            @Override
            public void onKeyExited(String key) {
                Log.d(TAG, "in onKeyExited with key " + key);
                if (spawnsLoaded.contains(key)) {
                    spawnsLoaded.remove(key);
                }
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                Log.d(TAG, "in onKeyMoved with key " + key);
            }

            @Override
            public void onGeoQueryReady() {
                // Raises the activity's loaded-service count only on the first ready event.
                if (activity.firstTimeLoadingMonsterSpawnService) {
                    activity.firstTimeLoadingMonsterSpawnService = false;
                    activity.setNumServicesLoaded(activity.getNumServicesLoaded() + 1);
                }
                // If no spawn lies within the radius, one is created at the query centre.
                // Uploading it gives it a GeoFire location, so the running query can report it as
                // entered.
                if (spawnsLoaded.size() == 0) {
                    Log.d(TAG, "no spawns found, create a new one!");
                    spawnMonsters(center, activity);
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                Log.d(TAG, "error in onGeoQueryError: " + error);
            }
        });
    }

    /**
     * The record is written before its GeoFire location is set; any exception is logged with its
     * message only.
     */
    public void uploadMonsterSpawn(MonsterSpawn monsterSpawn, MapsActivity activity) {
        try {
            Constant.monsterSpawnRef.child(monsterSpawn.getUid()).setValue(monsterSpawn);
            activity.getMonsterSpawnGeo().setLocation(monsterSpawn.getUid(),
                    new GeoLocation(monsterSpawn.getLocation().getLatitude(),
                            monsterSpawn.getLocation().getLongitude()));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

}
