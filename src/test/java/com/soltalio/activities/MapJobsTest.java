/*
 * Plays the map screen as a logged-in player would: walking, relocating, meeting another player,
 * spawns and monster fights, death and respawn, gathering, building, healing and levelling,
 * travel, the city tower, overlapping markers, server time, saved state and timers. Tests first
 * seed Firebase with players, spawns and buildings together with their GeoFire entries. They then
 * enter the map through the shared login and act through marker taps, map clicks, menu rows and
 * dialog buttons. Finally they check markers, toasts and stored values. Most tests place their
 * player at a latitude of its own, 0.02 degrees or more away from the others.
 */
package com.soltalio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.soltalio.JobTest;
import com.soltalio.R;
import com.soltalio.fragments.CityTowerHallFragment;
import com.soltalio.fragments.CityTowerRoomFragment;
import com.soltalio.fragments.ViewProfileFragment;
import com.soltalio.models.BuildingModel;
import com.soltalio.models.EnvObjType;
import com.soltalio.models.EnvObject;
import com.soltalio.models.EnvObjectSpawn;
import com.soltalio.models.LatLngRT;
import com.soltalio.models.Monster;
import com.soltalio.models.MonsterSpawn;
import com.soltalio.models.MonsterType;
import com.soltalio.models.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The map jobs, each from the login as a player does it. */
public class MapJobsTest extends JobTest {

    /**
     * All entered players share this longitude, and so do most seeded objects; the tests separate
     * them by latitude.
     */
    private static final double LNG = -74.0;

    /**
     * Runs the main looper's tasks that fall due within ms of looper time. No real time passes.
     */
    private static void elapse(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits on the real clock too: the fight timer and the respawn count real time. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls up to 150 times, each round sleeping 100 ms and advancing the looper 100 ms, so a
        // condition gets about 15 seconds on both clocks. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            elapse(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A player whose stored record (from earlier play) stands at lat,LNG with these fields, on the map. */
    private static MapsActivity enter(String name, double lat, Object... fields) {
        String email = name + "@example.com";
        String uid = signUp(email, "pw1234", name);
        // Both the location and lastJumpLocation are stored at lat before login, so the map starts
        // the player there.
        write("Player/" + uid + "/location", new LatLngRT(lat, LNG));
        write("Player/" + uid + "/lastJumpLocation", new LatLngRT(lat, LNG));
        // fields holds name and value pairs. For example, enter("dan", 41.12, "currentHP", 2)
        // writes 2 to Player/<uid>/currentHP. An odd count throws on fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            write("Player/" + uid + "/" + fields[i], fields[i + 1]);
        }
        MapsActivity maps = logIn(email, "pw1234");
        // 1200 ms is the wait that newPlayerEntersTheWorldInNewYork needs before every counted
        // service is loaded and the splash is gone.
        elapse(1200);
        return maps;
    }

    private static void geo(String root, String key, double lat, double lng) {
        // GeoFire stores the key under root with a geohash and its coordinates in l, which is the
        // entry that map area queries find; the record itself is written separately.
        new GeoFire(FirebaseDatabase.getInstance().getReference(root)).setLocation(key, new GeoLocation(lat, lng));
        idle();
    }

    private static Monster monster(MonsterType type, String image, int attack, int defense, int maxHp, int hp) {
        // The current HP is set separately so it can start below maxHp, as with the bear that has
        // 2 of 30 HP in spawnsAndAMonsterFight.
        Monster monster = new Monster(null, type, image, 0, attack, defense, 50, 100, maxHp);
        monster.setCurrentHp(hp);
        return monster;
    }

    private static EnvObject env(EnvObjType type) {
        // Passes the type's name in two argument places and starts the object in the FULL state.
        return new EnvObject(type.name, null, type, type.name, EnvObject.State.FULL);
    }

