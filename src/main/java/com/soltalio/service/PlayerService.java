/*
 * Shows other players near a point as map markers with equipment markers layered on top, and
 * writes the local player's fields to the realtime database. A GeoFire query around the given
 * point reports each player uid that comes into range. Each new uid gets one Handler per marker
 * kind. Its Player is then taken from the activity's cache or subscribed from the database, and
 * loadMarkersForPlayer places or moves the character marker and its helmet, shield, armor and
 * weapon markers. Equipment markers are created later by a child listener on the player's equip
 * node, which shares the activity's per-player marker map with loadMarkersForPlayer. The remaining
 * methods write one or a few child values under a player's node, and healPlayer runs a timed heal
 * loop on a Handler.
 */
package com.soltalio.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.firebase.client.ServerValue;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.activities.MapsActivity;
import com.soltalio.components.MarkerAnimation;
import com.soltalio.models.Inventory;
import com.soltalio.models.Inventory.InventoryType;
import com.soltalio.models.Player;
import com.soltalio.utils.LatLngInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The five handler maps are instance state, so a uid keeps its handlers only across calls made on
 * the same PlayerService instance.
 */
public class PlayerService {
    static final String TAG = PlayerService.class.getSimpleName();
    /**
     * GeoFire takes the query radius in kilometres, so 0.5 covers 500 m around the centre. The
     * field is public, static and not final, so a change made elsewhere applies to the next query
     * built here.
     */
    public static double PLAYER_GEO_QUERY_RADIUS = 0.5;
    /**
     * Used only to turn an equipped item name into the drawable name for its marker icon.
     */
    private ItemService itemService = new ItemService();

    /**
     * Keyed by player uid and holding the Handler given to that uid's character-marker animation.
     * Entries are added in onKeyEntered and are not removed in this class, so a uid that leaves
     * and re-enters range reuses its handler.
     */
    private Map<String, Handler> playerHandlerMap = new HashMap<>();
    /**
     * Same scheme as playerHandlerMap, with one map per equipment slot, so each slot marker
     * animates through its own Handler.
     */
    private Map<String, Handler> armorHandlerMap = new HashMap<>();
    private Map<String, Handler> weaponHandlerMap = new HashMap<>();
    private Map<String, Handler> shieldHandlerMap = new HashMap<>();
    private Map<String, Handler> helmetHandlerMap = new HashMap<>();