    /** The spawns that another player's client left around lat,lng: monsters and resources, each at its offset. */
    private static void spawns(String key, double lat, double lng, Object... placed) {
        // One monster spawn under key + "m" and one resource spawn under key, both centred on
        // lat,lng. placed alternates an object with a double[] offset of {dLat, dLng}.
        MonsterSpawn monsters = new MonsterSpawn();
        monsters.setUid(key + "m");
        monsters.setLocation(new LatLngRT(lat, lng));
        EnvObjectSpawn resources = new EnvObjectSpawn();
        resources.setUid(key);
        resources.setLocation(new LatLngRT(lat, lng));
        for (int i = 0; i < placed.length; i += 2) {
            double[] at = (double[]) placed[i + 1];
            if (placed[i] instanceof Monster) {
                Monster monster = (Monster) placed[i];
                monster.setMonsterSpawnUid(key + "m");
                // Uids use i, the object's index in placed, so they stay unique across both kinds
                // but skip numbers. For example, key "mo" with a bear first gives the uid "mom0".
                monster.setUid(key + "m" + i);
                monster.setLocation(new LatLngRT(lat + at[0], lng + at[1]));
                monsters.addMonster(monster);
            } else {
                EnvObject object = (EnvObject) placed[i];
                object.setEnvObjSpawnUid(key);
                // A tree at i = 0 and a stone at i = 2 get the uids key + "0" and key + "2", while
                // sitting at list positions 0 and 1.
                object.setUid(key + i);
                object.setLocation(new LatLngRT(lat + at[0], lng + at[1]));
                resources.addEnvObject(object);
            }
        }
        // Each spawn record and its GeoFire entry share one key, so a key found by a geo query
        // leads straight to its record.
        write("MonsterSpawn/" + key + "m", monsters);
        geo("monsterSpawn_geo", key + "m", lat, lng);
        write("EnvObjSpawn/" + key, resources);
        geo("envObjSpawn_geo", key, lat, lng);
    }

    /** Spawns whose deer and stone stand 75 m east and west, away from the taps of a test. */
    private static void quiet(String key, double lat, double lng, Object... placed) {
        // copyOf keeps the caller's pairs first, so their list positions are 0, 1 and so on, and
        // tests can read them as envObjectList/0 and /1 or monsterList/0. The deer and stone come
        // after them.
        Object[] all = java.util.Arrays.copyOf(placed, placed.length + 4);
        all[placed.length] = monster(MonsterType.DEER, "deer", 1, 1, 20, 20);
        all[placed.length + 1] = new double[]{0, 0.0009};
        all[placed.length + 2] = env(EnvObjType.STONE_1);
        all[placed.length + 3] = new double[]{0, -0.0009};
        spawns(key, lat, lng, all);
    }

    private static Marker marker(MapsActivity maps, String title) {
        // Only visible markers count, so a hidden marker reads as absent. The first match wins.
        for (Marker marker : maps.getMap().getMarkers()) {
            if (title.equals(marker.getTitle()) && marker.isVisible()) {
                return marker;
            }
        }
        return null;
    }

    private static long markersAt(MapsActivity maps, double lat, double lng) {
        // Counts every marker within 1e-7 degrees of the point, visible or not, which exposes a
        // marker drawn twice at one spot.
        return maps.getMap().getMarkers().stream().filter(marker -> Math.abs(marker.getPosition().latitude - lat) < 1e-7
                && Math.abs(marker.getPosition().longitude - lng) < 1e-7).count();
    }

    private static void tap(MapsActivity maps, Marker marker) {
        // Calls the activity's marker handler directly rather than touching the map view.
        maps.onMarkerClick(marker);
        idle();
    }

    /** Presses a button that the dialog shows. */
    private static void press(int id) {
        View button = ShadowDialog.getLatestDialog().findViewById(id);
        // Visibility is asserted first because performClick would still run the listener of a gone
        // button.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void row(ListView list, int position) {
        // Builds the row's view from the adapter and passes position as both the position and the
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static Object value(String uid, String field) {
        return read("Player/" + uid + "/" + field).getValue();
    }

    private static void assertAt(double lat, double lng, LatLng point) {
        // A tolerance of 1e-5 degrees is roughly a metre.
        assertEquals(lat, point.latitude, 1e-5);
        assertEquals(lng, point.longitude, 1e-5);
    }

    private static void travel(MapsActivity maps, String search) throws InterruptedException {
        // Opens the travel screen from the menu's map button and types search. A non-empty search
        // waits until the list filters down to exactly one row, while an empty search taps row 0
        // at once; relocateToTheDevicePosition uses that row to relocate.
        View travel = fromMenu(maps, R.id.imgBtnMenuMap).getView();
        final ListView list = (ListView) travel.findViewById(R.id.listview_travel);
        ((EditText) travel.findViewById(R.id.frg_travel_edt_cityORtower)).setText(search);
        until(() -> search.isEmpty() || list.getAdapter().getCount() == 1);
        row(list, 0);
    }

    @Test
    public void newPlayerEntersTheWorldInNewYork() {
        String uid = signUp("nia@example.com", "pw1234", "Nia");
        MapsActivity maps = logIn("nia@example.com", "pw1234");
        // The splash stays up right after login and is gone only once the loaded-service count
        // reaches its total.
        assertEquals(View.VISIBLE, maps.splashImage.getVisibility());
        elapse(1200);
        assertEquals(MapsActivity.TOTAL_NUM_SERVICES, maps.getNumServicesLoaded());
        assertEquals(View.GONE, maps.splashImage.getVisibility());

        // A new player with no stored location stands at 40.712784, -74.005941, and that latitude
        // is written back to the Player record.
        assertAt(40.712784, -74.005941, marker(maps, "host").getPosition());
        assertEquals(40.712784, read("Player/" + uid + "/location/latitude").getValue());
        // The health marker sits 0.00003 south and 0.0001 west of the host. A single other marker
        // sits 0.00003 north and 0.00001 west.
        assertAt(40.712784 - 0.00003, -74.005941 - 0.0001, marker(maps, "playerHealth").getPosition());
        assertEquals(1, markersAt(maps, 40.712784 + 0.00003, -74.005941 - 0.00001));
        // the player allows location when the map asks (request code 1): the map is made again
        maps.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0, 0});
        idle();
        // After the permission result remakes the map, that spot still holds one marker and there
        // is still one city marker, so nothing was added twice.
        assertEquals(1, markersAt(maps, 40.712784 + 0.00003, -74.005941 - 0.00001));
        assertEquals(1, maps.getMap().getMarkers().stream().filter(m -> "city".equals(m.getTitle())).count());