    public void loadPlayersInVicinity(LatLng latLng, MapsActivity mapsActivity) {

        // The new query is stored on the activity first and then read back, so the listener below
        // is attached to exactly the query the activity now holds.
        mapsActivity.setPlayerGeoQuery(mapsActivity.getPlayerGeo().queryAtLocation(new GeoLocation(latLng.latitude, latLng.longitude), PLAYER_GEO_QUERY_RADIUS));

        mapsActivity.getPlayerGeoQuery().addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String uid, GeoLocation location) {
                //initialize handlers if null
                if (playerHandlerMap.get(uid) == null) {
                    // The no-argument Handler binds to the Looper of the thread running this
                    // callback, so animations posted through it later run on that thread.
                    Handler handler = new Handler();
                    playerHandlerMap.put(uid, handler);
                }

                if (armorHandlerMap.get(uid) == null) {
                    Handler handler = new Handler();
                    armorHandlerMap.put(uid, handler);
                }

                if (weaponHandlerMap.get(uid) == null) {
                    Handler handler = new Handler();
                    weaponHandlerMap.put(uid, handler);
                }

                if (shieldHandlerMap.get(uid) == null) {
                    Handler handler = new Handler();
                    shieldHandlerMap.put(uid, handler);
                }

                if (helmetHandlerMap.get(uid) == null) {
                    Handler handler = new Handler();
                    helmetHandlerMap.put(uid, handler);
                }

                // A uid already in the cache is placed straight from the cached Player without a
                // database read. Because the value listener below stores the player in the cache,
                // only a uid's first entry takes the else branch.
                if (mapsActivity.getPlayerMap().containsKey(uid)) {
                    Player player = mapsActivity.getPlayerMap().get(uid);
                    loadMarkersForPlayer(player, mapsActivity, uid);
                } else {
                    // addValueEventListener stays attached after the first read. Every later
                    // change to this player's node runs onDataChange again, refreshing the cache
                    // and moving the markers, and this is how other players' movement reaches the
                    // map.
                    Constant.PlayerReference.child(uid).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot tempPlayerSnapshot) {
                            try {
                                Player player = tempPlayerSnapshot.getValue(Player.class);
                                // The cache is written even when the snapshot decodes to null. A
                                // later entry for this uid then finds the key, passes null to
                                // loadMarkersForPlayer, and that method returns at its null check.
                                mapsActivity.getPlayerMap().put(uid, player);
                                if (player != null && player.getLocation() != null) {
                                    loadMarkersForPlayer(player, mapsActivity, uid);
                                }
                            } catch (Exception e) {
                                Log.wtf(TAG, "Exception while loading nearby player", e);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onKeyExited(String uid) {
                // Exit and move events only log. Markers are neither hidden nor moved here,
                // because position updates arrive through the player's value listener.
                Log.d(TAG, "in onKeyExited with key " + uid);
            }

            @Override
            public void onKeyMoved(String uid, GeoLocation location) {
                Log.d(TAG, "in onKeyMoved with key " + uid);
            }

            @Override
            public void onGeoQueryReady() {
                // onGeoQueryReady can fire on every query this method creates, and the activity
                // flag lets the loaded-services counter go up only once.
                if (mapsActivity.firstTimeLoadingPlayerService) {
                    mapsActivity.firstTimeLoadingPlayerService = false;
                    mapsActivity.setNumServicesLoaded(mapsActivity.getNumServicesLoaded()+1);
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                Log.d(TAG, "error in onGeoQueryError: " + error);
            }
        });
    }

    /**
     * Runs when a player first enters range and again on each change to that player's node. It
     * needs a non-null player location, and the database path checks that before calling. It
     * attaches the equip listener when the player has no marker group yet, adds the character
     * marker if it is missing, sets visibility against the dotted circle, and then animates or
     * jumps every existing marker to the player's location.
     */
    private void loadMarkersForPlayer(Player player, MapsActivity mapsActivity, final String playerKey) {

        //initialize nullsafety checks for params
        if (player == null || mapsActivity == null || playerKey == null || player.getUid() == null) {
            return;
        }

        //don't add my own player to the map
        if (player.getUid().equalsIgnoreCase(mapsActivity.getMyPlayer().getUid())) {
            return;
        }

        //Get this players location
        final LatLng playerLatLng = new LatLng(player.getLocation().getLatitude(), player.getLocation().getLongitude());
        // Local to this call and captured by the child listener, which records the item name per
        // slot in it.
        final Map<InventoryType, String> equippedItemsForUid = new HashMap<>();

        // Declared final so the anonymous listener can sit in the same scope. On the listener
        // branch all four are null, so the visibility and move steps below touch only the
        // character marker on that call.
        final Marker helmetMarker;
        final Marker shieldMarker;
        final Marker armorMarker;
        final Marker weaponMarker;

        //marker group exists
        if (!MapUtils.isEmpty(mapsActivity.getPlayerInventoryMarkerMap()) && mapsActivity.getPlayerInventoryMarkerMap().get(player.getUid()) != null) {

            armorMarker = mapsActivity.getPlayerInventoryMarkerMap().get(player.getUid()).get(InventoryType.ARMOR);
            weaponMarker = mapsActivity.getPlayerInventoryMarkerMap().get(player.getUid()).get(InventoryType.WEAPON);
            shieldMarker = mapsActivity.getPlayerInventoryMarkerMap().get(player.getUid()).get(InventoryType.SHIELD);
            helmetMarker = mapsActivity.getPlayerInventoryMarkerMap().get(player.getUid()).get(InventoryType.HELMET);

        } else {
            //equip group doesn't exist yet, listen for this player's equipped items
            Constant.playerEquipRef.child(player.getUid()).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot equippedSnapshot, String s) {
                    try {
                        //Find marker linked to this player and item
                        String equippedItemName = equippedSnapshot.getValue(String.class);

                        // valueOf throws IllegalArgumentException for a key that names no
                        // constant. The catch below logs it and skips that child.
                        InventoryType inventoryTypeEnum = InventoryType.valueOf(equippedSnapshot.getKey());
                        equippedItemsForUid.put(inventoryTypeEnum, equippedItemName);
                        // The group lookup relies on the initialization stage below, which runs
                        // synchronously before any database callback and so creates the group
                        // first.
                        Marker equipmentMarker = mapsActivity.getPlayerInventoryMarkerMap().get(player.getUid()).get(inventoryTypeEnum);

                        // playerLatLng is the location captured when the listener was registered,
                        // not the player's current position. Outside the circle, an existing slot
                        // marker is hidden and no new marker is made.
                        if (!com.soltalio.utils.MapUtils.pointWithinCircle(playerLatLng, mapsActivity.getDottedCircle().getCircle())) {
                            if (equipmentMarker != null) {
                                equipmentMarker.setVisible(false);
                            }
                            return;
                        }

                        // Only fills an empty slot. If a marker already exists for the slot,
                        // onChildAdded leaves it unchanged.
                        if (equipmentMarker == null && StringUtils.isNotEmpty(equippedItemName)) {
                            Map<String, ArrayList<Inventory>> inventoryItemMap = mapsActivity.getInventoryItemMap();
                            String imageName = itemService.getImageNameForItemName(inventoryItemMap, equippedItemName);

                            if (imageName != null) {
                                createEquipmentMarker(player, mapsActivity, playerLatLng, imageName, inventoryTypeEnum);
                            } else {
                                Log.wtf(TAG, "could not retrieve imageName for equippedItemName " + equippedItemName);
                            }
                        }
                    } catch (Exception e) {
                        Log.wtf(TAG, "Exception when trying to load equipmentMarker " + e.getStackTrace());
                    }
                }

                // Unlike onChildAdded, any non-empty item name rebuilds the marker, because
                // createEquipmentMarker removes the old one first. An empty or null name removes
                // the slot's marker.
                @Override
                public void onChildChanged(DataSnapshot equippedSnapshot, String s) {
                    Log.d(TAG, "PlayersEquip changed");

                    String equippedItemName = equippedSnapshot.getValue(String.class);
                    InventoryType inventoryTypeEnum = InventoryType.valueOf(equippedSnapshot.getKey());
                    equippedItemsForUid.put(inventoryTypeEnum, equippedItemName);

                    //Find marker linked to this player and item
                    try {
                        Marker equipmentMarker = mapsActivity.getPlayerInventoryMarkerMap().get(player.getUid()).get(inventoryTypeEnum);
                        if (!com.soltalio.utils.MapUtils.pointWithinCircle(playerLatLng, mapsActivity.getDottedCircle().getCircle())) {
                            if (equipmentMarker != null) {
                                equipmentMarker.setVisible(false);
                            }
                            return;
                        }
                        if (StringUtils.isNotEmpty(equippedItemName)) {
                            Map<String, ArrayList<Inventory>> inventoryItemMap = mapsActivity.getInventoryItemMap();
                            String imageName = itemService.getImageNameForItemName(inventoryItemMap, equippedItemName);

                            if (imageName != null) {
                                createEquipmentMarker(player, mapsActivity, playerLatLng, imageName, inventoryTypeEnum);
                            } else {
                                Log.wtf(TAG, "could not retrieve imageName for equippedItemName " + equippedItemName);
                            }
                        } else { //just delete marker
                            Log.d(TAG, "unequipped item");
                            if (equipmentMarker != null) {
                                equipmentMarker.remove();
                                // Storing null keeps the slot key but clears its marker, so a
                                // later equip finds no marker and creates a fresh one.
                                mapsActivity.getPlayerInventoryMarkerMap().get(player.getUid()).put(inventoryTypeEnum, null);
                            }
                        }
                    } catch (Exception e) {
                        Log.wtf(TAG, "Exception when trying to load equipmentMarker " + e.getStackTrace());
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot equippedSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // Any markers for this player are created asynchronously by the listener, so there is
            // nothing to move yet on this call.
            shieldMarker = null;
            weaponMarker = null;
            armorMarker = null;
            helmetMarker = null;
        }

        //--------------------------------------------------------------------------------------------
        //Player loading stage
        //--------------------------------------------------------------------------------------------

        //initialize the equipment marker map for this player if not yet
        if (mapsActivity.getPlayerInventoryMarkerMap().get(player.getUid()) == null) {
            // Created empty; the equip listener fills slots as item markers are made. Every slot
            // in equippedItemsForUid starts as null.
            HashMap<InventoryType, Marker> inventoryMap = new HashMap<>();

            equippedItemsForUid.put(InventoryType.WEAPON, null);
            equippedItemsForUid.put(InventoryType.ARMOR, null);
            equippedItemsForUid.put(InventoryType.SHIELD, null);
            equippedItemsForUid.put(InventoryType.HELMET, null);

            mapsActivity.getPlayerInventoryMarkerMap().put(player.getUid(), inventoryMap);
        }

        //load the player markers
        Marker playerMarker = mapsActivity.getPlayerMarkerMap().get(player.getUid());
        // A marker is added only for a uid that has no entry. zIndex 10 keeps it beneath equipment
        // markers at 11. The icon is the drawable "character_" plus the appearance value, resized
        // to 90 by 134.
        if (mapsActivity.getPlayerMarkerMap().isEmpty() || !mapsActivity.getPlayerMarkerMap().containsKey(player.getUid())) {
            playerMarker = mapsActivity.getMap().addMarker(new MarkerOptions()
                    .position(playerLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(mapsActivity.resizeMapIcons("character_" + player.getAppearance(), 90, 134))).title(player.getUserName())
                    .zIndex(10));
            // The tag is the Player object from the call that created the marker. Later calls for
            // the same uid do not replace it.
            playerMarker.setTag(player);

            //update necessary fields
            Map<String, Marker> playerMarkerMap = mapsActivity.getPlayerMarkerMap();
            playerMarkerMap.put(player.getUid(), playerMarker);
        }

        //add the player markers to the DOTTED circle
        for (Map.Entry<String, Marker> markerEntry : mapsActivity.getPlayerMarkerMap().entrySet()) {
            // Copies every player marker into the dotted-circle map, not only this player's, and
            // overwrites entries with the same key.
            mapsActivity.getDottedCircleMarkerMap().put(markerEntry.getKey(), markerEntry.getValue());
        }

        //determine whether inside the circle or outisde!
        if (!com.soltalio.utils.MapUtils.pointWithinCircle(playerMarker.getPosition(), mapsActivity.getDottedCircle().getCircle())) {
            playerMarker.setVisible(false);
            if (armorMarker != null) {
                armorMarker.setVisible(false);
            }
            if (weaponMarker != null) {
                weaponMarker.setVisible(false);
            }
            if (shieldMarker != null) {
                shieldMarker.setVisible(false);
            }
            if (helmetMarker != null) {
                helmetMarker.setVisible(false);
            }
        } else {
            playerMarker.setVisible(true);
            if (armorMarker != null) {
                armorMarker.setVisible(true);
            }
            if (weaponMarker != null) {
                weaponMarker.setVisible(true);
            }
            if (shieldMarker != null) {
                shieldMarker.setVisible(true);
            }
            if (helmetMarker != null) {
                helmetMarker.setVisible(true);
            }
        }

        // distanceBetween writes the distance in metres to results[0] and, because the array has
        // length 2, the initial bearing to results[1]. It measures from the marker's pre-move
        // position to the local player's last jump location, which must be non-null.
        float results[] = new float[2];
        Location.distanceBetween(playerMarker.getPosition().latitude, playerMarker.getPosition().longitude, mapsActivity.getMyPlayer().getLastJumpLocation().getLatitude(),
                mapsActivity.getMyPlayer().getLastJumpLocation().getLongitude(), results);

        Log.d(TAG, "Distance: " + results[0]);

        final LatLng newLatLng = new LatLng(player.getLocation().getLatitude(), player.getLocation().getLongitude());

        //If marker is far away from my location, jump the marker to the location
        if (results[0] < 300) {
            //MARKER ANIMATION
            Handler handler = playerHandlerMap.get(playerKey);
            // Each marker kind has its own handler per uid, so the five animations for one player
            // are posted independently. The handlers exist because onKeyEntered created them for
            // this uid before any call here.
            MarkerAnimation.animateOtherPlayerMarkerToGB(playerMarker, handler, newLatLng, mapsActivity.getLatLngInterpolator());

            if (armorMarker != null) {
                Handler armorHandler = armorHandlerMap.get(playerKey);
                MarkerAnimation.animateArmorMarkerToGB(armorMarker, armorHandler, newLatLng, mapsActivity.getLatLngInterpolator());
            }

            if (weaponMarker != null) {
                Handler weaponHandler = weaponHandlerMap.get(playerKey);
                MarkerAnimation.animateWeaponMarkerToGB(weaponMarker, weaponHandler, newLatLng, mapsActivity.getLatLngInterpolator());
            }

            if (shieldMarker != null) {
                Handler shieldHandler = shieldHandlerMap.get(playerKey);
                MarkerAnimation.animateShieldMarkerToGB(shieldMarker, shieldHandler, newLatLng, mapsActivity.getLatLngInterpolator());
            }

            if (helmetMarker != null) {
                Handler helmetHandler = helmetHandlerMap.get(playerKey);
                MarkerAnimation.animateHelmetMarkerToGB(helmetMarker, helmetHandler, newLatLng, mapsActivity.getLatLngInterpolator());
            }
        } else {
            playerMarker.setPosition(newLatLng);

            if (armorMarker != null) {
                armorMarker.setPosition(newLatLng);
            }

            if (weaponMarker != null) {
                weaponMarker.setPosition(newLatLng);
            }

            if (shieldMarker != null) {
                shieldMarker.setPosition(newLatLng);
            }

            if (helmetMarker != null) {
                helmetMarker.setPosition(newLatLng);
            }
        }
    }

    /**
     * Replaces whatever marker occupies the slot with a new one at playerLatLng. zIndex 11 draws
     * it above the character marker, and its title is the slot name. The player's group must
     * exist, because the final put dereferences it without a guard even though the first lookup is
     * wrapped in a try.
     */
    private void createEquipmentMarker(Player player, MapsActivity mapsActivity, LatLng playerLatLng, String imageName, InventoryType inventoryTypeEnum) {
        Marker equipmentMarker = null;
        try {
            equipmentMarker = mapsActivity.getPlayerInventoryMarkerMap().get(player.getUid()).get(inventoryTypeEnum);
        } catch (Exception e) {
            Log.wtf(TAG, "cannot get equipmentMarker from mapsActivity");
        }

        if (equipmentMarker != null) {
            equipmentMarker.remove();
        }

        // load this equipment as marker
        Marker createdMarker = mapsActivity.getMap().addMarker(new MarkerOptions()
                .position(playerLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(mapsActivity.resizeMapIcons(imageName, 90, 134)))
                .title(inventoryTypeEnum.name())
                .zIndex(11)
                .draggable(false)
        );

        // Tagged with the owning Player, like the character marker.
        createdMarker.setTag(player);
        mapsActivity.getPlayerInventoryMarkerMap().get(player.getUid()).put(inventoryTypeEnum, createdMarker);
    }

    public void loginPlayer(final Player player) {
        // The two writes are separate and not atomic. ServerValue.TIMESTAMP is a placeholder the
        // server replaces with its own clock time.
        Constant.PlayerReference.child(player.getUid()).child("loggedIn").setValue(true);
        Constant.PlayerReference.child(player.getUid()).child("lastLoggedInDate").setValue(ServerValue.TIMESTAMP);

        // The local flag is set at once, without waiting for the database write.
        player.setLoggedIn(true);

        // The listener stays attached, so the player's date follows every later change to the
        // node, including the server-resolved timestamp. The cast yields null when the node is
        // absent.
        Constant.PlayerReference.child(player.getUid()).child("lastLoggedInDate").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Long lastLoginDate = (Long) snapshot.getValue();
                player.setLastLoggedInDate(lastLoginDate);
            }

            @Override
            public void onCancelled(DatabaseError cancel) {

            }
        });
    }

    public void logoutPlayer(Player player) {
        // Only the flag changes on logout; no timestamp is written.
        player.setLoggedIn(false);
        Constant.PlayerReference.child(player.getUid()).child("loggedIn").setValue(false);
    }

    public void updateBlockedPlayers(Player player) {
        // Each update method copies one field of the in-memory Player to one child key. Callers
        // must change the Player first. None of the writes attaches a completion listener.
        Constant.PlayerReference.child(player.getUid()).child("blockedPlayers").setValue(player.getBlockedPlayers());
    }

    public void updatePlayerAttackedFlagsCounts(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("attackedFlags").setValue(player.getAttackedFlags());
    }

    public void updatePlayerBerries(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("berries").setValue(player.getBerries());
    }

    public void updatePlayerBuiltFlagCountAlltime(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("builtFlagsAllTime").setValue(player.getBuiltFlagsAllTime());
    }

    public void updatePlayerBuiltFlagCountMonthly(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("builtFlagsMonthly").setValue(player.getBuiltFlagsMonthly());
    }

    public void updatePlayerBuiltFlagCountWeekly(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("builtFlagsWeekly").setValue(player.getBuiltFlagsWeekly());
    }

    public void updatePlayerBuiltFlagCountYearly(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("builtFlagsYearly").setValue(player.getBuiltFlagsYearly());
    }

    public void updatePlayerCoins(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("coins").setValue(player.getCoins());
    }

    public void updatePlayerDestroyedFlags(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("destroyedFlags").setValue(player.getDestroyedFlags());
    }

    public void updatePlayerDestroyedTowers(Player player) {
        // The child key is destroyedTowers and the getter is getDestroyedTower.
        Constant.PlayerReference.child(player.getUid()).child("destroyedTowers").setValue(player.getDestroyedTower());
    }

    public void updatePlayerExp(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("exp").setValue(player.getExp());
    }

    public void updatePlayerFlagCount(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("numFlags").setValue(player.getNumFlags());
    }

    public void updatePlayerGainExp(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("playerGainExp").setValue(player.getPlayerGainExp());
    }

    public void updatePlayerHp(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("currentHP").setValue(player.getCurrentHP());
    }

    public void updatePlayerKilledTime(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("killedTime").setValue(player.getKilledTime());
    }

    public void updatePlayerLeather(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("leather").setValue(player.getLeather());
    }

    public void updatePlayerLoc(Player player) {
        // The location and last jump location are two independent writes, so a reader can briefly
        // see one updated without the other.
        Constant.PlayerReference.child(player.getUid()).child("location").setValue(player.getLocation());
        Constant.PlayerReference.child(player.getUid()).child("lastJumpLocation").setValue(player.getLastJumpLocation());
    }

    public void updatePlayerMana(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("mana").setValue(player.getMana());
    }

    public void updatePlayerSpentCoins(Player player) {
        // The method name says coins, but the value is getSpentGold written under spentGold.
        Constant.PlayerReference.child(player.getUid()).child("spentGold").setValue(player.getSpentGold());
    }

    public void updatePlayerStone(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("stone").setValue(player.getStone());
    }

    public void updatePlayerTowerCount(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("numTowers").setValue(player.getNumTowers());
    }

    public void updatePlayerWood(Player player) {
        Constant.PlayerReference.child(player.getUid()).child("wood").setValue(player.getWood());
    }

    public void levelUpPlayer(Player player) {
        // Three separate writes of values the caller has already updated on the Player.
        Constant.PlayerReference.child(player.getUid()).child("exp").setValue(player.getExp());
        Constant.PlayerReference.child(player.getUid()).child("mana").setValue(player.getMana());
        Constant.PlayerReference.child(player.getUid()).child("level").setValue(player.getLevel());
    }

    public void healPlayer(final MapsActivity mapsActivity) {
        // The heal runs only when no heal is in progress, so repeated taps during a heal fall
        // through to the log in the else branch.
        if (mapsActivity != null && mapsActivity.getMyPlayer() != null && !mapsActivity.isCurrentlyBeingHealed()) {
            final Player player = mapsActivity.getMyPlayer();

            if (player.getBerries() == 0) {
                Toast.makeText(mapsActivity.getApplicationContext(), "Please harvest more berries.", Toast.LENGTH_SHORT).show();
            } else if (player.getCurrentHP() >= 100) {
                Toast.makeText(mapsActivity.getApplicationContext(), "Already at max HP.", Toast.LENGTH_SHORT).show();
            } else {
                // The flag is set before the first tick is posted and cleared only when the loop
                // ends.
                mapsActivity.setCurrentlyBeingHealed(true);

                new LatLngInterpolator.Spherical();

                // One berry is spent and saved before any HP is restored, and it is spent even if
                // the loop ends early.
                player.setBerries(player.getBerries() - 1);
                updatePlayerBerries(player);

                // Created per heal on the calling thread's Looper, so the final clear affects only
                // this heal's callbacks.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    // Runnable fields keep the running HP and remaining ticks across postDelayed
                    // calls. healedHp starts from the HP at the moment of the tap.
                    float healedHp = player.getCurrentHP();
                    int healTicksLeft = 20;

                    @Override
                    public void run() {
                        healedHp = healedHp + 4;

                        // The floating text is placed about 6.7 m north and slightly west of the
                        // local character marker.
                        Marker hp = mapsActivity.getMap().addMarker(new MarkerOptions()
                                .position(new LatLng(mapsActivity.getCharacterMarker().getPosition().latitude + 6e-05, mapsActivity.getCharacterMarker().getPosition().longitude - 8e-05))
                                .icon(BitmapDescriptorFactory.fromBitmap(com.soltalio.utils.MapUtils.drawTextMarker(255, "+4 hp", 65280)))
                                .zIndex(12)
                        );

                        // Animate text marker upwards
                        com.soltalio.utils.MapUtils.animateMarkerUp(hp, mapsActivity, "+4 hp", 65280);

                        //update progress image
                        int hpIndex = 17 - (int) (healedHp / 100 * 16);

                        String imgName = "progresshp" + hpIndex;
                        Bitmap bitmap = BitmapFactory.decodeResource(mapsActivity.getResources(), mapsActivity.getResources().getIdentifier(imgName, "drawable", mapsActivity.getPackageName()));
                        mapsActivity.getHealthPercentageMarker().setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

                        // The cap is applied after the icon is chosen, so the saved HP never
                        // exceeds 100.
                        if (healedHp > 100) {
                            healedHp = 100;
                        }

                        // Each tick is written to the database as soon as it is applied.
                        player.setCurrentHP((int) healedHp);

                        //Save this hp to the db
                        updatePlayerHp(player);

                        // healTicksLeft starts at 20 and the loop continues while it is above 2,
                        // so a heal has at most 19 ticks, which is 76 HP. From 10 HP it stops at
                        // 86. From 90 HP the third tick reaches 102, is capped to 100, and the
                        // loop stops.
                        if (healedHp < 100 && healTicksLeft > 2) {
                            //increase every 2 seconds
                            healTicksLeft--;
                            Log.d("berries", String.valueOf(healTicksLeft));
                            handler.postDelayed(this, 2000);
                        } else {
                            // full hp or out of ticks
                            Log.d(TAG, "Done healing");
                            mapsActivity.setCurrentlyBeingHealed(false);
                            // Removes any remaining callbacks on this heal's handler once the loop
                            // has ended.
                            handler.removeCallbacksAndMessages(null);
                        }

                    }
                });
            }
        } else {
            Log.d(TAG, "already being healed, or null");
        }
    }
}