        // Equipping group 1, child 0 of the inventory stores tunic as ARMOR and draws a host armor
        // marker on the player.
        inventoryRow(maps, 1, 0);
        press(R.id.equip_unequip_button);
        assertEquals("tunic", read("PlayersEquip/" + uid + "/ARMOR").getValue());
        assertAt(40.712784, -74.005941, marker(maps, "host armor").getPosition());
    }

    /** Taps a row of the inventory screen (menu, shield button); returns the name that the row shows. */
    private static String inventoryRow(MapsActivity maps, int group, int child) {
        // The row's view is built from the adapter only to read its name. The click itself goes
        // through the flat list position of the packed group and child.
        ExpandableListView items = (ExpandableListView) fromMenu(maps, R.id.imgBtnMenuShield).getView().findViewById(R.id.listview_weapons);
        View row = items.getExpandableListAdapter().getChildView(group, child, false, null, items);
        items.performItemClick(null, items.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        idle();
        return ((TextView) row.findViewById(R.id.item_inventory_txt_name)).getText().toString();
    }

    @Test
    public void walkInsideTheCircleOnly() {
        MapsActivity maps = enter("wes", 41.02);
        String uid = maps.getMyPlayer().getUid();
        // 41.0205 is 0.0005 degrees north of the start. After the 2100 ms move, the host marker,
        // the Player record and player_geo all show it.
        maps.onMapClick(new LatLng(41.0205, LNG));
        elapse(2100);
        assertAt(41.0205, LNG, marker(maps, "host").getPosition());
        assertEquals(41.0205, read("Player/" + uid + "/location/latitude").getValue());
        assertEquals(41.0205, read("player_geo/" + uid + "/l/0").getValue());

        // 41.023 lies outside the circle. The move is refused by a toast, and the marker and the
        // record both stay at 41.0205.
        maps.onMapClick(new LatLng(41.023, LNG));
        elapse(2100);
        assertEquals("You cannot go here, build a flag", ShadowToast.getTextOfLatestToast());
        assertAt(41.0205, LNG, marker(maps, "host").getPosition());
        assertEquals(41.0205, read("Player/" + uid + "/location/latitude").getValue());
    }

    @Test
    public void relocateToTheDevicePosition() throws InterruptedException {
        MapsActivity maps = enter("lou", 41.04);
        // With no device fix yet, the relocate row only toasts.
        travel(maps, "");
        assertEquals("Can't relocate - device location not known ", ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.5);
        fix.setLongitude(-73.5);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation feeds the fix to the location manager's listeners, so the next relocate
        // moves the player to 41.5, -73.5 and stores it.
        shadowOf((LocationManager) maps.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        travel(maps, "");
        assertAt(41.5, -73.5, marker(maps, "host").getPosition());
        assertEquals(41.5, read("Player/" + maps.getMyPlayer().getUid() + "/location/latitude").getValue());
    }

    @Test
    public void nearbyPlayerShowsWithMenuAndProfile() {
        // Bo is seeded but never logged in. His Player location, his ARMOR entry and his
        // player_geo entry, 0.0003 north of Pia, are what her map shows.
        String bo = signUp("bo@example.com", "pw1234", "Bo");
        write("Player/" + bo + "/location", new LatLngRT(41.0603, LNG));
        write("PlayersEquip/" + bo + "/ARMOR", "tunic");
        geo("player_geo", bo, 41.0603, LNG);
        quiet("pia", 41.06, LNG);
        MapsActivity maps = enter("pia", 41.06);

        Marker other = marker(maps, "Bo");
        assertAt(41.0603, LNG, other.getPosition());
        assertAt(41.0603, LNG, marker(maps, "ARMOR").getPosition());
        tap(maps, other);
        assertEquals("Bo", ((TextView) dialogView(R.id.player_name)).getText().toString());
        // Another player's dialog hides the heal button. Attack only toasts, and info opens
        // ViewProfileFragment with Bo's Player as the PlayerProfile argument.
        assertEquals(View.GONE, dialogView(R.id.heal_button).getVisibility());
        press(R.id.attack_button);
        assertEquals("Pvp coming soon...", ShadowToast.getTextOfLatestToast());
        tap(maps, other);
        press(R.id.info_button);
        assertEquals(bo, ((Player) shown(maps).getArguments().getParcelable("PlayerProfile")).getUid());
        assertTrue(shown(maps) instanceof ViewProfileFragment);
    }

    /** The number of objects in the spawn that the player's client made at lat. */
    private static long spawnedAt(String root, String list, double lat) {
        // Walks every spawn and picks the one whose stored latitude equals lat as a Double, then
        // counts its list. When none matches, the result is 0.
        for (DataSnapshot spawn : read(root).getChildren()) {
            if (Double.valueOf(lat).equals(read(root + "/" + spawn.getKey() + "/location/latitude").getValue())) {
                return read(root + "/" + spawn.getKey() + "/" + list).getChildrenCount();
            }
        }
        return 0;
    }

    @Test
    public void spawnsAndAMonsterFight() throws InterruptedException {
        MapsActivity first = enter("max", 41.08);
        // Max's surroundings have no seeded spawns, so his own client creates them: 2 to 4
        // monsters and 2 to 4 resources, with markers for both kinds.
        assertTrue(spawnedAt("MonsterSpawn", "monsterList", 41.08) >= 2 && spawnedAt("MonsterSpawn", "monsterList", 41.08) <= 4);
        assertTrue(spawnedAt("EnvObjSpawn", "envObjectList", 41.08) >= 2 && spawnedAt("EnvObjSpawn", "envObjectList", 41.08) <= 4);
        assertTrue(first.getMap().getMarkers().stream().anyMatch(m -> m.getTag() instanceof Monster));
        assertTrue(first.getMap().getMarkers().stream().anyMatch(m -> m.getTag() instanceof EnvObject));

        // A bear 0.00025 north with attack 3, defense 2 and 2 of 30 HP, placed first so that it
        // becomes MonsterSpawn/mom/monsterList/0.
        quiet("mo", 41.10, LNG, monster(MonsterType.BEAR, "bear", 3, 2, 30, 2), new double[]{0.00025, 0});
        MapsActivity maps = enter("mo", 41.10);
        String uid = maps.getMyPlayer().getUid();
        tap(maps, marker(maps, "Bear"));
        press(R.id.attack_button);
        until(() -> Boolean.TRUE.equals(read("MonsterSpawn/mom/monsterList/0/killed").getValue()));
        // The fight cost the player 2 of 100 HP and earned 50 exp, 100 coins and 1 leather. The
        // exp label reads against 1000 at level 0.
        assertEquals(98L, value(uid, "currentHP"));
        assertEquals(50L, value(uid, "exp"));
        assertEquals(100L, value(uid, "coins"));
        assertEquals(1L, value(uid, "leather"));
        assertEquals("50/1000 Exp", maps.text_Exp.getText().toString());
        // the exp and gained-exp boards each keep their own minimum
        assertEquals(50L, read("Leaderboard/CommonLeaderBoard/minimum_playerExp").getValue());
        assertEquals(50L, read("Leaderboard/CommonLeaderBoard/minimum_playerGainedExp").getValue());
        // The killed bear's marker is hidden or removed.
        assertNull(marker(maps, "Bear"));
    }

    @Test
    public void deathThenRespawn() throws InterruptedException {
        // This time the bear has 5 HP and the player starts with only 2, so the player dies.
        // killedTime is stored, HP drops to 0, the respawn overlay shows and the host marker is
        // gone.
        quiet("dan", 41.12, LNG, monster(MonsterType.BEAR, "bear", 3, 2, 30, 5), new double[]{0.00025, 0});
        MapsActivity maps = enter("dan", 41.12, "currentHP", 2);
        String uid = maps.getMyPlayer().getUid();
        tap(maps, marker(maps, "Bear"));
        press(R.id.attack_button);
        until(() -> value(uid, "killedTime") != null);
        assertEquals(0L, value(uid, "currentHP"));
        assertEquals(View.VISIBLE, maps.respawnBack.getVisibility());
        assertNull(marker(maps, "host"));

        // killedTime is written as local-time text in yyyy-MM-dd HH:mm:ss, 11 seconds in the past.
        // The respawn countdown then finishes within the wait of until, restoring 100 HP and the
        // host marker.
        String killed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 11000));
        MapsActivity back = enter("dee", 41.14, "currentHP", 0, "killedTime", killed);
        until(() -> back.respawnBack.getVisibility() == View.GONE);
        assertTrue(back.respawnText.getText().toString().startsWith("You have died and will re-spawn in"));
        assertEquals(100L, value(back.getMyPlayer().getUid(), "currentHP"));
        assertNotNull(marker(back, "host"));
    }

    @Test
    public void collectBerriesWoodAndStone() {
        // A tree 0.0003 north and a stone2 0.0003 south, at envObjectList positions 0 and 1.
        quiet("cam", 41.16, LNG, env(EnvObjType.TREE), new double[]{0.0003, 0}, env(EnvObjType.STONE_2), new double[]{-0.0003, 0});
        MapsActivity maps = enter("cam", 41.16);
        String uid = maps.getMyPlayer().getUid();
        Marker tree = marker(maps, "tree7berry");
        tap(maps, tree);
        // Harvesting completes within 2100 ms of looper time, adds one berry and marks the tree
        // PICKED.
        press(R.id.HarvestBerryButton);
        elapse(2100);
        assertEquals(1L, value(uid, "berries"));
        assertEquals("PICKED", read("EnvObjSpawn/cam/envObjectList/0/state").getValue());

        // The player walks back to the spawn centre. The picked tree then hides its harvest button
        // and offers only chopping.
        maps.onMapClick(new LatLng(41.16, LNG));
        elapse(2100);
        tap(maps, tree);
        assertEquals(View.GONE, dialogView(R.id.HarvestBerryButton).getVisibility());
        press(R.id.ChopDownButton);
        // Chopping and extracting each complete within 2700 ms. The chopped tree's marker goes,
        // and the stone is marked EXTRACTED.
        elapse(2700);
        assertEquals(1L, value(uid, "wood"));
        assertNull(marker(maps, "tree7berry"));

        tap(maps, marker(maps, "stone2"));
        press(R.id.ExtractStoneButton);
        elapse(2700);
        assertEquals(1L, value(uid, "stone"));
        assertEquals("EXTRACTED", read("EnvObjSpawn/cam/envObjectList/1/state").getValue());
    }

    @Test
    public void buildFromTheBuildMenu() {
        // Rex owns a flag 0.0015 north of Bea with 80 of 100 HP, stored together with its geo
        // entry. Bea starts with 25 wood, 15 leather and 50 stone.
        String rex = signUp("rex@example.com", "pw1234", "Rex");
        write("Player/" + rex + "/flagColor", "blue");
        BuildingModel flag = new BuildingModel();
        flag.setUid("rexflag");
        flag.setLabel("Flag");
        flag.setStructureType(1);
        flag.setOwnerUid(rex);
        flag.setMaxHp(100);
        flag.setCurrentHp(80);
        flag.setLocation(new LatLngRT(41.1815, LNG));
        write("Building/rexflag", flag);
        geo("building_geo", "rexflag", 41.1815, LNG);
        quiet("bea", 41.18, LNG);
        MapsActivity maps = enter("bea", 41.18, "wood", 25, "leather", 15, "stone", 50);
        String uid = maps.getMyPlayer().getUid();

        // The flag's marker stands 0.00003 south of the flag's stored point.
        assertEquals(1, markersAt(maps, 41.1815 - 0.00003, LNG));
        // The flag dialog shows the owner and HP. Its positive button (-1) opens Rex's profile,
        // and back returns to the map.
        tap(maps, marker(maps, "Flag"));
        assertEquals("Owner: Rex\nHP: 80/100", latestDialogMessage());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        idle();
        assertTrue(shown(maps) instanceof ViewProfileFragment);
        maps.onBackPressed();
        idle();

        // Row 0 builds a flag. Its cost of 5 wood and 5 leather takes wood from 25 to 20 and
        // leather from 15 to 10. It also stores a Building with structureType 1 and a geo entry,
        // and raises numFlags to 1.
        build(maps, 0);
        String built = null;
        // The new building is found by its owner uid; if several match, the last one read wins.
        for (DataSnapshot building : read("Building").getChildren()) {
            if (uid.equals(read("Building/" + building.getKey() + "/ownerUid").getValue())) {
                built = building.getKey();
            }
        }
        assertEquals(1L, read("Building/" + built + "/structureType").getValue());
        assertTrue(read("building_geo/" + built).exists());
        assertEquals(20L, value(uid, "wood"));
        assertEquals(10L, value(uid, "leather"));
        assertEquals(1L, value(uid, "numFlags"));
        // A second flag at the same spot is refused with a toast.
        build(maps, 0);
        assertEquals("You cannot build a flag here.", ShadowToast.getTextOfLatestToast());

        // The player moves 0.00095 south first. Row 1 then builds a tower from all 50 stone, row 2
        // uses the remaining 20 wood within 1900 ms, and row 3 adds a Royal marker.
        maps.onMapClick(new LatLng(41.17905, LNG));
        elapse(2100);
        build(maps, 1);
        assertEquals(0L, value(uid, "stone"));
        assertEquals(1L, value(uid, "numTowers"));
        assertNotNull(marker(maps, "Tower"));
        build(maps, 2);
        elapse(1900);
        assertEquals(0L, value(uid, "wood"));
        build(maps, 3);
        assertNotNull(marker(maps, "Royal"));
        // With no wood left, the flag row only reports its cost.
        build(maps, 0);
        assertEquals("You need at least 5 wood and 5 leather to build a flag!", ShadowToast.getTextOfLatestToast());

        // Tapping a House marker starts HouseActivity. The map is then paused, stopped, restarted
        // and resumed as when that activity returns, and the same user must still be signed in.
        tap(maps, marker(maps, "House"));
        assertEquals(HouseActivity.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(maps);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(maps);
        ShadowInstrumentation.getInstrumentation().callActivityOnRestart(maps);
        ShadowInstrumentation.getInstrumentation().callActivityOnStart(maps);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(maps);
        idle();
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** Chooses a row of the build menu (menu, hammer, build). */
    private static void build(MapsActivity maps, int position) {
        fromMenu(maps, R.id.imgBtnMenuHammer).getView().findViewById(R.id.imgBtnBuild).performClick();
        idle();
        row((ListView) shown(maps).getView().findViewById(R.id.listview_build), position);
    }

    @Test
    public void healWithBerriesAndLevelUp() {
        quiet("hal", 41.20, LNG);
        // The player starts with 60 HP and 2 berries. One berry heals 4 HP (60 to 64), HP gains 4
        // more within 2000 ms (68), and it reaches the 100 cap within a further 30 seconds.
        MapsActivity maps = enter("hal", 41.20, "currentHP", 60, "berries", 2, "exp", 1000, "mana", 80);
        String uid = maps.getMyPlayer().getUid();
        // Group 4, child 3 of the inventory is the berries row, whose dialog button reads HEAL
        // PLAYER.
        assertEquals("berries", inventoryRow(maps, 4, 3));
        assertEquals("HEAL PLAYER", ((TextView) dialogView(R.id.equip_unequip_button)).getText().toString());
        press(R.id.equip_unequip_button);
        assertEquals(1L, value(uid, "berries"));
        assertEquals(64L, value(uid, "currentHP"));
        elapse(2000);
        assertEquals(68L, value(uid, "currentHP"));
        elapse(30000);
        assertEquals(100L, value(uid, "currentHP"));
        // At full HP, the host's heal button only toasts.
        tap(maps, marker(maps, "host"));
        press(R.id.heal_button);
        assertEquals("Already at max HP.", ShadowToast.getTextOfLatestToast());

        // Button -3 is the neutral button of the level-up dialog. With 1000 exp and 80 mana, level
        // goes from 0 to 1, and both exp and mana drop to 0.
        click(maps, R.id.btn_levelup);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-3).performClick();
        idle();
        assertEquals("Level Up!", ShadowToast.getTextOfLatestToast());
        assertEquals(1L, value(uid, "level"));
        assertEquals(0L, value(uid, "exp"));
        assertEquals(0L, value(uid, "mana"));
    }

    @Test
    public void healAndLevelUpNeedBerriesAndMana() {
        quiet("ned", 41.22, LNG);
        // With no berries the heal is refused. 10 mana is below the 80 that a level up needs, so
        // the level stays 0.
        MapsActivity maps = enter("ned", 41.22, "currentHP", 50, "exp", 1000, "mana", 10);
        tap(maps, marker(maps, "host"));
        press(R.id.heal_button);
        assertEquals("Please harvest more berries.", ShadowToast.getTextOfLatestToast());
        click(maps, R.id.btn_levelup);
        assertEquals("Level Up needs Mana 80", ShadowToast.getTextOfLatestToast());
        assertEquals(0L, value(maps.getMyPlayer().getUid(), "level"));
    }

    @Test
    public void travelByListAndVisitACity() throws InterruptedException {
        // Ray's tower, titled "Ray's Tower_1", stands 0.003 north of Tia; typing "ray's" filters
        // the travel list down to it.
        String ray = signUp("ray@example.com", "pw1234", "Ray");
        BuildingModel tower = new BuildingModel();
        tower.setUid("raytower");
        tower.setLabel("Tower");
        tower.setStructureType(3);
        tower.setTitleName("Ray's Tower_1");
        tower.setOwnerUid(ray);
        tower.setLocation(new LatLngRT(41.243, LNG));
        write("Building/raytower", tower);
        geo("building_geo", "raytower", 41.243, LNG);
        MapsActivity maps = enter("tia", 41.24);
        String uid = maps.getMyPlayer().getUid();
        // Keeps the last monster marker among the spawns Tia's client made, to check that it is
        // gone once she travels far away.
        Marker spawned = null;
        for (Marker marker : maps.getMap().getMarkers()) {
            if (marker.getTag() instanceof Monster) {
                spawned = marker;
            }
        }
        travel(maps, "ray's");
        assertAt(41.243, LNG, marker(maps, "host").getPosition());
        // Searching seoul moves the player to 37.566535, 126.977969. Both the Player location and
        // player_geo store that point.
        travel(maps, "seoul");
        assertAt(37.566535, 126.977969, marker(maps, "host").getPosition());
        assertEquals(37.566535, read("Player/" + uid + "/location/latitude").getValue());
        assertEquals(37.566535, read("player_geo/" + uid + "/l/0").getValue());
        assertTrue(!maps.getMap().getMarkers().contains(spawned));

        // The city marker's dialog is titled "New York City, New York", and visiting moves the
        // player back to 40.712784, -74.005941.
        tap(maps, marker(maps, "city"));
        assertEquals("New York City, New York", ((TextView) dialogView(R.id.CityTitle)).getText().toString());
        press(R.id.VisitButton);
        assertAt(40.712784, -74.005941, marker(maps, "host").getPosition());
        assertEquals(40.712784, read("Player/" + uid + "/location/latitude").getValue());
    }

    @Test
    public void cityTowerRentEnterAndLeave() {
        // Tom's spawns are seeded at the tower's point, 40.758, -73.9855, where the tower's visit
        // button takes him.
        quiet("tom", 40.758, -73.9855);
        MapsActivity maps = enter("tom", 41.26);
        // From Tom's starting point the dialog hides rent and offers visit.
        tap(maps, marker(maps, "CityTower"));
        assertEquals(View.GONE, dialogView(R.id.rent_tower_button).getVisibility());
        press(R.id.visit_tower_button);
        assertAt(40.758, -73.9855, marker(maps, "host").getPosition());

        // After stepping 0.0001 south, next to the tower, rent shows and enter is hidden. Renting
        // stores Tom's name in CityTower/tower_new_york/Top.
        maps.onMapClick(new LatLng(40.7577, -73.9855));
        elapse(2100);
        tap(maps, marker(maps, "CityTower"));
        assertEquals(View.GONE, dialogView(R.id.enter_tower_button).getVisibility());
        assertEquals("Rent", ((TextView) dialogView(R.id.rent_tower_button)).getText().toString());
        press(R.id.rent_tower_button);
        assertEquals("tom", read("CityTower/tower_new_york/Top").getValue());

        // Once rented, the button reads End Lease and entry is allowed. Entering sets Top_status
        // to Online and shows the hall, then player 1's room. The two exits lead back out and set
        // Offline.
        tap(maps, marker(maps, "CityTower"));
        assertEquals("End Lease", ((TextView) dialogView(R.id.rent_tower_button)).getText().toString());
        press(R.id.enter_tower_button);
        assertEquals("Online", read("CityTower/tower_new_york/Top_status").getValue());
        assertTrue(shown(maps) instanceof CityTowerHallFragment);
        shown(maps).getView().findViewById(R.id.txt_player1).performClick();
        idle();
        assertTrue(shown(maps) instanceof CityTowerRoomFragment);
        shown(maps).getView().findViewById(R.id.text_Exit).performClick();
        idle();
        shown(maps).getView().findViewById(R.id.txt_exit).performClick();
        idle();
        assertEquals("Offline", read("CityTower/tower_new_york/Top_status").getValue());

        maps.onMapClick(new LatLng(40.7577, -73.9855));
        elapse(2100);
        tap(maps, marker(maps, "CityTower"));
        // Pressing End Lease resets Top to "-".
        press(R.id.rent_tower_button);
        assertEquals("-", read("CityTower/tower_new_york/Top").getValue());
    }

    @Test
    public void overlappingMarkersLetThePlayerChoose() {
        // A tree and a stone2 that differ by only 0.00005 in longitude overlap. Tapping the tree
        // lists three choice buttons, and the one labelled stone opens the stone's dialog with its
        // extract button.
        quiet("oli", 41.28, LNG, env(EnvObjType.TREE), new double[]{0.0003, 0}, env(EnvObjType.STONE_2), new double[]{0.0003, 0.00005});
        MapsActivity maps = enter("oli", 41.28);
        tap(maps, marker(maps, "tree7berry"));
        ViewGroup choices = (ViewGroup) dialogView(R.id.buttonlayout);
        assertEquals(3, choices.getChildCount());
        for (int i = 0; i < choices.getChildCount(); i++) {
            if ("stone".equals(((Button) choices.getChildAt(i)).getText().toString())) {
                choices.getChildAt(i).performClick();
            }
        }
        idle();
        assertNotNull(dialogView(R.id.ExtractStoneButton));
    }

    @Test
    public void serverTimeCoinsManaAndMapStyles() throws InterruptedException {
        MapsActivity maps = enter("sam", 41.30, "coins", 40, "mana", 30);
        String uid = maps.getMyPlayer().getUid();
        // Server time is loaded by the end of entry. The ServerTimestamp/<uid> stored for the
        // player and the computed offset are each within 60 seconds of the device clock.
        assertTrue(maps.isDoneLoadingServerTime());
        assertTrue(Math.abs((Long) read("ServerTimestamp/" + uid).getValue() - System.currentTimeMillis()) < 60000);
        assertTrue(Math.abs(maps.getServerTimeOffset()) < 60000);
        TextView coins = (TextView) maps.findViewById(R.id.txt_coin);
        assertEquals("40 Gold", coins.getText().toString());
        assertEquals("30 Mana", ((TextView) maps.findViewById(R.id.txt_mana)).getText().toString());
        // A later write to coins must reach the Gold label through the map's live listener, which
        // until waits for.
        write("Player/" + uid + "/coins", 250);
        until(() -> "250 Gold".equals(coins.getText().toString()));

        // The style menu item opens a dialog listing 4 map styles, with style_home first.
        shadowOf(maps).clickMenuItem(R.id.menu_style_choose);
        idle();
        ListView styles = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, styles.getAdapter().getCount());
        assertEquals(maps.getString(R.string.style_home), styles.getAdapter().getItem(0).toString());
    }

    /** Two tunics in the inventory: the equipped armor shows once on the player. */
    @Test
    public void equippedItemHeldTwiceShowsOnce() {
        MapsActivity maps = enter("ivy", 41.41);
        String uid = maps.getMyPlayer().getUid();
        // Copies tunic entry 0 to entry 1, so the player holds two tunics before equipping one.
        write("PlayerInventories/" + uid + "/tunic/1", read("PlayerInventories/" + uid + "/tunic/0").getValue());
        inventoryRow(maps, 1, 0);
        press(R.id.equip_unequip_button);
        // After equipping, exactly one host armor marker must exist.
        assertEquals(1, maps.getMap().getMarkers().stream().filter(marker -> "host armor".equals(marker.getTitle())).count());
    }

    /** The intent that the login starts the map with, for a player at lat,LNG; location allowed. */
    private static Intent mapIntent(String name, double lat) {
        // Like enter, but it stops at the intent the login starts, with location permission
        // granted up front, so each test can build MapsActivity its own way.
        String uid = signUp(name + "@example.com", "pw1234", name);
        write("Player/" + uid + "/location", new LatLngRT(lat, LNG));
        write("Player/" + uid + "/lastJumpLocation", new LatLngRT(lat, LNG));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return shadowOf(typeLogin(name + "@example.com", "pw1234")).getNextStartedActivity();
    }

    /** The map is saved before it is ready and made again: the player stands where they stood. */
    @Test
    public void mapSavedBeforeItIsReadyComesBack() {
        Intent intent = mapIntent("rae", 41.43);
        Bundle saved = new Bundle();
        // The first activity is only created, and its state is saved before the map is ready. The
        // second is set up from that bundle and must still place the host at 41.43.
        Robolectric.buildActivity(MapsActivity.class, intent).create().saveInstanceState(saved);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup(saved).get();
        idle();
        assertAt(41.43, LNG, marker(maps, "host").getPosition());
    }

    /** The map is closed by the system: its gold and mana timer stops. */
    @Test
    public void closedMapStopsItsTimer() throws InterruptedException {
        Intent intent = mapIntent("kit", 41.45);
        // Threads alive before the map starts are recorded, so that only threads started later are
        // checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MapsActivity> map = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        idle();
        map.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" followed by a number. Each new one must
            // end within 2 seconds after destroy.
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }
}
