/*
 * Runs the main game screen: a Google map with the player's character, equipment and health
 * markers, plus nearby players, buildings, spawns, cities and city towers, and a fragment
 * container for menus laid over it. onCreate reads the Player passed in the intent, attaches
 * database listeners, sets up the splash progress and the HUD, then connects a GoogleApiClient.
 * Its onConnected calls createMap, which asks for location and for the map; onMapReady then runs
 * initMap and initMainCharacter before the vicinity loaders start. Map taps walk the character
 * inside the dotted range circle, while jumps (visiting, relocating) re-center the area and reload
 * nearby content through the service objects. Building flags and towers spends resources and feeds
 * the built-flags leaderboards, and checkRewards pays out and empties the period leaderboards once
 * their stored reset times pass.
 */
package com.soltalio.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.firebase.client.ServerValue;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.soltalio.CityTowerDetails;
import com.soltalio.Constant;
import com.soltalio.CustomTimerTask;
import com.soltalio.ForceUpdateChecker;
import com.soltalio.R;
import com.soltalio.UserDetails;
import com.soltalio.components.DottedCircle;
import com.soltalio.components.DraggableCircle;
import com.soltalio.components.MarkerAnimation;
import com.soltalio.fragments.BlockedPlayersFragment;
import com.soltalio.fragments.BuildCraftMenuFragment;
import com.soltalio.fragments.ChatsRoomsFragment;
import com.soltalio.fragments.CityTowerHallFragment;
import com.soltalio.fragments.CityTowerRoomFragment;
import com.soltalio.fragments.City_TowerModel;
import com.soltalio.fragments.CraftFragment;
import com.soltalio.fragments.EnemiesFragment;
import com.soltalio.fragments.FriendsFragment;
import com.soltalio.fragments.GlobalChatFragment;
import com.soltalio.fragments.HelpChatFragment;
import com.soltalio.fragments.HuntingChatFragment;
import com.soltalio.fragments.InventoryFragment;
import com.soltalio.fragments.KingdomProfileFragment;
import com.soltalio.fragments.LeaderboardFragment;
import com.soltalio.fragments.MenuBuildFragment;
import com.soltalio.fragments.MenuFragment;
import com.soltalio.fragments.MessageFragment;
import com.soltalio.fragments.MessagesFragment;
import com.soltalio.fragments.MessagesRoomsFragment;
import com.soltalio.fragments.MostBuiltFlagFragment;
import com.soltalio.fragments.MostDestroyedFlagsFragment;
import com.soltalio.fragments.MostDestroyedTowersFragment;
import com.soltalio.fragments.MostFlagAttackedFragment;
import com.soltalio.fragments.MostGainedExpFragment;
import com.soltalio.fragments.MostGoldSpentFragment;
import com.soltalio.fragments.MostPlayerExpFragment;
import com.soltalio.fragments.MostTowerAttackedFragment;
import com.soltalio.fragments.NotificationGroupFragment;
import com.soltalio.fragments.OwnProfileFragment;
import com.soltalio.fragments.PortionFragment;
import com.soltalio.fragments.ProfileFragment;
import com.soltalio.fragments.SkillsFragment;
import com.soltalio.fragments.TradingBuyFragment;
import com.soltalio.fragments.TradingChatFragment;
import com.soltalio.fragments.TradingFragment;
import com.soltalio.fragments.TravelFragment;
import com.soltalio.fragments.ViewProfileFragment;
import com.soltalio.models.BuildingModel;
import com.soltalio.models.ChatMessage;
import com.soltalio.models.City;
import com.soltalio.models.CommonLeaderBoard;
import com.soltalio.models.EnvObject;
import com.soltalio.models.EnvObjectSpawn;
import com.soltalio.models.Inventory;
import com.soltalio.models.LatLngRT;
import com.soltalio.models.Leaderboard;
import com.soltalio.models.MainCharacter;
import com.soltalio.models.Monster;
import com.soltalio.models.MonsterSpawn;
import com.soltalio.models.Player;
import com.soltalio.models.ResetTime;
import com.soltalio.models.TravelItem;
import com.soltalio.service.BuildingService;
import com.soltalio.service.CityService;
import com.soltalio.service.CityTowerService;
import com.soltalio.service.EnvObjSpawnService;
import com.soltalio.service.ItemService;
import com.soltalio.service.MonsterSpawnService;
import com.soltalio.service.MyFirebaseInstanceIDService;
import com.soltalio.service.PlayerService;
import com.soltalio.utils.ConstantValues;
import com.soltalio.utils.LatLngInterpolator;
import com.soltalio.utils.MapUtils;
import com.soltalio.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own callback for the Play services connection, fused location updates, and map
 * clicks, long clicks, marker clicks and map readiness, so all of these events arrive on this one
 * instance and share its fields.
 */
public class MapsActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Seconds a killed player stays dead; onCreate, initMainCharacter and countPlayerRevive
     * compare it with the seconds elapsed since the stored killed time.
     */
    public static final int PLAYER_RESPAWN_SECOND = 15;
    // Constants
    public static final double RADIUS_OF_EARTH_METERS = 6371009;
    /**
     * initMap uses this as both the minimum and the maximum zoom preference, so the zoom level is
     * fixed; every camera move in this class also uses it.
     */
    public static final float DEFAULT_ZOOM = 18f;
    public static final double DEFAULT_RADIUS = 100;
    /**
     * Denominator of the splash progress: numServicesLoaded counts the loaders that have reported
     * in, and 7 of 7 gives 100 percent and hides the splash views.
     */
    public static final int TOTAL_NUM_SERVICES = 7;
    /**
     * Static, so a marker set elsewhere outlives any one instance of this activity; initMap
     * removes it from the map when it sets the map up again.
     */
    public static Marker leatherMarker;
    // Keys for storing activity state.
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";
    /**
     * The jump location is saved apart from the current location because the initial dotted range
     * circle and the vicinity loaders are centered on it, not on the character.
     */
    private static final String KEY_JUMP_LOCATION = "jump_location";
    private static final String TAG = MapsActivity.class.getSimpleName();
    /**
     * Request code used when asking for the location permissions.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    // Location request intervals
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000L;
    /**
     * Fused location updates come about every 10 seconds but never faster than every 5 seconds;
     * createLocationRequest applies both values.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000L;
    /**
     * Static, so once a house is built it stays false for the rest of the process, even when this
     * activity is recreated; createBuilding refuses a second house while it is false.
     */
    private static boolean house = true;
    public static boolean isSell = true;
    /**
     * Filled in onCreate from the three parallel city arrays; it is cleared first so a recreated
     * activity does not append a second copy to this static list.
     */
    public static ArrayList<TravelItem> travelItemArrayList_Travel = new ArrayList<>();
    // Used when the player has no location yet.
    private final LatLng mDefaultLocation = new LatLng(40.712784, -74.005941);
    private static int flag1 = 0;
    /**
     * These two flags gate the range check in doMarkerAction: a marker inside the dotted circle is
     * actionable only while at least one of them is true.
     */
    private static boolean tree_chop_flag = true;
    private static boolean stone_extract_flag = true;
    /**
     * Set to true by doMarkerAction whenever a marker passes its range or building-title check.
     */
    public static boolean distance_flag = true;
    public static final Double HEALTH_MARKER_OFFSET = 0.0002;
    /**
     * Latitude and longitude offsets of the health bar from the character.
     */
    public static final Double HEALTH_MARKER_OFFSET1 = 0.00003;
    public static final Double HEALTH_MARKER_OFFSET2 = 0.0001;
    private AlertDialog alertDialog;
    /**
     * Respawn overlay; its visibility also serves as the dead state, since movePlayerMarkers and
     * onMarkerClick ignore input unless it is GONE.
     */
    public FrameLayout respawnBack;
    public TextView respawnText;
    public ImageView splashImage;
    public TextView splashText;
    public Button btn_levelup;
    /**
     * loadProgress is resized in onCreate to three quarters of the screen width and polled until
     * every loader has reported in.
     */
    public ProgressBar expProgressBar, manaProgressBar, loadProgress;
    /**
     * Markers drawn over the character; the four equipment markers are rebuilt by
     * updatePlayerMarkerImages, and all of them follow the character in movePlayerMarkers.
     */
    public Marker armorMarker, weaponMarker, shieldMarker, helmetMarker, levelMarker, playerHealthMarker;
    public TextView text_Exp, text_Coin, text_Mana;
    public CameraPosition mCameraPosition;
    public GeoFire city_towerGeo;
    /**
     * Character position on the map; it starts from the stored player location and
     * updatePlayerLocation replaces it on every move.
     */
    public LatLng mCurrentLocation;
    public TimerTask updateProfile;
    /**
     * Runs CustomTimerTask; onDestroy cancels it.
     */
    public Timer timer;
    /**
     * Range circle around the area the player is in; taps and most marker actions are allowed only
     * inside it, and every jump replaces it with a new one.
     */
    public DottedCircle dottedCircle;
    private Marker progress_tower_Marker, progress_house_Marker;
    public ArrayList<Circle> mCircleArray = new ArrayList<>();
    /**
     * City tower whose menu is open; listDialog sets it from the marker tag, and the menu's click
     * handlers edit its room slots and put it back on the marker.
     */
    public City_TowerModel tempTower;
    // User
    private Player myPlayer;
    /**
     * Last player picked from a marker; setReplace(29) passes it to ViewProfileFragment.
     */
    private Player otherPlayerClicked;
    // map
    private GoogleMap mMap;
    private GoogleApiClient client;
    private Marker characterMarker;
    /**
     * 555 lies outside the valid latitude range of -90 to 90, so it marks a device position that
     * has not been read yet; relocate refuses to jump while either coordinate still holds it.
     */
    private double myLatitude = 555.0;
    private double myLongitude = 555.0;
    /**
     * city_name, city_latitude and city_longitude are parallel arrays read by the same index in
     * onCreate, so all three must keep the same length and order; index 0 is the Relocate entry at
     * 0, 0.
     */
    private String[] city_name = {"Relocate", "Tokyo, Japan", "Jakarta, Indonesia", "Delhi, India", "Shanghai, China", "New York City, New York", "Mexico City, Mexico", "Moscow, Russia", "Los Angeles, California", "Atlanta, Georgia", "Istanbul, Turkey", "Seoul, South Korea", "Alexandria, Egypt", "Jackson, Mississippi", "Mcmurdo Station, Antartica", "Honolulu, Hawaii"};
    private double[] city_latitude = {0, 35.689487, -6.174465, 28.704059, 31.230416, 40.712784, 19.432608, 55.755826, 34.052234, 33.748995, 41.008238, 37.566535, 31.200092, 32.298757, -77.841878, 21.306944};
    private double[] city_longitude = {0, 139.691706, 106.822745, 77.10249, 121.473701, -74.005941, -99.133208, 37.617300, -118.243685, -84.387982, 28.978359, 126.977969, 29.918739, -90.184810, 166.686345, -157.858333};
    /**
     * Choices offered by showStylesDialog; the chosen id is only stored in mSelectedStyleId.
     */
    private int[] mStyleIds = new int[]{R.string.style_home, R.string.style_royal,
            R.string.style_flag, R.string.style_tower};
    private int mSelectedStyleId = R.string.style_label_default;
    // state markers
    private ArrayList<Marker> mMarkerArray = new ArrayList<>();
    /**
     * Range circles of buildings, keyed by building uid; createBuilding refuses to build where the
     * character stands inside any of them, and destroying a tower removes the circle on the
     * tower's spot.
     */
    private Map<String, DraggableCircle> mCircleMap = new HashMap<>();
    private Map<String, BuildingModel> buildingModelMap = new HashMap<>();
    private Map<String, City_TowerModel> cityTowerMap = new HashMap<>();
    private Map<String, EnvObjectSpawn> envObjectSpawnMap = new HashMap<>();
    private Map<String, MonsterSpawn> monsterSpawnMap = new HashMap<>();
    private Map<String, Player> playerMap = new HashMap<>();
    /**
     * Markers of other players; after a jump each one is shown only if it lies inside the new
     * dotted circle.
     */
    private Map<String, Marker> playerMarkerMap = new HashMap<>();
    private Map<String, Map<Inventory.InventoryType, Marker>> playerInventoryMarkerMap = new HashMap<>();
    private BuildingService buildingService = new BuildingService();
    private PlayerService playerService = new PlayerService();
    private MonsterSpawnService monsterSpawnService = new MonsterSpawnService();
    private EnvObjSpawnService envObjSpawnService = new EnvObjSpawnService();
    private CityService cityService = new CityService();
    private CityTowerService cityTowerService = new CityTowerService();
    private ItemService itemService = new ItemService();
    /**
     * Number of loaders that have reported in, set from outside through setNumServicesLoaded; the
     * splash runnable in onCreate polls it against TOTAL_NUM_SERVICES.
     */
    private int numServicesLoaded;
    /**
     * Building last opened from a flag or tower marker; setReplace(21) passes its owner to
     * ViewProfileFragment.
     */
    private BuildingModel bm;
    /**
     * Center of the current area: the initial dotted circle, the loaders and the saved state use
     * it, and only non-animated moves (jumps) change it.
     */
    private LatLng mCurrentJumpLocation;
    /**
     * True only when both fine and coarse location are granted; it gates reading the device
     * position and setting the marker click listener.
     */
    private boolean mLocationPermissionGranted;
    private LinearLayout chatLayout_;
    private LinearLayout menuLayout_;
    private GoogleApiClient mGoogleApiClient;
    private TextView mTitleTextView;
    private Button mState1Button;
    private Button mState2Button;
    private Button mDestroyButton;
    private Button mHardenButton;
    private Button mVisitButton;
    private Button mRepairButton;
    private Button mEnemyMessageButton;
    private Button mEnemyVisitButton;
    private Button mEnemyRepairButton;
    private Button mAttackButton;
    private Button mViewProfileButton;
    private ProgressBar playerHealthBar;
    public boolean firstTimeLoadingBuildingService = true;
    public boolean firstTimeLoadingPlayerService = true;
    public boolean firstTimeLoadingMonsterSpawnService = true;
    public boolean firstTimeLoadingEnvObjSpawnService = true;
    public boolean firstTimeLoadingCityService = true;
    public boolean firstTimeLoadingCityTowerService = true;
    public boolean firstTimeLoadingItemService = true;
    private boolean doneLoadingServerTime;
    private long serverTimeOffset;
    private boolean currentlyAttacking;
    private boolean currentlyBeingHealed;
    /**
     * Set while createBuilding places a flag or tower and cleared when it is done; a build request
     * that finds it set returns with only a log line.
     */
    private boolean currentlyBuilding;
    // Firebase
    private GeoFire playerGeo;
    private GeoFire buildingGeo;
    private GeoFire itemGeo;
    private GeoFire monsterSpawnGeo;
    private GeoFire envObjSpawnGeo;
    private GeoQuery playerGeoQuery;
    private GeoQuery buildingGeoQuery;
    private GeoQuery itemGeoQuery;
    private GeoQuery monsterSpawnGeoQuery;
    private GeoQuery envObjSpawnGeoQuery;
    private GeoQuery city_towerGeoQuery;
    private Query query;
    private ChildEventListener childEventListener;
    // state markers
    private Marker tempMarker;
    /**
     * Health bar image drawn below and to the left of the character, offset by
     * HEALTH_MARKER_OFFSET1 in latitude and HEALTH_MARKER_OFFSET2 in longitude and anchored at its
     * bottom left corner.
     */
    private Marker healthPercentageMarker;
    private Marker sel_marker;    //selected marker
    /**
     * Last tapped map point or selected marker position; animated moves in movePlayerMarkers check
     * this point, not their target, against the dotted circle.
     */
    private LatLng touchLocation;
    private Date lastTouchTime;
    /**
     * Spherical interpolator created in onCreate and passed to every marker animation.
     */
    private LatLngInterpolator latLngInterpolator;
    /**
     * Markers that take part in tap handling near the character, keyed by id; onMarkerClick counts
     * those within 20 m of a tap, and a jump drops every entry except flag markers.
     */
    private Map<String, Marker> mDottedCircleMarkerMap = new HashMap<>();

    private MainCharacter mainCharacter;
    /**
     * Each moving marker has its own handler, passed to MarkerAnimation together with that marker,
     * so the character, level, health and equipment animations are posted separately.
     */
    private Handler handlerUser = new Handler();
    private Handler handlerLevel = new Handler();
    private Handler handlerHealth = new Handler();
    private Handler handlerPlayerHealth = new Handler();
    private Handler handlerArmor = new Handler();
    private Handler handlerWeapon = new Handler();
    private Handler handlerShield = new Handler();
    private Handler handlerHelmet = new Handler();

    /**
     * Equipped item id for each equipment type; onCreate seeds the four types with null, and the
     * equip listener in initMainCharacter replaces the values from the database.
     */
    Map<Inventory.InventoryType, String> equipMap = new HashMap<>();
    /**
     * Inventory lists of this player, keyed by database child key; the inventory listener keeps it
     * in step, and updatePlayerMarkerImages looks the equipped ids up in it.
     */
    Map<String, ArrayList<Inventory>> inventoryMap = new HashMap<>();
    /**
     * Kept so initMainCharacter can detach the old listeners before attaching new ones when a new
     * map arrives.
     */
    private ChildEventListener inventoryListener, equipListener;
    /**
     * Filled by itemService.loadInventoryMap in onCreate and exposed through getInventoryItemMap.
     */
    private Map<String, ArrayList<Inventory>> inventoryItemMap = new HashMap<>();
    // Helper fields
    private LocationRequest mLocationRequest;
    private Circle mCircle;
    /**
     * Each fragment below is created on its first use in setReplace and the same instance is
     * reused afterwards.
     */
    private MenuFragment menuFragment_;
    private InventoryFragment inventoryFragment_;
    private MessagesFragment messagesFragment_;
    private ProfileFragment profileFragment_;
    // Children fragments
    private MenuBuildFragment menuBuildFragment_;
    private CraftFragment craftFragment_;
    private BuildCraftMenuFragment buildCraftMenuFragment_;
    private KingdomProfileFragment kingdomProfileFragment_;
    private SkillsFragment skillsFragment_;
    private OwnProfileFragment ownProfileFragment_;
    private LeaderboardFragment leaderboardFragment_;
    private TravelFragment travelFragment_;
    private GlobalChatFragment globalChatFragment_;
    private PortionFragment portionFragment_;
    private ViewProfileFragment viewProfileFragment;
    private EnemiesFragment enemiesFragment_;
    private BlockedPlayersFragment blockedPlayersFragment_;
    private TradingBuyFragment tradingBuyFragment_;
    private TradingFragment tradingSellFragment_;
    private ChatsRoomsFragment chatsRoomsFragment_;
    private MessagesRoomsFragment messagesRoomsFragment_;
    private MessageFragment messageFragment_;
    private TradingChatFragment tradingChatFragment;
    private HuntingChatFragment huntingChatFragment;
    private HelpChatFragment helpChatFragment;
    private CityTowerHallFragment cityTowerHallFragment_;
    private CityTowerRoomFragment cityTowerRoomFragment_;
    private MostFlagAttackedFragment mostFlagAttackedFragment_;
    private MostTowerAttackedFragment mostTowersAttackedFragment_;
    private MostGoldSpentFragment mostGoldSpentFragment_;
    private MostBuiltFlagFragment mostBuiltFlagFragment_;
    private MostDestroyedFlagsFragment mostDestroyedFlagsFragment_;
    private MostDestroyedTowersFragment mostDestroyedTowersFragment_;
    private MostPlayerExpFragment mostPlayerExpFragment_;
    private MostGainedExpFragment mostGainedExpFragment_;
    private FriendsFragment friendsFragment_;
    private NotificationGroupFragment notificationGroupFragment;

    /**
     * Shows a modal not-enough-space alert that only its OK button closes, because
     * setCancelable(false) ignores back presses and taps outside the dialog.
     */
    private void TreeSpaceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        builder.setTitle("Alert")
                .setMessage("You do not have enough space!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();


                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * enableAutoManage ties the client's connection to this activity's lifecycle and sends
     * failures to onConnectionFailed; onConnected then calls createMap. createLocationRequest runs
     * here so mLocationRequest exists before getDeviceLocation asks for updates with it.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
        // Also initialize the LocationRequest
        createLocationRequest();
    }

    /**
     * Reads the whole player-inventories node once and runs migratePlayerInventory only when it
     * has no child for this player's uid; a cancelled read does nothing, so no migration happens
     * then.
     */
    private void checkForEmptyInventory() {
        Constant.playerInventoriesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.hasChild(myPlayer.getUid())) {
                    migratePlayerInventory();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Check interval for each Leader table
     *
     * @param topType
     * @param commonLeaderBoard
     */
    private void checkInterval4TopType(String topType, final CommonLeaderBoard commonLeaderBoard, final Player player) {
        // Only the built-flags type is handled; any other topType does nothing.
        if (topType.equalsIgnoreCase("MostBuiltFlags")) {
            setInterval4BuiltFlags(commonLeaderBoard, player);
        }
    }

    /**
     * Dispatches on the structure type: 1 builds a flag, 3 a tower, 4 a house and 5 drops a gong
     * marker, and any other type only shows the chat bar. Flags and towers go through a resource
     * check and an overlap check, are placed at mCurrentLocation, uploaded, and given a range
     * circle and a health bar, while the player's resources and counters are charged and written
     * back.
     */
    private void createBuilding(BuildingModel bm) {
        //hide building menu and show chat dailog
        chatLayout_.setVisibility(View.VISIBLE);
        // Figure out what item was selected
        switch (bm.getStructureType()) {
            case 1: {
                // A build already in progress blocks this one; the request returns with only a log
                // line and no toast.
                if (currentlyBuilding) {
                    Log.d(TAG, "Already building something");
                    return;
                }
                // A flag costs 5 wood and 5 leather; with 4 wood, for example, the toast at the
                // end is shown and nothing is charged.
                if (myPlayer.getWood() >= 5 && myPlayer.getLeather() >= 5) {
                    // The drawable is found by name from the flag color, so each color needs a
                    // matching flag_ drawable.
                    String flagImage = "flag_" + myPlayer.getFlagColor();
                    // The character must not stand inside the range circle of any known building.
                    // distanceBetween writes the distance in meters to distance[0], so a circle of
                    // radius 100 m whose center is 80 m away blocks the build.
                    boolean intersectsAnotherBuilding = false;
                    for (DraggableCircle draggableCircle : mCircleMap.values()) {
                        float distance[] = new float[2];
                        Location.distanceBetween(characterMarker.getPosition().latitude, characterMarker.getPosition().longitude,
                                draggableCircle.getCircle().getCenter().latitude, draggableCircle.getCircle().getCenter().longitude, distance);
                        if (distance[0] <= draggableCircle.getCircle().getRadius()) {
                            intersectsAnotherBuilding = true;
                            Toast.makeText(getApplicationContext(), "You cannot build a flag here.", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    if (!intersectsAnotherBuilding) {
                        currentlyBuilding = true;
                        // The marker's tag carries the building model, which doMarkerAction reads
                        // back when the flag is tapped.
                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(mCurrentLocation)
                                .title(bm.getLabel())
                                .anchor(0.5F, 1f)
                                .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(flagImage, 80, 100))));
                        marker.setTag(bm);
                        // Create the dotted circle
                        final DraggableCircle draggableCircle = new DraggableCircle(mCurrentLocation, false, mMap, myPlayer.getFlagColor(), null);
                        // set building vars
                        bm.setLocation(new LatLngRT(mCurrentLocation.latitude, mCurrentLocation.longitude));
                        bm.setStatus("Public");
                        bm.setMaxHp(100);
                        bm.setCurrentHp(100);
                        bm.setOwnerUid(myPlayer.getUid());
                        bm.setVisitCost(20);
                        // Upload the building
                        buildingService.uploadBuilding(bm, MapsActivity.this);
                        bm.setOwner(myPlayer);
                        // Increase monthly and year built flags for the player
                        myPlayer.setBuiltFlagsYearly(myPlayer.getBuiltFlagsYearly() + 1);
                        myPlayer.setBuiltFlagsMonthly(myPlayer.getBuiltFlagsMonthly() + 1);
                        myPlayer.setBuiltFlagsWeekly(myPlayer.getBuiltFlagsWeekly() + 1);
                        myPlayer.setBuiltFlagsAllTime(myPlayer.getBuiltFlagsAllTime() + 1);
                        // Increase flag count
                        myPlayer.setNumFlags(myPlayer.getNumFlags() + 1);
                        // Decrease player's leather and wood and upload the player values
                        myPlayer.setLeather(myPlayer.getLeather() - 5);
                        myPlayer.setWood(myPlayer.getWood() - 5);
                        // The local counts are changed first, so each update call below sends the
                        // new value.
                        playerService.updatePlayerFlagCount(myPlayer);
                        playerService.updatePlayerBuiltFlagCountYearly(myPlayer);
                        playerService.updatePlayerBuiltFlagCountMonthly(myPlayer);
                        playerService.updatePlayerBuiltFlagCountWeekly(myPlayer);
                        playerService.updatePlayerBuiltFlagCountAlltime(myPlayer);
                        playerService.updatePlayerLeather(myPlayer);
                        playerService.updatePlayerWood(myPlayer);
                        // Runs after the built-flag counters have risen, so the leaderboard check
                        // compares the new counts.
                        setMostBuiltFlags();
                        // Add health progress marker
                        int maxHealth = 16;
                        // Maps HP out of 100 onto 16 health images: 17 minus hp / 100 * 16,
                        // truncated. 100 HP gives progresshp1 and 50 HP gives 17 - 8 =
                        // progresshp9.
                        int healthDrawable = 17 - (int) ((bm.getCurrentHp() / 100f) * maxHealth);
                        String progressImageName = "progresshp" + String.valueOf(healthDrawable);
                        Bitmap progress_flag = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(progressImageName, "drawable", getPackageName()));
                        bm.setProgressMarker(getMap().addMarker(new
                                MarkerOptions()
                                .position(new LatLng(bm.getLocation().getLatitude() - 0.00003, bm.getLocation().getLongitude()))
                                .icon(BitmapDescriptorFactory.fromBitmap(progress_flag))));
                        // Registering the circle makes any later build attempt from inside it fail
                        // the overlap check.
                        mCircleMap.put(bm.getUid(), draggableCircle);
                        // Done building
                        currentlyBuilding = false;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You need at least 5 wood and 5 leather to build a flag!", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 3: {
                if (currentlyBuilding) {
                    Log.d(TAG, getString(R.string.build_validation1));
                    return;
                }
                // A tower costs 10 leather and 50 stone; with less of either the toast at the end
                // is shown.
                if (myPlayer.getLeather() >= 10 && myPlayer.getStone() >= 50) {
                    String towerImage = "tower_" + myPlayer.getFlagColor();
                    boolean intersectsAnotherBuilding = false;
                    for (DraggableCircle draggableCircle : mCircleMap.values()) {
                        float distance[] = new float[2];
                        Location.distanceBetween(characterMarker.getPosition().latitude, characterMarker.getPosition().longitude,
                                draggableCircle.getCircle().getCenter().latitude, draggableCircle.getCircle().getCenter().longitude, distance);
                        if (distance[0] <= draggableCircle.getCircle().getRadius()) {
                            intersectsAnotherBuilding = true;
                            Toast.makeText(getApplicationContext(), getString(R.string.tower_build_validation1), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    if (!intersectsAnotherBuilding) {
                        currentlyBuilding = true;
                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(mCurrentLocation)
                                .title(bm.getLabel())
                                .anchor(0.5F, 1f)
                                .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(towerImage, 180, 220))));
                        marker.setTag(bm);
                        // Create the dotted circle
                        final DraggableCircle draggableCircle = new DraggableCircle(mCurrentLocation, false, mMap, myPlayer.getFlagColor(), null);
                        // set building vars
                        bm.setLocation(new LatLngRT(mCurrentLocation.latitude, mCurrentLocation.longitude));
                        bm.setStatus("Public");
                        // The title numbers the tower after the player's current count: with 2
                        // towers the new one is named with Tower_3, and the count is raised to 3
                        // below.
                        int num_tower = myPlayer.getNumTowers() + 1;
                        bm.setTitleName(myPlayer.getUserName() + "'s Tower_" + num_tower);
                        bm.setMaxHp(500);
                        bm.setCurrentHp(500);
                        bm.setOwnerUid(myPlayer.getUid());
                        bm.setStructureType(3);
                        bm.setVisitCost(20);
                        // Upload the building
                        buildingService.uploadBuilding(bm, MapsActivity.this);
                        bm.setOwner(myPlayer);
                        //decrease player's leather and stone
                        myPlayer.setLeather(myPlayer.getLeather() - 10);
                        myPlayer.setStone(myPlayer.getStone() - 50);
                        myPlayer.setNumTowers(myPlayer.getNumTowers() + 1);
                        playerService.updatePlayerTowerCount(myPlayer);
                        playerService.updatePlayerLeather(myPlayer);
                        playerService.updatePlayerStone(myPlayer);
                        // Add health progress marker
                        int maxHealth = 16;
                        // The same 100-based formula is used although a tower has 500 HP: 500
                        // gives 17 - 80 = -63. Whenever the decode for the computed name yields
                        // null, the check below uses the all drawable instead.
                        int healthDrawable = 17 - (int) ((bm.getCurrentHp() / 100f) * maxHealth);
                        String progressImageName = "progresshp" + String.valueOf(healthDrawable);
                        Bitmap progress_tower = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(progressImageName, "drawable", getPackageName()));
                        if (progress_tower == null) {
                            progress_tower = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("all", "drawable", getPackageName()));
                        }
                        bm.setProgressMarker(getMap().addMarker(new
                                MarkerOptions()
                                .position(new LatLng(bm.getLocation().getLatitude() - 0.00003, bm.getLocation().getLongitude()))
                                .icon(BitmapDescriptorFactory.fromBitmap(progress_tower))));
                        mCircleMap.put(bm.getUid(), draggableCircle);
                        // Done building
                        currentlyBuilding = false;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.tower_build_validation2), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // Only a marker is added: nothing is charged, tagged, tracked or uploaded.
            case 5: {
                mMap.addMarker(new MarkerOptions().position(mCurrentLocation).title(bm.getLabel()).anchor(0.5F, 0.75f).icon(BitmapDescriptorFactory.fromResource(R.drawable.gong)));
            }
            break;
            case 4: {
                // A house is allowed once per process through the static house flag and costs 20
                // wood. Three posts replace the marker at 600, 1200 and 1800 ms to show the build
                // stages, each removing the previous stage first. The wood is charged and written
                // at once, before any stage runs.
                if (house) {
                    if (myPlayer.getWood() >= 20) {
                        final BuildingModel buildingModel = bm;
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progress_house_Marker != null) {
                                    progress_house_Marker.remove();
                                }
                                progress_house_Marker = mMap.addMarker(new MarkerOptions().position(mCurrentLocation).title(buildingModel.getLabel()).icon(BitmapDescriptorFactory.fromResource(R.drawable.house1)).anchor(0.5F, 0.75f));
                            }
                        }, 600);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progress_house_Marker != null) {
                                    progress_house_Marker.remove();
                                }

                                progress_house_Marker = mMap.addMarker(new MarkerOptions().position(mCurrentLocation).title(buildingModel.getLabel()).icon(BitmapDescriptorFactory.fromResource(R.drawable.house2)).anchor(0.5F, 0.75f));
                            }
                        }, 1200);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progress_house_Marker != null) {
                                    progress_house_Marker.remove();
                                }
                                progress_house_Marker = mMap.addMarker(new MarkerOptions().position(mCurrentLocation).title(buildingModel.getLabel()).icon(BitmapDescriptorFactory.fromResource(R.drawable.cottage_new)).anchor(0.5F, 0.75f));
                                // Clearing the reference after the last stage leaves the finished
                                // cottage on the map, out of reach of later removals.
                                progress_house_Marker = null;
                            }
                        }, 1800);
                        myPlayer.setWood(myPlayer.getWood() - 20);
                        playerService.updatePlayerWood(myPlayer);
                        house = false;
                    } else {
                        Toast.makeText(getApplicationContext(), "Not enough wood", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You already built a house!", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * Set the parameters of the location request
     */
    private void createLocationRequest() {
        // Uses high accuracy priority, with the two intervals from the constants above.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Called from onConnected and after location permission is granted, so the client is connected
     * when getDeviceLocation uses it. getMapAsync leads to onMapReady, which does the map setup.
     */
    private void createMap() {
        getDeviceLocation();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Picks the action for a tapped marker in a fixed order: the own character's markers (titles
     * containing host), then cities, then other players or their equipment, then the range-checked
     * actions. It returns true on every path, so the map's default marker behavior never runs
     * after it.
     */
    private boolean doMarkerAction(Marker sel_marker) {
        String mTitle = sel_marker.getTitle();
        if (mTitle == null) {
            Log.wtf(TAG, "Marker title is null!");
            return true;
        }
        // StringUtils.contains returns false for null and also matches the own equipment markers,
        // whose titles are host armor, host weapon, host shield and host helmet.
        if (StringUtils.contains(mTitle, "host")) {
            myPlayer.listDialogForPlayer(MapsActivity.this, sel_marker);
            return true;
        }
        if (sel_marker.getTitle().equalsIgnoreCase("city")) {
            // The city is looked up by the marker snippet; a snippet that matches no city does
            // nothing.
            City marker_city = cityService.getCityForName(sel_marker.getSnippet());
            if (marker_city != null) marker_city.listDialogForCity(MapsActivity.this);
            return true;
        }
        // A marker qualifies through a Player tag or a title found in the equipable type list; the
        // player dialog opens only when the tag is not null.
        if ((sel_marker.getTag() != null && sel_marker.getTag() instanceof Player)
                || Arrays.asList(Inventory.equipableInventoryTypes).contains(sel_marker.getTitle())) {
            otherPlayerClicked = (Player) sel_marker.getTag();
            if (otherPlayerClicked != null) {
                otherPlayerClicked.listDialogForPlayer(MapsActivity.this, sel_marker);
            }
            return true;
        }
        this.sel_marker = sel_marker;
        // Markers titled Flag, House, Royal, CityTower or Tower pass without the range check, so
        // they can be opened from anywhere on the map; every other marker must lie inside the
        // dotted circle while tree chopping or stone extraction is enabled.
        touchLocation = sel_marker.getPosition();
        // if selected location is in dotted circle then do execute else show Toast
        if ((MapUtils.pointWithinCircle(touchLocation, dottedCircle.getCircle()) && (tree_chop_flag || stone_extract_flag))
                || mTitle.equals("Flag") || mTitle.equals("House") || mTitle.equals("Royal") || mTitle.equals("CityTower") || mTitle.equals("Tower")) {
            distance_flag = true;
            if (mTitle.equals("host")) {
                onMapClick(sel_marker.getPosition());
            } else if (sel_marker.getTag() != null && sel_marker.getTag() instanceof Player) {
                Toast.makeText(getApplicationContext(), "This is " + mTitle, Toast.LENGTH_SHORT).show();
            } else if (mTitle.equals("CityTower")) {
                listDialog("city_tower", sel_marker);
            } else if (mTitle.equals("Tower") || mTitle.equals("Flag") || mTitle.equals("House") || mTitle.equals("Royal")) {
                // House hides the character and opens HouseActivity; a Royal title passes the
                // check but has no action here.
                if (mTitle.equals("House")) {
                    characterMarker.setAlpha(0);
                    Intent intent = new Intent(MapsActivity.this, HouseActivity.class);
                    startActivity(intent);
                } else if (mTitle.equalsIgnoreCase("Flag")) {
                    bm = (BuildingModel) sel_marker.getTag();
                    bm.listDialogForBuildingModel(MapsActivity.this, "flag", sel_marker);
                } else if (mTitle.equals("Tower")) {
                    bm = (BuildingModel) sel_marker.getTag();
                    bm.listDialogForBuildingModel(MapsActivity.this, "tower", sel_marker);
                }
            } else if (sel_marker.getTag() != null && sel_marker.getTag() instanceof Monster) {
                // Monster
                Monster monster = (Monster) sel_marker.getTag();
                monster.listDialogForMonster(MapsActivity.this, sel_marker);
            } else if (sel_marker.getTag() != null && sel_marker.getTag() instanceof EnvObject) {
                // Env obj
                EnvObject envObject = (EnvObject) sel_marker.getTag();
                envObject.listDialog(MapsActivity.this, envObject.getName(), sel_marker);
            }
        } else {
            // Reached only for markers outside the circle, or inside it with both gate flags
            // false, whose title is none of the building titles.
            Toast.makeText(getApplicationContext(), "You cannot go here", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Checks the location permissions, stores the last device location and requests location updates.
     */
    private void getDeviceLocation() {
        // Both fine and coarse permission must be granted. Otherwise a request for both starts,
        // and onRequestPermissionsResult calls createMap again once both are granted.
        Log.d(TAG, "getDeviceLocation " + mMap + " " + mCurrentLocation + " " + mLocationPermissionGranted);
        Boolean isGPSEnabled = false;
        Boolean isNetworkEnabled = false;
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
        Log.d(TAG, "getDeviceLocation " + mMap + " " + mCurrentLocation + " " + mLocationPermissionGranted);
        // The last known location only fills myLatitude and myLongitude for relocate; the
        // character marker does not move. Later updates go to onLocationChanged, which does the
        // same.
        if (mLocationPermissionGranted) {
            Location mLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);

            if (mLocation != null) {
                myLatitude = mLocation.getLatitude();
                myLongitude = mLocation.getLongitude();
            }


            Log.d(TAG, "getDeviceLocation " + mMap + " " + mCurrentLocation + " " + mLocationPermissionGranted + " "
                    + mGoogleApiClient + " " + mGoogleApiClient.isConnected() + " " + mLocationRequest);
            // requestLocationUpdates needs a connected client: createMap runs from onConnected,
            // and onResume calls this method only when the client is connected.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
        Log.d(TAG, "getDeviceLocation " + mMap + " " + mCurrentLocation + " " + mLocationPermissionGranted);
    }

    /**
     * Adds the level, character and health markers at mCurrentLocation and registers the character
     * in mDottedCircleMarkerMap under the player's uid. It then applies the respawn state and
     * attaches the inventory and equip listeners, whose data drives updatePlayerMarkerImages. mMap
     * and mCurrentLocation must be set first, which onMapReady ensures.
     */
    private void initMainCharacter() {
        mainCharacter = new MainCharacter();
        mainCharacter.setMainCharacterIcon(resizeMapIcons("character_" + myPlayer.getAppearance(), 90, 134));
        // The level text sits 0.00003 degrees north and 0.00001 degrees west of the character;
        // movePlayerMarkers keeps the same offsets.
        levelMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(mCurrentLocation.latitude + 0.00003, mCurrentLocation.longitude - 0.00001)).icon(BitmapDescriptorFactory.fromBitmap(drawTextMarker(myPlayer.getLevel()))));
        characterMarker =
                mMap.addMarker(new MarkerOptions().position(mCurrentLocation).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("character_" + myPlayer.getAppearance(), 90, 134))).title("host").zIndex(10f));
        mDottedCircleMarkerMap.put(myPlayer.getUid(), characterMarker);
        IconGenerator iconfactory = new IconGenerator(getApplicationContext());
        int maxHealth = 16;
        // Same health mapping as for buildings: 100 HP gives 17 - 16 = image 1, and 25 HP gives 17
        // - 4 = image 13.
        int healthDrawable = 17 - (int) ((myPlayer.getCurrentHP() / 100f) * maxHealth);
        String progressImageName = "progresshp" + String.valueOf(healthDrawable);
        Bitmap progress_player = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(progressImageName, "drawable", getPackageName()));
        if (progress_player == null) {
            progress_player = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("all", "drawable", getPackageName()));
        }
        healthPercentageMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(mCurrentLocation.latitude - HEALTH_MARKER_OFFSET1, mCurrentLocation.longitude - HEALTH_MARKER_OFFSET2)).icon(BitmapDescriptorFactory.fromBitmap(progress_player)).title("playerHealth").anchor((float) 0, (float) 1).zIndex(11f));
        String killedTime = myPlayer.getKilledTime();
        // For a player killed less than 15 seconds ago the markers just added are removed, and the
        // respawn overlay started in onCreate adds them back. A player dead longer with no HP left
        // is restored to 100 HP locally and in the database.
        if (killedTime != null) {
            int killedDifference = MapUtils.timeDifferenceInSecond(killedTime, MapsActivity.this);
            if (killedDifference < PLAYER_RESPAWN_SECOND) {
                if (levelMarker != null) {
                    levelMarker.remove();
                    characterMarker.remove();
                    healthPercentageMarker.remove();
                    if (armorMarker != null) armorMarker.remove();
                    if (weaponMarker != null) weaponMarker.remove();
                    if (helmetMarker != null) helmetMarker.remove();
                    if (shieldMarker != null) shieldMarker.remove();
                }
            } else {
                if (myPlayer.getCurrentHP() <= 0) {
                    myPlayer.setCurrentHP(100);
                    Constant.PlayerReference.child(myPlayer.getUid()).child("currentHP").setValue(100);
                }
            }
        }
        // A new map runs this again, so the listeners of the last run are removed first.
        if (inventoryListener != null) Constant.playerInventoriesRef.child(myPlayer.getUid()).removeEventListener(inventoryListener);
        if (equipListener != null) Constant.playerEquipRef.child(myPlayer.getUid()).removeEventListener(equipListener);
        // Each child of the player's inventory node is a list of items under one key. Entries that
        // fail to convert are logged and skipped, and the new list replaces any earlier one for
        // that key.
        inventoryListener = Constant.playerInventoriesRef.child(myPlayer.getUid()).addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                if (dataSnapshot.exists()) {
                    ArrayList<Inventory> inventories = new ArrayList<>();
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        try {
                            Inventory inventory = snap.getValue(Inventory.class);
                            inventories.add(inventory);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }

                    }
                    inventoryMap.put(dataSnapshot.getKey(), inventories);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // On a change the list is rebuilt from scratch, so a child with no entries maps to
                // an empty list.
                ArrayList<Inventory> inventories = new ArrayList<>();
                if (dataSnapshot.exists()) {

                    for (DataSnapshot snap : dataSnapshot.getChildren()) {

                        try {
                            Inventory inventory = snap.getValue(Inventory.class);
                            inventories.add(inventory);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }

                    }
                }
                inventoryMap.put(dataSnapshot.getKey(), inventories);

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                inventoryMap.remove(dataSnapshot.getKey());
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        equipListener = Constant.playerEquipRef.child(myPlayer.getUid()).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The child key must be the name of an InventoryType constant, since valueOf
                // throws IllegalArgumentException for any other name. Every add or change redraws
                // all four equipment markers.
                String id = dataSnapshot.getValue(String.class);
                equipMap.put(Inventory.InventoryType.valueOf(dataSnapshot.getKey()), id);
                updatePlayerMarkerImages();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "PlayersEquip changed");
                String id = dataSnapshot.getValue(String.class);
                equipMap.put(Inventory.InventoryType.valueOf(dataSnapshot.getKey()), id);
                updatePlayerMarkerImages();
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

    /**
     * Does nothing until both the map and mCurrentLocation exist. It removes character markers
     * left from an earlier map, fixes the zoom, draws the dotted circle at the jump location and
     * starts the spawn, city and building loaders; initMainCharacter, which onMapReady calls next,
     * adds the character markers back.
     */
    private void initMap() {
        if (mMap != null && mCurrentLocation != null) {
            double low_Latitude = mCurrentLocation.latitude - 0.0008;
            double low_Longitude = mCurrentLocation.longitude - 0.0014;
            double high_Latitude = mCurrentLocation.latitude + 0.0008;
            double high_Longitude = mCurrentLocation.longitude + 0.0014;
            if (characterMarker != null) characterMarker.remove();
            if (levelMarker != null) levelMarker.remove();
            if (playerHealthMarker != null) playerHealthMarker.remove();
            if (healthPercentageMarker != null) healthPercentageMarker.remove();
            if (leatherMarker != null) {
                leatherMarker.remove();
            }
            // Set a preference for minimum and maximum zoom.
            mMap.setMaxZoomPreference(DEFAULT_ZOOM);
            mMap.setMinZoomPreference(DEFAULT_ZOOM);
            if (dottedCircle != null) dottedCircle.getCircle().remove();
            // The circle is centered on the jump location, not on the character, so taps are
            // checked against the area the player last jumped to.
            dottedCircle = new DottedCircle(mCurrentJumpLocation, mMap);
            monsterSpawnService.loadSpawnsInVicinity(mCurrentJumpLocation, MapsActivity.this);
            envObjSpawnService.loadSpawnsInVicinity(mCurrentJumpLocation, MapsActivity.this);
            updateLocationUI();
            updateMarkers();
            // Initialize cities
            cityService.initCitiesOnMap(this);

            // Add click listeners
            mMap.setOnMapClickListener(this);
            mMap.setOnMapLongClickListener(this);
            // Set InfoWindow adapter
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoContents(Marker marker) {
                    // Getting view from the layout file custom_info_contents
                    View view = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
                    // Getting reference to the TextView to set title
                    TextView note = (TextView) view.findViewById(R.id.title);
                    note.setText(marker.getTitle());
                    TextView snippet = (TextView) view.findViewById(R.id.snippet);
                    snippet.setText(marker.getSnippet());
                    return view;
                }

                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }
            });
            // A camera position restored from saved state or stored by a jump takes priority over
            // centering on the character.
            if (mCameraPosition != null) {
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
            } else if (mCurrentLocation != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocation, DEFAULT_ZOOM));
            } else {
                Log.d(TAG, "Current location is null. Using defaults.");
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM));
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
            // Buildings load last, after the click listeners and the info window adapter are in
            // place.
            buildingService.loadBuildingsInVicinity(mCurrentJumpLocation, MapsActivity.this);
        }
    }

    /**
     * Converts the old per-player inventory node into the new layout. Each old child becomes a
     * one-item list under the same key, with the key as item id, position 0, a fresh random unique
     * id and this player as owner; the whole map is then written with one setValue on the new
     * node, replacing what was there.
     */
    private void migratePlayerInventory() {
        Constant.playerInventoryRef.child(myPlayer.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String, ArrayList<Inventory>> inventoryMap = new HashMap<>();
                Inventory inventory;
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    inventory = snap.getValue(Inventory.class);
                    ArrayList<Inventory> value = new ArrayList<>();
                    // A random UUID gives each migrated item an id that differs from its item key.
                    String id = "" + UUID.randomUUID();
                    inventory.setId(snap.getKey());
                    inventory.setPostion(0);
                    inventory.setUniqueId(id);
                    inventory.setMainOwnerUId(myPlayer.getUid());
                    Log.e("inventory", id + " s");
                    Log.e("getKey()", snap.getKey() + " s");
                    value.add(inventory);
                    inventoryMap.put(snap.getKey(), value);


                }
                setPlayerInventories(inventoryMap);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Make new entry for the common leader table
     *
     * @param topType
     * @param player
     */
    private void setCommonLeaderBoard(String topType, Player player) {
        // Creates the shared minimums record when none exists yet. setLeaderBoard_builtFlags
        // copies the player's four built-flag counts into it as minimums and returns a new entry,
        // which is written to the year, month and week boards but not to the all-time board.
        CommonLeaderBoard commonLeaderBoard = new CommonLeaderBoard();
        commonLeaderBoard.setId(getMyPlayer().getUid());
        if (topType.equalsIgnoreCase("MostBuiltFlags")) {
            Leaderboard leaderboard = setLeaderBoard_builtFlags(player, commonLeaderBoard, null);
            DatabaseReference reference_year = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInYear").child(player.getUid());
            reference_year.setValue(leaderboard);
            DatabaseReference reference_monthly = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInMonth").child(player.getUid());
            reference_monthly.setValue(leaderboard);
            DatabaseReference reference_weekly = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInWeek").child(player.getUid());
            reference_weekly.setValue(leaderboard);
        }
        // The record is written for any topType, with its id set to this player's uid; for other
        // types its minimums stay at their defaults.
        Constant.leaderBoardReference.child("CommonLeaderBoard").setValue(commonLeaderBoard);
    }

    /**
     * Set new interval for each Player
     *
     * @param commonLeaderBoard
     * @param player
     */
    private void setInterval4BuiltFlags(final CommonLeaderBoard commonLeaderBoard, final Player player) {
        // The chain calls exactly those period updaters whose stored minimum is below the player's
        // count for that period. For example minimums 3, 5, 2 against yearly, monthly, weekly
        // counts 4, 5, 3 update the year and week boards only.
        if ((commonLeaderBoard.getMinimum_builtFlag_yearly() < player.getBuiltFlagsYearly()) &&
                (commonLeaderBoard.getMinimum_builtFlag_monthly() < player.getBuiltFlagsMonthly()) &&
                (commonLeaderBoard.getMinimum_builtFlag_weekly() < player.getBuiltFlagsWeekly())) {
            setInterval4BuiltFlags_Yearly(player, commonLeaderBoard);
            setInterval4BuiltFlags_Monthly(player, commonLeaderBoard);
            setInterval4BuiltFlags_Weekly(player, commonLeaderBoard);
        } else if ((commonLeaderBoard.getMinimum_builtFlag_yearly() < player.getBuiltFlagsYearly()) &&
                (commonLeaderBoard.getMinimum_builtFlag_monthly() < player.getBuiltFlagsMonthly())) {
            setInterval4BuiltFlags_Yearly(player, commonLeaderBoard);
            setInterval4BuiltFlags_Monthly(player, commonLeaderBoard);
        } else if ((commonLeaderBoard.getMinimum_builtFlag_yearly() < player.getBuiltFlagsYearly()) &&
                (commonLeaderBoard.getMinimum_builtFlag_weekly() < player.getBuiltFlagsWeekly())) {
            setInterval4BuiltFlags_Yearly(player, commonLeaderBoard);
            setInterval4BuiltFlags_Weekly(player, commonLeaderBoard);
        } else if ((commonLeaderBoard.getMinimum_builtFlag_monthly() < player.getBuiltFlagsMonthly()) &&
                (commonLeaderBoard.getMinimum_builtFlag_weekly() < player.getBuiltFlagsWeekly())) {
            setInterval4BuiltFlags_Monthly(player, commonLeaderBoard);
            setInterval4BuiltFlags_Weekly(player, commonLeaderBoard);
        } else if ((commonLeaderBoard.getMinimum_builtFlag_yearly() < player.getBuiltFlagsYearly())) {
            setInterval4BuiltFlags_Yearly(player, commonLeaderBoard);
        } else if ((commonLeaderBoard.getMinimum_builtFlag_monthly() < player.getBuiltFlagsMonthly())) {
            setInterval4BuiltFlags_Monthly(player, commonLeaderBoard);
        } else if ((commonLeaderBoard.getMinimum_builtFlag_weekly() < player.getBuiltFlagsWeekly())) {
            setInterval4BuiltFlags_Weekly(player, commonLeaderBoard);
        }
        // The all-time board is updated on every call, whatever the period minimums show.
        setInterval4BuiltFlags_AllTime(player, commonLeaderBoard);
    }

    /**
     * Update BuiltFlag information for all time
     *
     * @param player
     * @param commonLeaderBoard
     */
    private void setInterval4BuiltFlags_AllTime(final Player player, final CommonLeaderBoard commonLeaderBoard) {
        // Updates this player's entry in place when it already exists. Otherwise it reads the
        // whole board ordered by all-time count, lowest first, to make room and to lower the
        // shared minimum, and then adds the player's entry.
        final DatabaseReference reference = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostAllTime").child(getMyPlayer().getUid());
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Leaderboard leaderboard = dataSnapshot.getValue(Leaderboard.class);
                    Leaderboard updatedLeaderboard = setLeaderBoard_builtFlags(player, null, leaderboard);
                    DatabaseReference reference_allTime = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostAllTime").child(player.getUid());
                    reference_allTime.setValue(updatedLeaderboard);
                } else {
                    final DatabaseReference reference_parent = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostAllTime");
                    Query query = reference_parent.orderByChild("builtFlagsAllTime");
                    query.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // With exactly 10 entries the lowest, at index 0, is deleted and index
                            // 1 supplies the next lowest; with fewer, index 0 does. The minimum
                            // becomes the smaller of that entry's count and the player's: a lowest
                            // entry of 6 against a player with 5 gives 5.
                            if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
                                int index = 0;
                                // Only one entry is evaluated; the loop breaks right after it.
                                for (DataSnapshot rootData : dataSnapshot.getChildren()) {
                                    if ((dataSnapshot.getChildrenCount() == 10) && (index == 0)) {
                                        rootData.getRef().removeValue();
                                    } else if (index == 0 || index == 1) {
                                        Leaderboard lowestLeaderboard = rootData.getValue(Leaderboard.class);
                                        if (lowestLeaderboard.getBuiltFlagsAllTime() > player.getBuiltFlagsAllTime()) {
                                            commonLeaderBoard.setMinimum_builtFlag_AllTime(player.getBuiltFlagsAllTime());
                                        } else {
                                            commonLeaderBoard.setMinimum_builtFlag_AllTime(lowestLeaderboard.getBuiltFlagsAllTime());
                                        }
                                        Constant.leaderBoardReference.child("CommonLeaderBoard").setValue(commonLeaderBoard);
                                        Leaderboard newLeaderboard = setLeaderBoard_builtFlags(player, null, null);
                                        DatabaseReference reference_allTime = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostAllTime").child(player.getUid());
                                        reference_allTime.setValue(newLeaderboard);
                                        break;
                                    }
                                    index++;
                                }
                            } else {
                                // On an empty board the player becomes the first entry, so their
                                // count is the minimum.
                                commonLeaderBoard.setMinimum_builtFlag_AllTime(player.getBuiltFlagsAllTime());
                                Constant.leaderBoardReference.child("CommonLeaderBoard").setValue(commonLeaderBoard);
                                Leaderboard newLeaderboard = setLeaderBoard_builtFlags(player, null, null);
                                DatabaseReference reference_allTime = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostAllTime").child(player.getUid());
                                reference_allTime.setValue(newLeaderboard);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Leaderboard newLeaderboard = setLeaderBoard_builtFlags(player, null, null);
                            Constant.leaderBoardReference.child("MostBuiltFlags").child("MostAllTime").child(player.getUid()).setValue(newLeaderboard);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Update BuiltFlag information for a month
     *
     * @param player
     * @param commonLeaderBoard
     */
    private void setInterval4BuiltFlags_Monthly(final Player player, final CommonLeaderBoard commonLeaderBoard) {
        // Same flow as the all-time updater, on the MostInMonth board ordered by
        // builtFlagsMonthly, adjusting the monthly minimum.
        final DatabaseReference reference = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInMonth").child(getMyPlayer().getUid());
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Leaderboard leaderboard = dataSnapshot.getValue(Leaderboard.class);
                    Leaderboard updatedLeaderboard = setLeaderBoard_builtFlags(player, null, leaderboard);
                    DatabaseReference reference_monthly = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInMonth").child(player.getUid());
                    reference_monthly.setValue(updatedLeaderboard);
                } else {
                    final DatabaseReference reference_parent = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInMonth");
                    Query query = reference_parent.orderByChild("builtFlagsMonthly");
                    query.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
                                int index = 0;
                                for (DataSnapshot rootData : dataSnapshot.getChildren()) {
                                    // With 10 entries whose counts rise 2, 3, 4 and so on, the
                                    // entry with 2 is deleted and 3 is compared with the player's
                                    // count; a player with 5 sets the monthly minimum to 3.
                                    if ((dataSnapshot.getChildrenCount() == 10) && (index == 0)) {
                                        rootData.getRef().removeValue();
                                    } else if (index == 0 || index == 1) {
                                        Leaderboard lowestLeaderboard = rootData.getValue(Leaderboard.class);
                                        if (lowestLeaderboard.getBuiltFlagsMonthly() > player.getBuiltFlagsMonthly()) {
                                            commonLeaderBoard.setMinimum_builtFlag_monthly(player.getBuiltFlagsMonthly());
                                        } else {
                                            commonLeaderBoard.setMinimum_builtFlag_monthly(lowestLeaderboard.getBuiltFlagsMonthly());
                                        }
                                        Constant.leaderBoardReference.child("CommonLeaderBoard").setValue(commonLeaderBoard);
                                        Leaderboard newLeaderboard = setLeaderBoard_builtFlags(player, null, null);
                                        DatabaseReference reference_monthly = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInMonth").child(player.getUid());
                                        reference_monthly.setValue(newLeaderboard);
                                        break;
                                    }
                                    index++;
                                }
                            } else {
                                // The first monthly entry sets the monthly minimum to the player's
                                // own count.
                                commonLeaderBoard.setMinimum_builtFlag_monthly(player.getBuiltFlagsMonthly());
                                Constant.leaderBoardReference.child("CommonLeaderBoard").setValue(commonLeaderBoard);
                                Leaderboard newLeaderboard = setLeaderBoard_builtFlags(player, null, null);
                                DatabaseReference reference_monthly = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInMonth").child(player.getUid());
                                reference_monthly.setValue(newLeaderboard);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed read still writes the player's monthly entry, leaving the
                            // minimum as it was.
                            Leaderboard newLeaderboard = setLeaderBoard_builtFlags(player, null, null);
                            Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInMonth").child(player.getUid()).setValue(newLeaderboard);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Update BuiltFalg information for a week
     *
     * @param player
     * @param commonLeaderBoard
     */
    private void setInterval4BuiltFlags_Weekly(final Player player, final CommonLeaderBoard commonLeaderBoard) {
        // Same flow as the all-time updater, on the MostInWeek board ordered by builtFlagsWeekly,
        // adjusting the weekly minimum.
        final DatabaseReference reference = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInWeek").child(getMyPlayer().getUid());
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Leaderboard leaderboard = dataSnapshot.getValue(Leaderboard.class);
                    Leaderboard updatedLeaderboard = setLeaderBoard_builtFlags(player, null, leaderboard);
                    DatabaseReference reference_weekly = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInWeek").child(player.getUid());
                    reference_weekly.setValue(updatedLeaderboard);
                } else {
                    final DatabaseReference reference_parent = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInWeek");
                    Query query = reference_parent.orderByChild("builtFlagsWeekly");
                    query.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
                                int index = 0;
                                for (DataSnapshot rootData : dataSnapshot.getChildren()) {
                                    // A full board of 10 loses its lowest weekly entry before the
                                    // next lowest is compared with the player's weekly count.
                                    if ((dataSnapshot.getChildrenCount() == 10) && (index == 0)) {
                                        rootData.getRef().removeValue();
                                    } else if (index == 0 || index == 1) {
                                        Leaderboard lowestLeaderboard = rootData.getValue(Leaderboard.class);
                                        if (lowestLeaderboard.getBuiltFlagsWeekly() > player.getBuiltFlagsWeekly()) {
                                            commonLeaderBoard.setMinimum_builtFlag_weekly(player.getBuiltFlagsWeekly());
                                        } else {
                                            commonLeaderBoard.setMinimum_builtFlag_weekly(lowestLeaderboard.getBuiltFlagsWeekly());
                                        }
                                        Constant.leaderBoardReference.child("CommonLeaderBoard").setValue(commonLeaderBoard);
                                        Leaderboard newLeaderboard = setLeaderBoard_builtFlags(player, null, null);
                                        DatabaseReference reference_weekly = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInWeek").child(player.getUid());
                                        reference_weekly.setValue(newLeaderboard);
                                        break;
                                    }
                                    index++;
                                }
                            } else {
                                // The first weekly entry sets the weekly minimum to the player's
                                // own count.
                                commonLeaderBoard.setMinimum_builtFlag_weekly(player.getBuiltFlagsWeekly());
                                Constant.leaderBoardReference.child("CommonLeaderBoard").setValue(commonLeaderBoard);
                                Leaderboard newLeaderboard = setLeaderBoard_builtFlags(player, null, null);
                                DatabaseReference reference_weekly = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInWeek").child(player.getUid());
                                reference_weekly.setValue(newLeaderboard);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed read still writes the player's weekly entry, leaving the
                            // minimum as it was.
                            Leaderboard newLeaderboard = setLeaderBoard_builtFlags(player, null, null);
                            Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInWeek").child(player.getUid()).setValue(newLeaderboard);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Update BuiltFlag information for a year
     *
     * @param player
     * @param commonLeaderBoard
     */
    private void setInterval4BuiltFlags_Yearly(final Player player, final CommonLeaderBoard commonLeaderBoard) {
        // Same flow as the all-time updater, on the MostInYear board ordered by builtFlagsYearly,
        // adjusting the yearly minimum.
        final DatabaseReference reference = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInYear").child(getMyPlayer().getUid());
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Leaderboard leaderboard = dataSnapshot.getValue(Leaderboard.class);
                    Leaderboard updatedLeaderboard = setLeaderBoard_builtFlags(player, null, leaderboard);
                    DatabaseReference reference_year = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInYear").child(player.getUid());
                    reference_year.setValue(updatedLeaderboard);
                } else {
                    final DatabaseReference reference_parent = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInYear");
                    Query query = reference_parent.orderByChild("builtFlagsYearly");
                    query.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
                                int index = 0;
                                for (DataSnapshot rootData : dataSnapshot.getChildren()) {
                                    // A full board of 10 loses its lowest yearly entry before the
                                    // next lowest is compared with the player's yearly count.
                                    if ((dataSnapshot.getChildrenCount() == 10) && (index == 0)) {
                                        rootData.getRef().removeValue();
                                    } else if (index == 0 || index == 1) {
                                        Leaderboard lowestLeaderboard = rootData.getValue(Leaderboard.class);
                                        if (lowestLeaderboard.getBuiltFlagsYearly() > player.getBuiltFlagsYearly()) {
                                            commonLeaderBoard.setMinimum_builtFlag_yearly(player.getBuiltFlagsYearly());
                                        } else {
                                            commonLeaderBoard.setMinimum_builtFlag_yearly(lowestLeaderboard.getBuiltFlagsYearly());
                                        }
                                        Constant.leaderBoardReference.child("CommonLeaderBoard").setValue(commonLeaderBoard);
                                        Leaderboard newLeaderboard = setLeaderBoard_builtFlags(player, null, null);
                                        DatabaseReference reference_year = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInYear").child(player.getUid());
                                        reference_year.setValue(newLeaderboard);
                                        break;
                                    }
                                    index++;
                                }
                            } else {
                                // The first yearly entry sets the yearly minimum to the player's
                                // own count.
                                commonLeaderBoard.setMinimum_builtFlag_yearly(player.getBuiltFlagsYearly());
                                Constant.leaderBoardReference.child("CommonLeaderBoard").setValue(commonLeaderBoard);
                                Leaderboard newLeaderboard = setLeaderBoard_builtFlags(player, null, null);
                                DatabaseReference reference_year = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInYear").child(player.getUid());
                                reference_year.setValue(newLeaderboard);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed read still writes the player's yearly entry, leaving the
                            // minimum as it was.
                            Leaderboard newLeaderboard = setLeaderBoard_builtFlags(player, null, null);
                            Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInYear").child(player.getUid()).setValue(newLeaderboard);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Make BuiltFlags information to set the leaderboard
     *
     * @param player
     * @param commonLeaderBoard
     * @param leaderboard
     * @return
     */
    private Leaderboard setLeaderBoard_builtFlags(Player player, CommonLeaderBoard commonLeaderBoard, Leaderboard leaderboard) {
        // Both objects are optional: a non-null commonLeaderBoard gets all four minimums set to
        // the player's counts, and a null leaderboard is replaced by a new one keyed by the
        // player's uid. The returned entry carries the player's current four counts, name and
        // profile image on every path.
        if (commonLeaderBoard != null) {
            commonLeaderBoard.setMinimum_builtFlag_yearly(player.getBuiltFlagsYearly());
            commonLeaderBoard.setMinimum_builtFlag_monthly(player.getBuiltFlagsMonthly());
            commonLeaderBoard.setMinimum_builtFlag_weekly(player.getBuiltFlagsWeekly());
            commonLeaderBoard.setMinimum_builtFlag_AllTime(player.getBuiltFlagsAllTime());
        }
        if (leaderboard == null) {
            leaderboard = new Leaderboard();
            leaderboard.setId(player.getUid());
            leaderboard.setPlayerUid("" + player.getUid());
        }
        leaderboard.setBuiltFlagsYearly(player.getBuiltFlagsYearly());
        leaderboard.setBuiltFlagsMonthly(player.getBuiltFlagsMonthly());
        leaderboard.setBuiltFlagsWeekly(player.getBuiltFlagsWeekly());
        leaderboard.setBuiltFlagsAllTime(player.getBuiltFlagsAllTime());
        leaderboard.setPlayerName(player.getUserName());
        leaderboard.setPlayerProfileImage(player.getProfileImage());
        return leaderboard;
    }

    /**
     * Reads the shared minimums once; with a record present the player's counts are checked
     * against it, otherwise the record and the first entries are created. A cancelled read does
     * nothing.
     */
    private void setMostBuiltFlags() {
        Constant.leaderBoardReference.child("CommonLeaderBoard").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.exists()) {
                    CommonLeaderBoard commonLeaderBoard = dataSnapshot.getValue(CommonLeaderBoard.class);
                    checkInterval4TopType("MostBuiltFlags", commonLeaderBoard, myPlayer);
                } else {
                    setCommonLeaderBoard("MostBuiltFlags", myPlayer);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Replaces the player's whole node under playerInventoriesRef and only logs whether the write
     * succeeded.
     */
    private void setPlayerInventories(HashMap<String, ArrayList<Inventory>> inventoryHashMap) {
        Constant.playerInventoriesRef.child(myPlayer.getUid()).setValue(inventoryHashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("Inventory", "Default inventory added.");
                } else {
                    Log.d("Inventory addException:", "" + task.getException().getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Pays out one reward period across six leaderboards (built flags, spent gold, destroyed
     * flags, destroyed towers, gained EXP, player EXP). Only the built-flags board has a child per
     * period; the other five are the boards that the game writes and their screens show. Each
     * board is read once in order of the child key that its screen orders by (the built-flags
     * board by the period's count) and reversed, so index 0 is the leader, and is emptied after
     * it. The entry at index i gets CHEST_REWARD / (i + 1) in both mana and coins, in integer
     * division. With 2000 that gives 2000, 1000, 666, 500 for the first four entries. The stored
     * reset time is only written from the player-EXP board's callbacks, which include the
     * empty-board and cancelled paths.
     */
    private void setRewardsToDatabase(final long currentTimeSeconds, final String RewardPeriod, final DatabaseReference resetRef, long nextResetDate, final int CHEST_REWARD) {
        // Only the built-flags board depends on the period; the five other boards use fixed nodes,
        // so every period that is due pays and empties them again.
        DatabaseReference reference_parent = null;
        DatabaseReference reference_parent_spentGold = Constant.leaderBoardReference.child("MaxSpentGold");
        DatabaseReference reference_parent_destroyedFlags = Constant.leaderBoardReference.child("DestroyedFlags");
        DatabaseReference reference_parent_destroyedTowers = Constant.leaderBoardReference.child("DestroyedTowers");
        DatabaseReference reference_parent_maxplayer_gainedEXP = Constant.leaderBoardReference.child("MaxPlayerGainEXP");
        DatabaseReference reference_parent_maxplayer_playerexp = Constant.leaderBoardReference.child("MaxPlayerEXP");
        int period = Calendar.WEEK_OF_YEAR;
        String builtFlagsKey = "builtFlagsWeekly";
        // Any RewardPeriod other than "MostInYear" or "MostInMonth", in any letter case, falls
        // through to the weekly built-flags node and calendar field.
        if (RewardPeriod.equalsIgnoreCase("MostInYear")) {
            period = Calendar.YEAR;
            builtFlagsKey = "builtFlagsYearly";
            reference_parent = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInYear");
        } else if (RewardPeriod.equalsIgnoreCase("MostInMonth")) {
            period = Calendar.MONTH;
            builtFlagsKey = "builtFlagsMonthly";
            reference_parent = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInMonth");
        } else {
            reference_parent = Constant.leaderBoardReference.child("MostBuiltFlags").child("MostInWeek");
        }
        // nextResetDate is in seconds while Calendar works in milliseconds, hence the
        // multiplication by 1000 here and the divisions by 1000 below.
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        c.setTimeInMillis(nextResetDate * 1000);
        // The next reset is the first end of the period after now.
        do {
            c.add(period, 1);
        } while (c.getTimeInMillis() / 1000 <= currentTimeSeconds);
        // For a weekly reset due at T and a current time of T plus 10 days, the first step gives T
        // plus 7 days, which is not after now, and the second gives T plus 14 days, which becomes
        // the new reset time.
        final long nextResetSeconds = c.getTimeInMillis() / 1000;
        final DatabaseReference rootReference_builtFlags = reference_parent;
        final DatabaseReference rootReference_spentGold = reference_parent_spentGold;
        final DatabaseReference rootReference_destoryedFlags = reference_parent_destroyedFlags;
        final DatabaseReference rootReference_destoryedTowers = reference_parent_destroyedTowers;
        final DatabaseReference rootReference_max_gained = reference_parent_maxplayer_gainedEXP;
        final DatabaseReference rootReference_max_playerexp = reference_parent_maxplayer_playerexp;

        // orderByChild sorts ascending by the period's count, which is why the list is reversed
        // before paying.
        reference_parent.orderByChild(builtFlagsKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Leaderboard> leaderboard_ArrayLsit = new ArrayList<>();
                for (DataSnapshot rootData : dataSnapshot.getChildren()) {
                    String id = rootData.getKey();
                    Leaderboard leaderboard = rootData.getValue(Leaderboard.class);
                    leaderboard.setId(id);
                    leaderboard_ArrayLsit.add(leaderboard);
                }
                // Reverse the order
                Collections.reverse(leaderboard_ArrayLsit);
                for (int i = 0; i < leaderboard_ArrayLsit.size(); i++) {
                    final Leaderboard current = leaderboard_ArrayLsit.get(i);
                    final int finalI = i;
                    // Each leader's player node is read separately, and a player whose node is
                    // missing gets nothing. The reward is added to the stored mana and coins
                    // rather than replacing them.
                    Constant.PlayerReference.child(current.getPlayerUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                Player leaderPlayer = dataSnapshot.getValue(Player.class);
                                leaderPlayer.setMana(leaderPlayer.getMana() + (CHEST_REWARD / (finalI + 1)));
                                leaderPlayer.setCoins(leaderPlayer.getCoins() + (CHEST_REWARD / (finalI + 1)));
                                playerService.updatePlayerMana(leaderPlayer);
                                playerService.updatePlayerCoins(leaderPlayer);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    // The board is emptied as soon as the last player read has been requested;
                    // those reads go to player nodes, so clearing the board does not affect them.
                    // An empty board never enters the loop and is left as it is.
                    if (i == leaderboard_ArrayLsit.size() - 1) {
                        rootReference_builtFlags.setValue(null);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Same payout and clearing as the built-flags board, ranked by spentGold.
        reference_parent_spentGold.orderByChild("spentGold").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Leaderboard> leaderboard_ArrayList = new ArrayList<>();
                for (DataSnapshot rootData : dataSnapshot.getChildren()) {
                    String id = rootData.getKey();
                    Leaderboard leaderboard = rootData.getValue(Leaderboard.class);
                    leaderboard.setId(id);
                    leaderboard_ArrayList.add(leaderboard);
                }
                Collections.reverse(leaderboard_ArrayList);
                for (int i = 0; i < leaderboard_ArrayList.size(); i++) {
                    final Leaderboard current = leaderboard_ArrayList.get(i);
                    final int finalI = i;
                    Constant.PlayerReference.child(current.getPlayerUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                Player leaderPlayer = dataSnapshot.getValue(Player.class);
                                leaderPlayer.setMana(leaderPlayer.getMana() + (CHEST_REWARD / (finalI + 1)));
                                leaderPlayer.setCoins(leaderPlayer.getCoins() + (CHEST_REWARD / (finalI + 1)));
                                playerService.updatePlayerMana(leaderPlayer);
                                playerService.updatePlayerCoins(leaderPlayer);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    if (i == leaderboard_ArrayList.size() - 1) {
                        rootReference_spentGold.setValue(null);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Same payout and clearing, ranked by destroyedFlag.
        reference_parent_destroyedFlags.orderByChild("destroyedFlag").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Leaderboard> leaderboard_ArrayLsit = new ArrayList<>();
                for (DataSnapshot rootData : dataSnapshot.getChildren()) {
                    String id = rootData.getKey();
                    Leaderboard leaderboard = rootData.getValue(Leaderboard.class);
                    leaderboard.setId(id);
                    leaderboard_ArrayLsit.add(leaderboard);
                }
                Collections.reverse(leaderboard_ArrayLsit);
                for (int i = 0; i < leaderboard_ArrayLsit.size(); i++) {

                    final Leaderboard current = leaderboard_ArrayLsit.get(i);
                    final int finalI = i;
                    Constant.PlayerReference.child(current.getPlayerUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                Player leaderPlayer = dataSnapshot.getValue(Player.class);
                                leaderPlayer.setMana(leaderPlayer.getMana() + (CHEST_REWARD / (finalI + 1)));
                                leaderPlayer.setCoins(leaderPlayer.getCoins() + (CHEST_REWARD / (finalI + 1)));
                                playerService.updatePlayerMana(leaderPlayer);
                                playerService.updatePlayerCoins(leaderPlayer);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    if (i == leaderboard_ArrayLsit.size() - 1) {
                        rootReference_destoryedFlags.setValue(null);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Same payout and clearing, ranked by destroyedTowers.
        reference_parent_destroyedTowers.orderByChild("destroyedTowers").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Leaderboard> leaderboard_ArrayLsit = new ArrayList<>();
                for (DataSnapshot rootData : dataSnapshot.getChildren()) {
                    String id = rootData.getKey();
                    Leaderboard leaderboard = rootData.getValue(Leaderboard.class);
                    leaderboard.setId(id);
                    leaderboard_ArrayLsit.add(leaderboard);
                }
                Collections.reverse(leaderboard_ArrayLsit);
                for (int i = 0; i < leaderboard_ArrayLsit.size(); i++) {
                    final Leaderboard current = leaderboard_ArrayLsit.get(i);
                    final int finalI = i;
                    Constant.PlayerReference.child(current.getPlayerUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                Player leaderPlayer = dataSnapshot.getValue(Player.class);
                                leaderPlayer.setMana(leaderPlayer.getMana() + (CHEST_REWARD / (finalI + 1)));
                                leaderPlayer.setCoins(leaderPlayer.getCoins() + (CHEST_REWARD / (finalI + 1)));
                                playerService.updatePlayerMana(leaderPlayer);
                                playerService.updatePlayerCoins(leaderPlayer);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    if (i == leaderboard_ArrayLsit.size() - 1) {
                        rootReference_destoryedTowers.setValue(null);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Same payout and clearing, ranked by playerGainedExp.
        reference_parent_maxplayer_gainedEXP.orderByChild("playerGainedExp").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Leaderboard> leaderboard_ArrayLsit = new ArrayList<>();
                for (DataSnapshot rootData : dataSnapshot.getChildren()) {
                    String id = rootData.getKey();
                    Leaderboard leaderboard = rootData.getValue(Leaderboard.class);
                    leaderboard.setId(id);
                    leaderboard_ArrayLsit.add(leaderboard);
                }
                Collections.reverse(leaderboard_ArrayLsit);
                for (int i = 0; i < leaderboard_ArrayLsit.size(); i++) {
                    final Leaderboard current = leaderboard_ArrayLsit.get(i);
                    final int finalI = i;
                    Constant.PlayerReference.child(current.getPlayerUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                Player leaderPlayer = dataSnapshot.getValue(Player.class);
                                leaderPlayer.setMana(leaderPlayer.getMana() + (CHEST_REWARD / (finalI + 1)));
                                leaderPlayer.setCoins(leaderPlayer.getCoins() + (CHEST_REWARD / (finalI + 1)));
                                playerService.updatePlayerMana(leaderPlayer);
                                playerService.updatePlayerCoins(leaderPlayer);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    if (i == leaderboard_ArrayLsit.size() - 1) {
                        rootReference_max_gained.setValue(null);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Unlike the other boards, this one checks for an empty result first, so the reset time is
        // stored even when there is no one to pay.
        reference_parent_maxplayer_playerexp.orderByChild("playerExp").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
                    ArrayList<Leaderboard> leaderboard_ArrayLsit = new ArrayList<>();
                    for (DataSnapshot rootData : dataSnapshot.getChildren()) {
                        String id = rootData.getKey();
                        Leaderboard leaderboard = rootData.getValue(Leaderboard.class);
                        leaderboard.setId(id);
                        leaderboard_ArrayLsit.add(leaderboard);
                    }
                    Collections.reverse(leaderboard_ArrayLsit);
                    for (int i = 0; i < leaderboard_ArrayLsit.size(); i++) {
                        final Leaderboard current = leaderboard_ArrayLsit.get(i);
                        final int finalI = i;
                        Constant.PlayerReference.child(current.getPlayerUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Player leaderPlayer = dataSnapshot.getValue(Player.class);
                                    leaderPlayer.setMana(leaderPlayer.getMana() + (CHEST_REWARD / (finalI + 1)));
                                    leaderPlayer.setCoins(leaderPlayer.getCoins() + (CHEST_REWARD / (finalI + 1)));
                                    playerService.updatePlayerMana(leaderPlayer);
                                    playerService.updatePlayerCoins(leaderPlayer);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        if (i == leaderboard_ArrayLsit.size() - 1) {
                            rootReference_max_playerexp.setValue(null);
                            // The reset time is written as the last entry's player read is
                            // requested, not when the reads complete, so failed player reads do
                            // not hold it back.
                            resetRef.setValue(nextResetSeconds);
                        }
                    }
                } else {
                    // An empty board pays no one but still moves the reset time forward.
                    resetRef.setValue(nextResetSeconds);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                resetRef.setValue(nextResetSeconds);
            }
        });
    }

    /**
     * Hides the bottom menu and the top chat bar so a fragment can take the screen; setReplace(1)
     * shows them again.
     */
    private void setVisibilityOfViews() {
        menuLayout_.setVisibility(View.GONE);
        chatLayout_.setVisibility(View.GONE);
    }

    /**
     * The list shows the names of the style ids; picking one stores the id and logs a message, and
     * nothing in this method changes the map itself.
     */
    private void showStylesDialog() {
        List<String> styleNames = new ArrayList<>();
        for (int style : mStyleIds) {
            styleNames.add(getString(style));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.style_choose));
        builder.setItems(styleNames.toArray(new CharSequence[styleNames.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelectedStyleId = mStyleIds[which];
                        String msg = getString(R.string.style_set_to,
                                getString(mSelectedStyleId));
                        Log.d(TAG, msg);

                    }
                });
        builder.show();
    }

    /**
     * Update UI for current device location, if available
     */
    private void updateLocationUI() {
        Log.d(TAG, "updateLocationUI " + mMap + " " + mCurrentLocation);
        if (mMap == null) {
            return;
        }
    }

    /**
     * Sync the server time offset and register the marker click listener
     */
    private void updateMarkers() {
        // The marker click listener is set only when the map exists and both location permissions
        // were granted, so without them marker taps never reach onMarkerClick. initMap and
        // onResume call this, so a later grant takes effect on the next resume or map setup.
        TimeUtil.setServerTimeOffset(this);
        if (mMap != null) {
            if (mLocationPermissionGranted) {
                mMap.setOnMarkerClickListener(this);
            }
        }
    }

    /**
     * Removes the four equipment markers and redraws each slot from equipMap and inventoryMap at
     * mCurrentLocation, at z 11, above the character as initMainCharacter places it at z 10. A
     * slot without an equipped id or without a matching inventory list gets no new marker. Each
     * slot has its own try block, so a failure in one is logged and the others still draw.
     */
    private void updatePlayerMarkerImages() {


        if (armorMarker != null) armorMarker.remove();
        if (weaponMarker != null) weaponMarker.remove();
        if (helmetMarker != null) helmetMarker.remove();
        if (shieldMarker != null) shieldMarker.remove();
        try {
            if (StringUtils.isNotEmpty(equipMap.get(Inventory.InventoryType.ARMOR))) {
                ArrayList<Inventory> inventories = inventoryMap.get(equipMap.get(Inventory.InventoryType.ARMOR));
                if (inventories != null) {
                    for (int i = 0; i < inventories.size(); i++) {
                        // One marker is added, for the first list entry, and kept in armorMarker
                        // to be moved or removed later.
                        armorMarker = mMap.addMarker(new MarkerOptions().position(mCurrentLocation).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(inventories.get(i).getImageName(), 90, 134))).title("host armor").zIndex(11f).draggable(false));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ExeptionIS", e.getLocalizedMessage());
        }

        try {
            if (StringUtils.isNotEmpty(equipMap.get(Inventory.InventoryType.WEAPON))) {
                ArrayList<Inventory> inventories = inventoryMap.get(equipMap.get(Inventory.InventoryType.WEAPON));
                if (inventories != null) {
                    for (int i = 0; i < inventories.size(); i++) {
                        // Only entries that are not upgradeable are drawn, and the first one found
                        // is used; a list without such an entry gives no weapon marker.
                        if (!inventories.get(i).isUpgradeable()) {

                            weaponMarker = mMap.addMarker(new MarkerOptions().position(mCurrentLocation).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(inventories.get(i).getImageName(), 90, 134))).title("host weapon").zIndex(11f).draggable(false));
                            break;

                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ExeptionIS", e.getLocalizedMessage());
        }

        try {
            if (StringUtils.isNotEmpty(equipMap.get(Inventory.InventoryType.SHIELD))) {
                ArrayList<Inventory> inventories = inventoryMap.get(equipMap.get(Inventory.InventoryType.SHIELD));
                if (inventories != null) {
                    for (int i = 0; i < inventories.size(); i++) {
                        shieldMarker = mMap.addMarker(new MarkerOptions().position(mCurrentLocation).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(inventories.get(i).getImageName(), 90, 134))).title("host shield").zIndex(11f).draggable(false));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ExeptionIS", e.getLocalizedMessage());
        }

        try {
            if (StringUtils.isNotEmpty(equipMap.get(Inventory.InventoryType.HELMET))) {
                ArrayList<Inventory> inventories = inventoryMap.get(equipMap.get(Inventory.InventoryType.HELMET));
                if (inventories != null) {
                    for (int i = 0; i < inventories.size(); i++) {
                        helmetMarker = mMap.addMarker(new MarkerOptions().position(mCurrentLocation).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(inventories.get(i).getImageName(), 90, 134))).title("host helmet").zIndex(11f).draggable(false));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ExeptionIS", e.getLocalizedMessage());
        }

    }


    /**
     * Haversine distance in meters on a sphere of radius RADIUS_OF_EARTH_METERS. Two points one
     * degree of latitude apart give dLat = 0.017453 rad, a = sin²(0.008727) = 0.0000762 and c =
     * 0.017453, so the result is about 111,195 m.
     */
    public double CalculationByDistance(LatLng StartP, LatLng EndP) {
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return RADIUS_OF_EARTH_METERS * c;
    }

    /**
     * Gets the server time by writing the server timestamp placeholder and reading the same node
     * back once. Each period whose stored reset time is strictly before now is paid through
     * setRewardsToDatabase with a reward of 2000. The three periods are checked separately, so one
     * call can pay several of them.
     */
    public void checkRewards() {
        Constant.UtilityReference.child("TakeServerTime").setValue(ServerValue.TIMESTAMP);
        Constant.UtilityReference.child("TakeServerTime").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The stored timestamp is in milliseconds, so 123,456,789 ms becomes 123,456 s
                // after integer division.
                final Long currentTimeSeconds = (Long) dataSnapshot.getValue() / 1000;

                Constant.UtilityReference.child("Rewards").child("ResetTime").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The first run on an empty database seeds all three reset times with the
                        // same constant and pays out nothing.
                        if (dataSnapshot.exists()) {
                            ResetTime model = dataSnapshot.getValue(ResetTime.class);
                            Long nextResetYearly = model.getNextResetYearly();
                            Long nextResetMonthly = model.getNextResetMonthly();
                            Long nextResetWeekly = model.getNextResetWeekly();
                            if (currentTimeSeconds > nextResetYearly) {
                                setRewardsToDatabase(currentTimeSeconds, "MostInYear", Constant.UtilityReference.child("Rewards").child("ResetTime").child("nextResetYearly"), nextResetYearly, 2000);
                            }
                            if (currentTimeSeconds > nextResetMonthly) {
                                setRewardsToDatabase(currentTimeSeconds, "MostInMonth", Constant.UtilityReference.child("Rewards").child("ResetTime").child("nextResetMonthly"), nextResetMonthly, 2000);
                            }
                            if (currentTimeSeconds > nextResetWeekly) {
                                setRewardsToDatabase(currentTimeSeconds, "MostInWeek", Constant.UtilityReference.child("Rewards").child("ResetTime").child("nextResetWeekly"), nextResetWeekly, 2000);
                            }
                        } else {
                            ResetTime resetTime = new ResetTime();
                            resetTime.setNextResetYearly(ConstantValues.Default_RewardsTime_Yearly);
                            resetTime.setNextResetMonthly(ConstantValues.Default_RewardsTime_Monthly);
                            resetTime.setNextResetWeekly(ConstantValues.Default_RewardsTime_Weekly);
                            Constant.UtilityReference.child("Rewards").child("ResetTime").setValue(resetTime);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shows the respawn overlay and updates its countdown about once a second from the stored
     * killed time; the first tick runs as soon as the main thread is free. With 12 seconds elapsed
     * the text reads 3 seconds. At 15 seconds or more it hides the overlay, restores 100 HP
     * locally and in the database, and adds the level, character, health and equipment markers
     * back.
     */
    public void countPlayerRevive() {
        respawnBack.setVisibility(View.VISIBLE);

        final Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                int killedDifference = MapUtils.timeDifferenceInSecond(myPlayer.getKilledTime(), MapsActivity.this);
                respawnText.setText("You have died and will re-spawn in " + String.valueOf(PLAYER_RESPAWN_SECOND - killedDifference) + " seconds");
                // The difference is computed again on each tick from the killed time, so the
                // countdown stays right even if a tick runs late.
                if (killedDifference < PLAYER_RESPAWN_SECOND) {
                    h.postDelayed(this, 1000);
                } else {

                    respawnBack.setVisibility(View.GONE);
                    myPlayer.setCurrentHP(100);
                    playerService.updatePlayerHp(myPlayer);
                    // The character comes back at z 99, above the equipment markers at z 11.
                    levelMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(mCurrentLocation.latitude + 0.00003, mCurrentLocation.longitude - 0.00001)).icon(BitmapDescriptorFactory.fromBitmap(drawTextMarker(myPlayer.getLevel()))));
                    characterMarker =
                            mMap.addMarker(new MarkerOptions().position(mCurrentLocation).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("character_" + myPlayer.getAppearance(), 90, 134))).title("host").zIndex(99f));
                    // Full health image
                    String progressImageName = "progresshp" + String.valueOf(1);
                    Bitmap progress_player = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(progressImageName, "drawable", getPackageName()));
                    healthPercentageMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(mCurrentLocation.latitude - HEALTH_MARKER_OFFSET1, mCurrentLocation.longitude - HEALTH_MARKER_OFFSET2)).icon(BitmapDescriptorFactory.fromBitmap(progress_player)).title("playerHealth").anchor((float) 0, (float) 1).zIndex(11f));
                    updatePlayerMarkerImages();
                }

            }
        });

    }

    /**
     * Draws level + 1 in black 20 px text at (10, 20) on a 100 × 100 ARGB_8888 bitmap, whose
     * pixels start transparent; level 0 is shown as 1.
     */
    public Bitmap drawTextMarker(int level) {
        int width = 100;
        int height = 100;
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        float x = 10; //position of the text
        float y = 20; //position of the text
        Paint mPaint = new Paint();
        mPaint.setTextSize(20); //the size of the text
        mPaint.setColor(Color.BLACK); //the color of the text
        mCanvas.drawText(String.valueOf(level + 1), x, y, mPaint);
        return mBitmap;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public GeoFire getBuildingGeo() {
        return buildingGeo;
    }

    public GeoQuery getBuildingGeoQuery() {
        return buildingGeoQuery;
    }

    public Map<String, BuildingModel> getBuildingModelMap() {
        return buildingModelMap;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Marker getCharacterMarker() {
        return characterMarker;
    }

    public Map<String, DraggableCircle> getCircleMap() {
        return mCircleMap;
    }

    public Map<String, City_TowerModel> getCityTowerMap() {
        return cityTowerMap;
    }

    public GeoQuery getCity_TowerGeoQuery() {
        return city_towerGeoQuery;
    }

    public LatLng getCurrentLocation() {
        return mCurrentLocation;
    }

    public DottedCircle getDottedCircle() {
        return dottedCircle;
    }

    public Map<String, Marker> getDottedCircleMarkerMap() {
        return mDottedCircleMarkerMap;
    }

    public GeoFire getEnvObjSpawnGeo() {
        return envObjSpawnGeo;
    }

    public GeoQuery getEnvObjSpawnGeoQuery() {
        return envObjSpawnGeoQuery;
    }

    public Map<String, EnvObjectSpawn> getEnvObjectSpawnMap() {
        return envObjectSpawnMap;
    }

    public Map<Inventory.InventoryType, String> getEquipMap() {
        return equipMap;
    }

    public Marker getHealthPercentageMarker() {
        return healthPercentageMarker;
    }

    /**
     * Builds the App Indexing action for this page.
     */
    public Action getIndexApiAction() {
        // Describes this page as a completed view action; onStart and onStop pass it to the App
        // Indexing start and end calls.
        Thing object = new Thing.Builder()
                .setName("Maps Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    public Map<String, ArrayList<Inventory>> getInventoryItemMap() {
        return inventoryItemMap;
    }

    public Map<String, ArrayList<Inventory>> getInventoryMap() {
        return inventoryMap;
    }

    public GeoFire getItemGeo() {
        return itemGeo;
    }

    public GeoQuery getItemGeoQuery() {
        return itemGeoQuery;
    }

    public LatLngInterpolator getLatLngInterpolator() {
        return latLngInterpolator;
    }

    public MainCharacter getMainCharacter() {
        return mainCharacter;
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public GeoFire getMonsterSpawnGeo() {
        return monsterSpawnGeo;
    }

    public GeoQuery getMonsterSpawnGeoQuery() {
        return monsterSpawnGeoQuery;
    }

    public Map<String, MonsterSpawn> getMonsterSpawnMap() {
        return monsterSpawnMap;
    }

    public Player getMyPlayer() {
        return myPlayer;
    }

    public int getNumServicesLoaded() {
        return numServicesLoaded;
    }

    public GeoFire getPlayerGeo() {
        return playerGeo;
    }

    public GeoQuery getPlayerGeoQuery() {
        return playerGeoQuery;
    }

    public Map<String, Map<Inventory.InventoryType, Marker>> getPlayerInventoryMarkerMap() {
        return playerInventoryMarkerMap;
    }

    public Map<String, Player> getPlayerMap() {
        return playerMap;
    }

    public Map<String, Marker> getPlayerMarkerMap() {
        return playerMarkerMap;
    }

    public long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public boolean isCurrentlyAttacking() {
        return currentlyAttacking;
    }

    public boolean isCurrentlyBeingHealed() {
        return currentlyBeingHealed;
    }

    public boolean isCurrentlyBuilding() {
        return currentlyBuilding;
    }

    public boolean isDoneLoadingServerTime() {
        return doneLoadingServerTime;
    }

    /**
     * For city_tower it opens the room menu for the marker's City_TowerModel; any other value
     * opens a plain alert, and only tower adds buttons to it. The room menu compares
     * UserDetails.username with the Top, Down, Left and Right slots to decide whether the player
     * holds a room, which switches the rent button between Rent and End Lease.
     */
    public void listDialog(String value, final Marker marker) {
        if (value == "city_tower") {
            tempTower = (City_TowerModel) marker.getTag();
            if (tempTower != null) {
                if (!tempTower.Top.equals(UserDetails.username) && !tempTower.Down.equals(UserDetails.username) && !tempTower.Left.equals(UserDetails.username) && !tempTower.Right.equals(UserDetails.username)) {
                    CityTowerDetails.str_Rent = "Rent";
                }
                else {
                    CityTowerDetails.str_Rent = "End Lease";
                }
                // statusRef is the node that the slot and status writes below go to.
                CityTowerDetails.statusRef=tempTower.selectedRef;
                final AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
                View view;
                LayoutInflater inflater = this.getLayoutInflater();
                view = inflater.inflate(R.layout.city_tower_menu, null);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                ((TextView) view.findViewById(R.id.rent_tower_button)).setText(CityTowerDetails.str_Rent);
                (view.findViewById(R.id.visit_tower_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        // Visiting is a non-animated move, so the character jumps to the tower and
                        // the area reloads around it.
                        movePlayerMarkers(marker.getPosition(), false);
                        dialog.dismiss();
                    }
                });
                Button btn_move=(Button) view.findViewById(R.id.enter_tower_button);
                // The range checks below hide the enter and rent buttons.
                btn_move.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        if (CityTowerDetails.str_Rent.equals("Rent")) {
                            Toast.makeText(getApplicationContext(), "You have to rent a room to enter this tower.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Moves with animation toward the last touch location, marks the
                            // player's own room Online both in the database and on the local
                            // model, then opens the tower hall fragment through setReplace(25).
                            movePlayerMarkers(touchLocation, true);
                            if (tempTower.Top.equals(UserDetails.username)) {
                                CityTowerDetails.statusRef.child("Top_status").setValue("Online");
                                tempTower.Top_status="Online";
                            } else if (tempTower.Down.equals(UserDetails.username)) {
                                CityTowerDetails.statusRef.child("Down_status").setValue("Online");
                                tempTower.Down_status="Online";
                            } else if (tempTower.Left.equals(UserDetails.username)) {
                                CityTowerDetails.statusRef.child("Left_status").setValue("Online");
                                tempTower.Left_status="Online";
                            } else if (tempTower.Right.equals(UserDetails.username)) {
                                CityTowerDetails.statusRef.child("Right_status").setValue("Online");
                                tempTower.Right_status="Online";
                            }
                            setReplace(25);
                        }
                        dialog.dismiss();
                    }
                });
                if(!MapUtils.pointWithinCircle(touchLocation, dottedCircle.getCircle()) || CityTowerDetails.str_Rent == "Rent"){
                    btn_move.setVisibility(View.GONE);
                }
                Button btn_rent = (Button) view.findViewById(R.id.rent_tower_button);
                btn_rent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        // Renting takes the first free slot in the order Top, Down, Left, Right,
                        // where a dash marks a free slot; with all four taken only a toast is
                        // shown. Ending a lease resets the player's slot to a dash. Either way the
                        // edited model is put back on the marker so the next menu sees it.
                        if(CityTowerDetails.str_Rent.equals("Rent")){
                            //set room details
                    if(tempTower.Top.equals("-")){
                        CityTowerDetails.statusRef.child("Top").setValue(UserDetails.username);
                        tempTower.Top = UserDetails.username;
                    }else if(tempTower.Down.equals("-")){
                        CityTowerDetails.statusRef.child("Down").setValue(UserDetails.username);
                        tempTower.Down = UserDetails.username;
                    }else if(tempTower.Left.equals("-")){
                        CityTowerDetails.statusRef.child("Left").setValue(UserDetails.username);
                        tempTower.Left = UserDetails.username;
                    }else if(tempTower.Right.equals("-")){
                        CityTowerDetails.statusRef.child("Right").setValue(UserDetails.username);
                        tempTower.Right = UserDetails.username;
                    }else{
                        Toast.makeText(getBaseContext(),"The rooms are over.", Toast.LENGTH_SHORT).show();
                    }
                        }
                    else {
                            if(tempTower.Top.equals(UserDetails.username)){
                                //clear room details
                                CityTowerDetails.statusRef.child("Top").setValue("-");
                                tempTower.Top = "-";
                            }else if(tempTower.Down.equals(UserDetails.username)){
                                //clear room details
                                CityTowerDetails.statusRef.child("Down").setValue("-");
                                tempTower.Down = "-";
                            }else if(tempTower.Left.equals(UserDetails.username)){
                                //clear room details
                                CityTowerDetails.statusRef.child("Left").setValue("-");
                                tempTower.Left = "-";
                            }else if(tempTower.Right.equals(UserDetails.username)){
                                //clear room details
                                CityTowerDetails.statusRef.child("Right").setValue("-");
                                tempTower.Right = "-";
                            }
                        }
                        // The toast shows the button text as it was when the menu opened, Rent or
                        // End Lease.
                        Toast.makeText(getBaseContext(),CityTowerDetails.str_Rent, Toast.LENGTH_SHORT).show();
                        marker.setTag(tempTower);
                        dialog.dismiss();
                    }
                });
                if(!MapUtils.pointWithinCircle(touchLocation, dottedCircle.getCircle())){
                    btn_rent.setVisibility(View.GONE);
                }
                (view.findViewById(R.id.info_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        Toast.makeText(getBaseContext(),"Info coming soon...", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                (view.findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            // This path builds a non-cancelable alert titled Alert; the switch adds a message and
            // buttons only for the tower value.
            AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
            builder.setTitle("Alert");
            switch (value) {
                case "tower":
                    builder.setMessage("Spiderman\'s Tower")
                            .setCancelable(false)
                            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .setNeutralButton("Visit", new DialogInterface.OnClickListener() {
                                // After 1200 ms the character is hidden and the selected marker's
                                // info window shows a visiting title; the title is set back to
                                // Tower right after the window opens.
                                public void onClick(final DialogInterface dialog, int id) {
                                    Handler h = new Handler();
                                    h.postDelayed(new Runnable() {
                                        public void run() {
                                            characterMarker.setAlpha(0);
                                            sel_marker.setTitle("Spiderman is visiting tower!");
                                            sel_marker.showInfoWindow();
                                            sel_marker.setTitle("Tower");
                                        }
                                    }, 1200);
                                }
                            })
                            .setNegativeButton("Destroy Tower", new DialogInterface.OnClickListener() {
                                // Removes from the map every building circle whose center equals
                                // the selected marker's position exactly; the marker itself and
                                // the mCircleMap entry remain.
                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    // Remove the circle of the tower
                                    LatLng locationOfTower = sel_marker.getPosition();
                                    for (DraggableCircle d : mCircleMap.values()) {
                                        if (d.getCircle().getCenter().latitude == sel_marker.getPosition().latitude &&
                                                d.getCircle().getCenter().longitude == sel_marker.getPosition().longitude) {
                                            d.getCircle().remove();
                                        }
                                    }
                                }
                            });
                    break;
            }
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Lists one button for each tracked marker within 20 m of the point, inside the dotted circle
     * and visible, followed by a Cancel button. Tapping a marker's button closes the dialog and
     * runs doMarkerAction on that marker.
     */
    public void listDialogForMultipleSelection(final LatLng latLng) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MapsActivity.this);
        LayoutInflater dInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = dInflater.inflate(R.layout.multiple_selection, null);
        builder.setView(view);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        // The 20 m limit and the circle and visibility checks match the grouping test in
        // onMarkerClick, so the markers that caused the dialog are the ones listed.
        for (final Marker marker : mDottedCircleMarkerMap.values()) {
            double distance = SphericalUtil.computeDistanceBetween(marker.getPosition(), latLng);
            if (distance < 20 && MapUtils.pointWithinCircle(marker.getPosition(), dottedCircle.getCircle()) && marker.isVisible()) {
                Log.d("In Marker title", marker.getTitle());
                Log.d("In Marker distance", String.valueOf(distance));
                Button btnTag = new Button(this);
                String title = marker.getTitle();
                // Titles containing tree or stone collapse to that word, and the own character
                // shows the player's user name; any other title is shown unchanged.
                if (title.contains("tree")) title = "tree";
                else if (title.contains("stone")) title = "stone";
                else if (title.contains("host")) title = myPlayer.getUserName();
                btnTag.setText(title);
                btnTag.setBackgroundResource(R.drawable.inventory_dialog_button_background);
                btnTag.setTextColor(Color.rgb(98, 64, 16));
                btnTag.setTypeface(btnTag.getTypeface(), Typeface.BOLD);
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.buttonlayout);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.addView(btnTag, lp);
                // LinearLayout.LayoutParams extends MarginLayoutParams, so the cast holds and the
                // button gets a 15 px top margin.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) btnTag.getLayoutParams();
                mlp.setMargins(0, 15, 0, 0);
                btnTag.setLayoutParams(mlp);
                btnTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        doMarkerAction(marker);

                    }
                });
            }
        }
        Button btnCancel = new Button(this);
        btnCancel.setText("Cancel");
        btnCancel.setBackgroundColor(Color.rgb(94, 27, 11));
        btnCancel.setTextColor(Color.WHITE);
        btnCancel.setTypeface(btnCancel.getTypeface(), Typeface.BOLD);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.buttonlayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(btnCancel, lp);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) btnCancel.getLayoutParams();
        mlp.setMargins(0, 15, 0, 0);
        btnCancel.setLayoutParams(mlp);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Ignores the request while the respawn overlay is visible. With animated true the character
     * and its markers walk to latLng inside the current area; with false the move is a jump that
     * drops area markers, moves the area center to latLng and reloads everything around it.
     */
    public void movePlayerMarkers(LatLng latLng, boolean animated) {
        // first check to see if player is respawning
        if (respawnBack.getVisibility() == View.GONE) {
            if (animated) {
                // Use animated markers
                if (MapUtils.pointWithinCircle(touchLocation, dottedCircle.getCircle())) {
                    characterMarker.setAlpha(1);
                    MarkerAnimation.animateDistinctHandlerMarkerToGB(characterMarker, handlerUser, latLng, latLngInterpolator);
                    MarkerAnimation.animateDistinctHandlerMarkerToGB(levelMarker, handlerLevel, new LatLng(latLng.latitude + 0.00003, latLng.longitude - 0.00001), latLngInterpolator);
                    MarkerAnimation.animateDistinctHandlerMarkerToGB(healthPercentageMarker, handlerHealth, new LatLng(latLng.latitude - HEALTH_MARKER_OFFSET1, latLng.longitude - HEALTH_MARKER_OFFSET2), latLngInterpolator);
                    if (armorMarker != null)
                        MarkerAnimation.animateDistinctHandlerMarkerToGB(armorMarker, handlerArmor, latLng, latLngInterpolator);
                    if (weaponMarker != null)
                        MarkerAnimation.animateDistinctHandlerMarkerToGB(weaponMarker, handlerWeapon, latLng, latLngInterpolator);
                    if (shieldMarker != null)
                        MarkerAnimation.animateDistinctHandlerMarkerToGB(shieldMarker, handlerShield, latLng, latLngInterpolator);
                    if (helmetMarker != null)
                        MarkerAnimation.animateDistinctHandlerMarkerToGB(helmetMarker, handlerHelmet, latLng, latLngInterpolator);
                    // The stored location is updated at once, while the animation is still
                    // running.
                    updatePlayerLocation(latLng);
                    Log.d("movePlayerMarkers", String.valueOf(touchLocation));
                } else {
                    if (splashImage.getVisibility() == View.GONE) {
                        Toast.makeText(getApplicationContext(), "You cannot go here, build a flag", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Remove non-flag markers of the old location
                Iterator it = mDottedCircleMarkerMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Marker> pair = (Map.Entry) it.next();
                    Log.d("moveplayer", pair.getValue().getTitle());
                    // Flag markers stay tracked across a jump; every other entry is dropped from
                    // the map of tracked markers.
                    if (!"flag".equalsIgnoreCase(pair.getValue().getTitle())) {
                        // Spawn and city tower markers are drawn again by the loaders below.
                        Object tag = pair.getValue().getTag();
                        if (tag instanceof Monster && ((Monster) tag).getProgressMarker() != null) {
                            ((Monster) tag).getProgressMarker().remove();
                        }
                        if (tag instanceof Monster || tag instanceof EnvObject || tag instanceof City_TowerModel) {
                            pair.getValue().remove();
                        }
                        // Player markers and any other markers not removed above stay drawn but
                        // are no longer tracked for tap grouping.
                        it.remove();
                    }
                }
                // Re-adds the own character under its uid, since the loop above dropped it too.
                mDottedCircleMarkerMap.put(myPlayer.getUid(), characterMarker);
                // Jump to new location and reload markers
                myPlayer.setLastJumpLocation(new LatLngRT(latLng));
                mCurrentJumpLocation = latLng;
                // updatePlayerLocation runs before the loaders and sets mCurrentLocation to
                // latLng, which the new dotted circle below is centered on.
                updatePlayerLocation(latLng);
                playerService.loadPlayersInVicinity(latLng, MapsActivity.this);
                buildingService.loadBuildingsInVicinity(latLng, MapsActivity.this);
                monsterSpawnService.loadSpawnsInVicinity(latLng, MapsActivity.this);
                envObjSpawnService.loadSpawnsInVicinity(latLng, MapsActivity.this);
                cityTowerService.loadCityTowersInVicinity(latLng, MapsActivity.this);
                characterMarker.setPosition(latLng);
                levelMarker.setPosition(new LatLng(latLng.latitude + 0.00003, latLng.longitude - 0.00001));
                healthPercentageMarker.setPosition(new LatLng(latLng.latitude - HEALTH_MARKER_OFFSET1, latLng.longitude - HEALTH_MARKER_OFFSET2));
                if (armorMarker != null) armorMarker.setPosition(latLng);
                if (weaponMarker != null) weaponMarker.setPosition(latLng);
                if (shieldMarker != null) shieldMarker.setPosition(latLng);
                if (helmetMarker != null) helmetMarker.setPosition(latLng);
                dottedCircle.getCircle().remove();
                dottedCircle = new DottedCircle(mCurrentLocation, mMap);
                // Other players outside the new circle are hidden and those inside are shown;
                // markers that the loaders add later are not checked here.
                for (Marker playerMarker : playerMarkerMap.values()) {
                    boolean markerWithin = MapUtils.pointWithinCircle(playerMarker.getPosition(), dottedCircle.getCircle());
                    if (!markerWithin) {
                        playerMarker.setVisible(false);
                    } else {
                        playerMarker.setVisible(true);
                    }
                }
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        latLng, DEFAULT_ZOOM));
                // Storing the camera lets initMap restore this view if the map is set up again.
                mCameraPosition = mMap.getCameraPosition();
            }
        }
    }

    /**
     * Called when user clicks back button
     */
    @Override
    public void onBackPressed() {
        // One back-stack entry returns to the bare map through setReplace(1), more than one pops a
        // single entry, and an empty stack marks the player logged out and leaves the app.
        Log.d(TAG, "onBackPressed" + getSupportFragmentManager().getBackStackEntryCount());
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount == 1) {
            setReplace(1);
        } else if (backStackCount > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            playerService.logoutPlayer(myPlayer);
            finish();
            // finishAffinity also finishes the activities below this one that share its affinity.
            finishAffinity();
            moveTaskToBack(true);
            super.onBackPressed();
        }
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // The map is requested only once Play services are connected, because getDeviceLocation
        // uses the client.
        Log.d(TAG, "onConnected " + mMap);
        createMap();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be
        // returned in onConnectionFailed.
        Log.d(TAG, "Play services connection failed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        Log.d(TAG, "Play services connection suspended");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The static travel list is cleared and rebuilt from the parallel city arrays on every
        // creation.
        travelItemArrayList_Travel.clear();
        for (int i = 0; i < city_name.length; i++) {
            TravelItem travelItem = new TravelItem();
            travelItem.setCityName(city_name[i]);
            travelItem.setLatitude(city_latitude[i]);
            travelItem.setLongitude(city_longitude[i]);
            travelItemArrayList_Travel.add(travelItem);
        }
        // Set up Firebase GeoFire
        playerGeo = new GeoFire(FirebaseDatabase.getInstance().getReference("player_geo"));
        buildingGeo = new GeoFire(FirebaseDatabase.getInstance().getReference("building_geo"));
        itemGeo = new GeoFire(FirebaseDatabase.getInstance().getReference("item_geo"));
        monsterSpawnGeo = new GeoFire(FirebaseDatabase.getInstance().getReference("monsterSpawn_geo"));
        envObjSpawnGeo = new GeoFire(FirebaseDatabase.getInstance().getReference("envObjSpawn_geo"));
        city_towerGeo = new GeoFire(FirebaseDatabase.getInstance().getReference("citytower_geo"));
        // Get intent
        myPlayer = (Player) getIntent().getExtras().getParcelable("PlayerData");
        playerService.loginPlayer(myPlayer);
        Log.e("mPlayer", myPlayer.getEmail() + "\n" + myPlayer.getUid());
        // Seeding the four slots with null lets updatePlayerMarkerImages skip them until the equip
        // listener supplies ids.
        equipMap.put(Inventory.InventoryType.ARMOR, null);
        equipMap.put(Inventory.InventoryType.WEAPON, null);
        equipMap.put(Inventory.InventoryType.HELMET, null);
        equipMap.put(Inventory.InventoryType.SHIELD, null);
        // Both calls only start asynchronous reads: the first may migrate old inventory data, and
        // checkRewards may pay out overdue leaderboard rewards.
        checkForEmptyInventory();
        //Check Rewards
        checkRewards();
        // Keeps myPlayer's coin count in step with the database while the activity lives; the
        // stored value is read through its text form and parsed as an int.
        Constant.PlayerReference.child(myPlayer.getUid()).child("coins").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int coins = Integer.parseInt(dataSnapshot.getValue().toString());
                myPlayer.setCoins(coins);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        itemService.loadInventoryMap(inventoryItemMap, this);
        // A missing token is treated as empty so the comparison below can run; the stored token is
        // rewritten when the instance id service flags a change or the two tokens differ.
        if (myPlayer.getNotificationToken() == null) {
            myPlayer.setNotificationToken("");
        }
        if (MyFirebaseInstanceIDService.token_change == 1 || !myPlayer.getNotificationToken().equals(FirebaseInstanceId.getInstance().getToken())) {
            Log.e("goodmorning", "Iam here" + MyFirebaseInstanceIDService.token_change);
            Constant.PlayerReference.child(myPlayer.getUid()).child("notificationToken").setValue(FirebaseInstanceId.getInstance().getToken());
        }

        // A player without a stored location starts at mDefaultLocation, which also becomes the
        // jump location, and a player without a jump location jumps from their current location;
        // each change is written back.
        if (myPlayer.getLocation() == null) {
            // Initialize with default location
            myPlayer.setLocation(new LatLngRT(mDefaultLocation.latitude, mDefaultLocation.longitude));
            myPlayer.setLastJumpLocation(new LatLngRT(mDefaultLocation.latitude, mDefaultLocation.longitude));
            playerService.updatePlayerLoc(myPlayer);
        }
        if (myPlayer.getLastJumpLocation() == null) {
            myPlayer.setLastJumpLocation(new LatLngRT(
                    myPlayer.getLocation().getLatitude(), myPlayer.getLocation().getLongitude()
            ));
            playerService.updatePlayerLoc(myPlayer);
        }
        mCurrentLocation = new LatLng(myPlayer.getLocation().getLatitude(), myPlayer.getLocation().getLongitude());
        mCurrentJumpLocation = new LatLng(myPlayer.getLastJumpLocation().getLatitude(), myPlayer.getLastJumpLocation().getLongitude());
        // The geo index gets the stored location before any restored state replaces
        // mCurrentLocation below.
        playerGeo.setLocation(myPlayer.getUid(), new GeoLocation(mCurrentLocation.latitude, mCurrentLocation.longitude));
        // Retrieve location and camera position from saved instance state.
        if (savedInstanceState != null) {
            // Restored state overrides both positions taken from the player, and a saved camera
            // position makes initMap restore the previous view.
            mCurrentLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            mCurrentJumpLocation = savedInstanceState.getParcelable(KEY_JUMP_LOCATION);
            mCameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }

        // Build the map.
        setContentView(R.layout.activity_maps);
        // Initialize versionName
        String version = ForceUpdateChecker.getAppVersion(this);
        final TextView versionName = (TextView) findViewById(R.id.appVersionMaps);
        if (version != null) {
            versionName.setText("v" + version);
        }
        // Initialize the progress bar
        loadProgress = (ProgressBar) findViewById(R.id.loadMap);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The bar width is three quarters of the screen width in integer math: on a 1080 px
        // screen, (1080 / 4) * 3 = 810 px.
        loadProgress.getLayoutParams().width = (width / 4) * 3;
        loadProgress.invalidate();
        loadProgress.setProgress(0);
        final Handler h = new Handler();
        // Polls every 600 ms: with 3 of 7 loaders reported the bar shows 3 * 100 / 7 = 42 percent,
        // and at 7 it shows 100 and hides the splash views. The first run happens after onCreate
        // returns, so splashImage and splashText are assigned by then.
        h.post(new Runnable() {
            @Override
            public void run() {
                int percentage = ((numServicesLoaded * 100) / TOTAL_NUM_SERVICES);
                loadProgress.setProgress(percentage);
                if (percentage < 100) {
                    h.postDelayed(this, 600);
                } else {
                    splashImage.setVisibility(View.GONE);
                    splashText.setVisibility(View.GONE);
                    loadProgress.setVisibility(View.GONE);
                    versionName.setVisibility(View.GONE);
                }
            }
        });

        splashImage = (ImageView) findViewById(R.id.splashImage);
        splashText = (TextView) findViewById(R.id.splashText);
        // Initialize the respawn screen
        respawnBack = (FrameLayout) findViewById(R.id.respawnBack);
        respawnText = (TextView) findViewById(R.id.respawnText);
        // A killed time later than now gives a negative difference; it is replaced by the current
        // server-adjusted time and saved. The difference is still below 15 then, so
        // countPlayerRevive starts and counts a full 15 seconds from the new time.
        String killedTime = myPlayer.getKilledTime();
        if (killedTime != null) {
            int killedDifference = MapUtils.timeDifferenceInSecond(killedTime, MapsActivity.this);
            if (killedDifference < 0) {
                Log.e(TAG, "Negative killed time: " + killedDifference);
                String nowTimeFormatted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(TimeUtil.getCurrentTimeWithOffset(this));
                myPlayer.setKilledTime(nowTimeFormatted);
                playerService.updatePlayerKilledTime(myPlayer);
            }
            if (killedDifference < PLAYER_RESPAWN_SECOND) {
                countPlayerRevive();
            }
        }
        setupDrawer();
        // Construct a GoogleApiClient for the {@link Places#GEO_DATA_API} using AutoManage
        // functionality
        buildGoogleApiClient();
        // Now, call connect() on mGoogleApiClient to connect to Google Play Services.
        mGoogleApiClient.connect();
        // Initialize top charbar and bottom menu layout
        chatLayout_ = (LinearLayout) findViewById(R.id.topCharbar);
        menuLayout_ = (LinearLayout) findViewById(R.id.menuLayout);
        // The empty click handler makes the menu bar consume taps so they do not reach the map
        // beneath it.
        menuLayout_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        SharedPreferences sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        final Button btnMap = (Button) findViewById(R.id.btnMap);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setReplace(2) opens the main menu fragment.
                setReplace(2);
            }
        });
        // This second client serves only App Indexing; onStart connects it and onStop disconnects
        // it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        latLngInterpolator = new LatLngInterpolator.Spherical();

        timer = new Timer();
        updateProfile = new CustomTimerTask(this);
        // Runs CustomTimerTask every 200 ms, starting immediately, until onDestroy cancels the
        // timer.
        timer.scheduleAtFixedRate(updateProfile, 0, 200);

        final TextView txt_chat = (TextView) findViewById(R.id.chatView);
        txt_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap goes through MapUtils.checkBanList with 12, the setReplace identifier of
                // the global chat fragment.
                MapUtils.checkBanList(MapsActivity.this, 12);

            }
        });
        Firebase.setAndroidContext(MapsActivity.this);
        // limitToLast(1) keeps only the newest message by dateCreated, and the listener stays
        // attached, so the chat bar follows each new message. Own messages are prefixed with You,
        // and a message from a blocked player leaves the previous text in place.
        Query lastMessageQuery = Constant.messagesRef.orderByChild("dateCreated").limitToLast(1);
        lastMessageQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    txt_chat.setText("");
                } else {
                    DataSnapshot messageSnapshot = dataSnapshot.getChildren().iterator().next();
                    ChatMessage chatMessage = messageSnapshot.getValue(ChatMessage.class);
                    if (chatMessage.getUid().equals(getMyPlayer().getUid())) {
                        txt_chat.setText("You : " + chatMessage.getMessage());
                    } else if (chatMessage != null && (myPlayer.getBlockedPlayers() == null || !myPlayer.getBlockedPlayers().contains(chatMessage.getUid()))) {
                        txt_chat.setText(chatMessage.getUser() + " : " + chatMessage.getMessage());
                    }else {
                        Log.d(TAG, "Message blocked: " + chatMessage.getMessage());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        expProgressBar = (ProgressBar) findViewById(R.id.expProgressBar);
        // The bar's maximum is (level + 1) * 1000 experience, so level 2 needs 3000.
        expProgressBar.setMax((myPlayer.getLevel() + 1) * 1000);
        expProgressBar.setProgress(myPlayer.getExp());
        text_Exp = (TextView) findViewById(R.id.txt_exp);
        text_Coin = (TextView) findViewById(R.id.txt_coin);
        text_Coin.setText(String.valueOf(myPlayer.getCoins()) + " Gold");
        text_Mana = (TextView) findViewById(R.id.txt_mana);
        text_Mana.setText(String.valueOf(myPlayer.getMana()) + " Mana");
        btn_levelup = (Button) findViewById(R.id.btn_levelup);
        // Level-up is offered once experience reaches the maximum and the level is below 19; the
        // bar is then replaced by the level-up button and the text shows it as full.
        if (myPlayer.getExp() >= (myPlayer.getLevel() + 1) * 1000 && myPlayer.getLevel() < 19) {
            expProgressBar.setVisibility(View.GONE);
            btn_levelup.setVisibility(View.VISIBLE);
            text_Exp.setText(String.valueOf(expProgressBar.getMax()) + "/" + String.valueOf(expProgressBar.getMax()) + " Exp");
        } else {
            expProgressBar.setVisibility(View.VISIBLE);
            btn_levelup.setVisibility(View.GONE);
            text_Exp.setText(String.valueOf(myPlayer.getExp()) + "/" + String.valueOf(expProgressBar.getMax()) + " Exp");
        }

        btn_levelup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Levelling up costs 80 mana; with less only a toast is shown.
                if (myPlayer.getMana() >= 80) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
                    builder.setMessage("LEVEL UP")
                            .setCancelable(false)
                            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .setNeutralButton("Level Up", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {

                                    expProgressBar.setVisibility(View.VISIBLE);
                                    btn_levelup.setVisibility(View.GONE);
                                    expProgressBar.setProgress(0);
                                    // The new maximum uses level + 2 because the level is raised
                                    // only further down: a player at level 2 moves to a 4000
                                    // maximum.
                                    expProgressBar.setMax((myPlayer.getLevel() + 2) * 1000);
                                    text_Exp.setText("0/" + String.valueOf(expProgressBar.getMax()) + " Exp");
                                    text_Mana.setText(String.valueOf(myPlayer.getMana() - 80) + " Mana");
                                    levelMarker.remove();
                                    // drawTextMarker adds one itself, so passing level + 1 before
                                    // setLevel draws the same number that later redraws of the new
                                    // level show.
                                    levelMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(characterMarker.getPosition().latitude + 0.00003, characterMarker.getPosition().longitude - 0.00001)).icon(BitmapDescriptorFactory.fromBitmap(drawTextMarker(myPlayer.getLevel() + 1))));
                                    myPlayer.setExp(0);
                                    myPlayer.minusMana(80);
                                    myPlayer.setLevel(myPlayer.getLevel() + 1);
                                    playerService.levelUpPlayer(myPlayer);
                                    Toast.makeText(getBaseContext(), "Level Up!", Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(getBaseContext(), "Level Up needs Mana 80", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.styled_map, menu);
        return true;
    }


    /**
     * Callback invoked with a new location
     *
     * @param location new location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Updates only the device coordinates that relocate uses; the character does not follow
        // the device.
        if (location != null) {
            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        // touchLocation must be set before movePlayerMarkers, whose range check reads it.
        touchLocation = new LatLng(point.latitude, point.longitude);
        movePlayerMarkers(point, true);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        Log.e(TAG, "onMapLongClick");
    }

    /**
     * Sets up the map once it is available: places the main character, loads the players
     * and city towers nearby and reads the last known device location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Log.d(TAG, "onMapReady " + mMap + " " + mCurrentLocation);
        // Disable buttons
        mMap.getUiSettings().setCompassEnabled(false);
        // With zoom gestures off and initMap fixing the zoom preferences, the view stays at
        // DEFAULT_ZOOM.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(false);
        // initMap runs first because it removes old character markers that initMainCharacter then
        // re-adds.
        initMap();
        initMainCharacter();
        // Now load players (in this case, load after adding main player to the map)
        playerService.loadPlayersInVicinity(mCurrentJumpLocation, this);
        cityTowerService.loadCityTowersInVicinity(mCurrentJumpLocation, this);
        if (
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            // Either permission is enough here, unlike getDeviceLocation, which needs both; the
            // last known position of the best enabled provider seeds the relocate coordinates.
            mMap.setMyLocationEnabled(true);
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            String bestProvider = String.valueOf(lm.getBestProvider(criteria, true));
            Location mLocation = null;

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocation = lm.getLastKnownLocation(bestProvider);
                if (mLocation != null) {
                    myLatitude = mLocation.getLatitude();
                    myLongitude = mLocation.getLongitude();
                }
            }

        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Ignored while dead. It counts tracked, visible markers inside the dotted circle within
        // 20 m of the tapped one; the tapped marker counts itself when it is tracked, so a count
        // above one means markers overlap and the chooser opens.
        if (respawnBack.getVisibility() == View.GONE) {
            // Retrieve the data from the marker.
            String mTitle = marker.getTitle();
            if (mTitle == null) {
                Log.wtf(TAG, "Marker title is null!");
                return true;
            }
            Log.d("markerCount", String.valueOf(mDottedCircleMarkerMap.size()));
            int counter = 0;
            for (final Marker markerTemp : mDottedCircleMarkerMap.values()) {
                double distance = SphericalUtil.computeDistanceBetween(markerTemp.getPosition(), marker.getPosition());
                if (distance < 20 && MapUtils.pointWithinCircle(markerTemp.getPosition(), dottedCircle.getCircle()) && markerTemp.isVisible()) {
                    counter++;
                }
            }
            if (counter > 1) {
                listDialogForMultipleSelection(marker.getPosition());
            } else {
                doMarkerAction(marker);
            }
        }
        // Consume the event so the default behavior does not occur
        return true;
    }

    /**
     * The user selected a different map type style from the options menu.
     *
     * @param item Menu item that was selected.
     * @return True if the menu selection was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the style item does anything.
        if (item.getItemId() == R.id.menu_style_choose) {
            showStylesDialog();
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stop location updates to save battery, etc.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
        Log.d(TAG, "onPause " + mMap + " " + mCurrentLocation + " " + mLocationPermissionGranted + " " + mGoogleApiClient + " " + mGoogleApiClient.isConnected());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The flag is reset first, so a denied or cancelled request leaves it false. Both
        // requested permissions must be granted; the result array holds them in request order,
        // fine then coarse.
        mLocationPermissionGranted = false;
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
        Log.d(TAG, "onRequestPermissionsResult " + mMap + " " + mCurrentLocation);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                    // createMap runs again so getDeviceLocation can start updates now that
                    // permission exists.
                    createMap();
                }
            }
        }
        updateLocationUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume " + mMap + " " + mCurrentLocation + " " + mLocationPermissionGranted + " " + mGoogleApiClient + " " + mGoogleApiClient.isConnected());
        // Location updates stopped in onPause start again here when the client is connected.
        if (mGoogleApiClient.isConnected()) {
            getDeviceLocation();
        }
        updateMarkers();
        // The HUD texts are refreshed from myPlayer, which the coin listener keeps current while
        // the activity is in the background.
        if (myPlayer != null && text_Mana != null) {
            Log.e("getMana", "" + myPlayer.getMana());
            text_Mana.setText(String.valueOf(myPlayer.getMana()) + " Mana");
            text_Coin.setText(String.valueOf(myPlayer.getCoins()) + " Gold");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera is saved only once the map exists; the location and jump location always.
        // onCreate reads them back under the same keys.
        if (mMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, mMap.getCameraPosition());
        }
        outState.putParcelable(KEY_LOCATION, mCurrentLocation);
        outState.putParcelable(KEY_JUMP_LOCATION, mCurrentJumpLocation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects the indexing client and starts the view action; onStop ends the action before
        // disconnecting.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every stop marks the player logged out, including when another activity covers this one.
        playerService.logoutPlayer(myPlayer);
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further CustomTimerTask runs; the cities are then removed
        // from the map.
        timer.cancel();
        cityService.removeCitiesFromMap();
    }

    /**
     * Jumps to the last device position reported through getDeviceLocation, onMapReady or
     * onLocationChanged; while either coordinate still holds 555, only a toast is shown.
     */
    public void relocate() {
        if (myLatitude == 555 || myLongitude == 555) {
            Toast.makeText(getApplicationContext(), "Can't relocate - device location not known ", Toast.LENGTH_LONG).show();
        } else {
            if (mMap != null) {
                movePlayerMarkers(new LatLng(myLatitude, myLongitude), false);
            }
        }
    }

    /**
     * Finds the drawable by resource name in this package and scales it to width × height without
     * filtering, for example the character_ drawable for the player's appearance at 90 × 134.
     */
    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        Bitmap imageBitmap = null;
        try {
            imageBitmap = BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier(iconName, "drawable", getPackageName()));
        } catch (Exception e) {
            Log.wtf(TAG, "Could not create bitmap for iconName " + iconName);
        }
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }

    public void setAlertDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    public void setBuildingGeo(GeoFire buildingGeo) {
        this.buildingGeo = buildingGeo;
    }

    public void setBuildingGeoQuery(GeoQuery buildingGeoQuery) {
        this.buildingGeoQuery = buildingGeoQuery;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.mCameraPosition = cameraPosition;
    }

    public void setCharacterMarker(Marker characterMarker) {
        this.characterMarker = characterMarker;
    }

    public void setCircleMap(Map<String, DraggableCircle> circleMap) {
        this.mCircleMap = circleMap;
    }

    public void setCity_TowerGeoQuery(GeoQuery city_towerGeoQuery) {
        this.city_towerGeoQuery = city_towerGeoQuery;
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.mCurrentLocation = currentLocation;
    }

    public void setCurrentlyAttacking(boolean currentlyAttacking) {
        this.currentlyAttacking = currentlyAttacking;
    }

    public void setCurrentlyBeingHealed(boolean currentlyBeingHealed) {
        this.currentlyBeingHealed = currentlyBeingHealed;
    }

    public void setCurrentlyBuilding(boolean currentlyBuilding) {
        this.currentlyBuilding = currentlyBuilding;
    }

    public void setDoneLoadingServerTime(boolean doneLoadingServerTime) {
        this.doneLoadingServerTime = doneLoadingServerTime;
    }

    public void setDottedCircle(DottedCircle dottedCircle) {
        this.dottedCircle = dottedCircle;
    }

    public void setEnvObjSpawnGeo(GeoFire envObjSpawnGeo) {
        this.envObjSpawnGeo = envObjSpawnGeo;
    }

    public void setEnvObjSpawnGeoQuery(GeoQuery envObjSpawnGeoQuery) {
        this.envObjSpawnGeoQuery = envObjSpawnGeoQuery;
    }

    public void setEquipMap(Map<Inventory.InventoryType, String> equipMap) {
        this.equipMap = equipMap;
    }

    public void setHealthPercentageMarker(Marker healthPercentageMarker) {
        this.healthPercentageMarker = healthPercentageMarker;
    }

    public void setInventoryMap(Map<String, ArrayList<Inventory>> inventoryMap) {
        this.inventoryMap = inventoryMap;
    }

    public void setItemGeo(GeoFire itemGeo) {
        this.itemGeo = itemGeo;
    }

    public void setItemGeoQuery(GeoQuery itemGeoQuery) {
        this.itemGeoQuery = itemGeoQuery;
    }

    public void setMainCharacter(MainCharacter mainCharacter) {
        this.mainCharacter = mainCharacter;
    }


    public void setMap(GoogleMap map) {
        this.mMap = map;
    }

    public void setMonsterSpawnGeo(GeoFire monsterSpawnGeo) {
        this.monsterSpawnGeo = monsterSpawnGeo;
    }

    public void setMonsterSpawnGeoQuery(GeoQuery monsterSpawnGeoQuery) {
        this.monsterSpawnGeoQuery = monsterSpawnGeoQuery;
    }

    public void setMyPlayer(Player myPlayer) {
        this.myPlayer = myPlayer;
    }

    public void setNumServicesLoaded(int numServicesLoaded) {
        this.numServicesLoaded = numServicesLoaded;
    }

    public void setPlayerGeo(GeoFire playerGeo) {
        this.playerGeo = playerGeo;
    }

    public void setPlayerGeoQuery(GeoQuery playerGeoQuery) {
        this.playerGeoQuery = playerGeoQuery;
    }

    public void setPlayerInventoryMarkerMap(Map<String, Map<Inventory.InventoryType, Marker>> playerInventoryMarkerMap) {
        this.playerInventoryMarkerMap = playerInventoryMarkerMap;
    }

    public void setPlayerMarkerMap(Map<String, Marker> playerMarkerMap) {
        this.playerMarkerMap = playerMarkerMap;
    }

    /**
     * Maps an identifier to a screen. Every case but 1 hides the menu and chat bars and creates
     * its fragment once, reusing it later; the code after the switch swaps it into the content
     * layout and adds it to the back stack under its class name. Case 1 clears the back stack and
     * shows the bars again, and an unknown identifier does nothing.
     */
    public void setReplace(int identifier) {
        Log.d(TAG, "setReplace() " + identifier);
        Fragment fragment = null;
        String fragmentTag = null;
        Bundle bundle = new Bundle();
        switch (identifier) {
            case 10:
                setVisibilityOfViews();
                if (leaderboardFragment_ == null) {
                    leaderboardFragment_ = new LeaderboardFragment();
                }
                fragment = leaderboardFragment_;
                break;
            case 9:
                setVisibilityOfViews();
                if (ownProfileFragment_ == null) {
                    ownProfileFragment_ = new OwnProfileFragment();
                }
                // The arguments are set on every open so the fragment sees the current player
                // object.
                bundle.putParcelable("MyProfileData", myPlayer);
                ownProfileFragment_.setArguments(bundle);
                fragment = ownProfileFragment_;
                break;
            case 15:
                setVisibilityOfViews();
                if (kingdomProfileFragment_ == null) {
                    kingdomProfileFragment_ = new KingdomProfileFragment();
                }
                fragment = kingdomProfileFragment_;
                break;
            case 8:
                setVisibilityOfViews();
                if (skillsFragment_ == null) {
                    skillsFragment_ = new SkillsFragment();
                }
                fragment = skillsFragment_;
                break;
            case 6:
                setVisibilityOfViews();
                if (messagesFragment_ == null) {
                    messagesFragment_ = new MessagesFragment();
                }
                fragment = messagesFragment_;
                break;
            case 13:
                setVisibilityOfViews();
                if (portionFragment_ == null) {
                    portionFragment_ = new PortionFragment();
                }
                fragment = portionFragment_;
                break;
            case 2:
                setVisibilityOfViews();
                if (menuFragment_ == null) {
                    menuFragment_ = new MenuFragment();
                }
                fragment = menuFragment_;
                break;
            case 12:
                setVisibilityOfViews();
                if (globalChatFragment_ == null) {
                    globalChatFragment_ = new GlobalChatFragment();
                }
                fragment = globalChatFragment_;
                // fragmentTag is passed to replace, so the chat fragment can be looked up by
                // CHATFRAGMENT.
                fragmentTag = "CHATFRAGMENT";
                break;
            case 11:
                setVisibilityOfViews();
                if (travelFragment_ == null) {
                    travelFragment_ = new TravelFragment();
                }
                fragment = travelFragment_;
                break;
            case 7:
                setVisibilityOfViews();
                if (menuBuildFragment_ == null) {
                    menuBuildFragment_ = new MenuBuildFragment();
                    // The listener is attached only when the fragment is first created, and stays
                    // on the reused instance.
                    menuBuildFragment_.setOnChooseBuildItem(new MenuBuildFragment.OnChooseBuildItem() {
                        @Override
                        public void OnChoose(BuildingModel bm) {
                            // return back to default fragment (map fragment) and save stack space
                            FragmentManager fm = getSupportFragmentManager();
                            // popBackStack only queues a pop, so the entry count stays the same
                            // during the loop and one pop is queued for each entry.
                            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                                fm.popBackStack();
                            }
                            // createBuilding runs at once, while the queued pops are still
                            // pending.
                            createBuilding(bm);
                            // Update building menu
                            menuLayout_.setVisibility(View.VISIBLE);
                        }
                    });
                }
                fragment = menuBuildFragment_;
                break;
            case 5:
                setVisibilityOfViews();
                if (inventoryFragment_ == null) {
                    inventoryFragment_ = new InventoryFragment();
                }
                fragment = inventoryFragment_;
                break;
            case 14:
                setVisibilityOfViews();
                if (profileFragment_ == null) {
                    profileFragment_ = new ProfileFragment();
                }
                fragment = profileFragment_;
                break;
            case 16:
                setVisibilityOfViews();
                if (craftFragment_ == null) {
                    craftFragment_ = new CraftFragment();
                }
                fragment = craftFragment_;
                break;
            case 17:
                setVisibilityOfViews();
                if (buildCraftMenuFragment_ == null) {
                    buildCraftMenuFragment_ = new BuildCraftMenuFragment();
                }
                fragment = buildCraftMenuFragment_;
                break;
            case 33:
                setVisibilityOfViews();
                if (enemiesFragment_ == null) {
                    enemiesFragment_ = new EnemiesFragment();
                }
                bundle.putParcelable("CurrentPlayer", myPlayer);
                enemiesFragment_.setArguments(bundle);
                fragment = enemiesFragment_;
                break;
            case 30:
                setVisibilityOfViews();
                if (blockedPlayersFragment_ == null) {
                    blockedPlayersFragment_ = new BlockedPlayersFragment();
                }
                blockedPlayersFragment_.setArguments(bundle);
                fragment = blockedPlayersFragment_;
                break;
            case 32:
                setVisibilityOfViews();
                if (tradingBuyFragment_ == null) {
                    tradingBuyFragment_ = new TradingBuyFragment();
                }
                fragment = tradingBuyFragment_;
                break;
            case 31:
                setVisibilityOfViews();
                if (tradingSellFragment_ == null) {
                    tradingSellFragment_ = new TradingFragment();
                }
                fragment = tradingSellFragment_;
                break;
            case 18:
                setVisibilityOfViews();
                if (chatsRoomsFragment_ == null) {
                    chatsRoomsFragment_ = new ChatsRoomsFragment();
                }
                fragment = chatsRoomsFragment_;
                break;
            case 19:
                setVisibilityOfViews();
                if (messagesRoomsFragment_ == null) {
                    messagesRoomsFragment_ = new MessagesRoomsFragment();
                }
                fragment = messagesRoomsFragment_;
                break;
            case 20:
                setVisibilityOfViews();
                if (messageFragment_ == null) {
                    messageFragment_ = new MessageFragment();
                }
                fragment = messageFragment_;
                break;
            case 21:
                setVisibilityOfViews();
                if (viewProfileFragment == null) {
                    viewProfileFragment = new ViewProfileFragment();
                }
                // Uses the owner of the building last opened from a flag or tower marker.
                bundle.putParcelable("PlayerProfile", bm.getOwner());
                viewProfileFragment.setArguments(bundle);
                fragment = viewProfileFragment;
                break;
            case 23:
                setVisibilityOfViews();
                if (tradingChatFragment == null) {
                    tradingChatFragment = new TradingChatFragment();
                }
                fragment = tradingChatFragment;
                break;
            case 24:
                setVisibilityOfViews();
                if (huntingChatFragment == null) {
                    huntingChatFragment = new HuntingChatFragment();
                }
                fragment = huntingChatFragment;
                break;
            case 22:
                setVisibilityOfViews();
                if (helpChatFragment == null) {
                    helpChatFragment = new HelpChatFragment();
                }
                fragment = helpChatFragment;
                break;
            case 28:
                setVisibilityOfViews();
                if (friendsFragment_ == null) {
                    friendsFragment_ = new FriendsFragment();
                }
                bundle.putParcelable("PlayerFriends", myPlayer);
                friendsFragment_.setArguments(bundle);
                fragment = friendsFragment_;
                break;
            case 29:
                setVisibilityOfViews();
                if (viewProfileFragment == null) {
                    viewProfileFragment = new ViewProfileFragment();
                }
                // Uses the player last picked from a marker in doMarkerAction.
                bundle.putParcelable("PlayerProfile", otherPlayerClicked);
                viewProfileFragment.setArguments(bundle);
                fragment = viewProfileFragment;
                break;
            case 25:
                setVisibilityOfViews();
                if (cityTowerHallFragment_ == null) {
                    cityTowerHallFragment_ = new CityTowerHallFragment();
                }
                fragment = cityTowerHallFragment_;
                break;
            case 26:
                setVisibilityOfViews();
                if (cityTowerRoomFragment_ == null) {
                    cityTowerRoomFragment_ = new CityTowerRoomFragment();
                }
                fragment = cityTowerRoomFragment_;
                break;
            case 27:
                setVisibilityOfViews();
                if (notificationGroupFragment == null) {
                    notificationGroupFragment = new NotificationGroupFragment();
                }
                fragment = notificationGroupFragment;
                break;
            case 1:
                FragmentManager fm = getSupportFragmentManager();
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    fm.popBackStack();
                }
                Log.d(TAG, "getSupportFragmentManager() " + getSupportFragmentManager().getBackStackEntryCount());
                menuLayout_.setVisibility(View.VISIBLE);
                chatLayout_.setVisibility(View.VISIBLE);
                return;
            case 34:
                setVisibilityOfViews();
                if (mostFlagAttackedFragment_ == null) {
                    mostFlagAttackedFragment_ = new MostFlagAttackedFragment();
                }
                fragment = mostFlagAttackedFragment_;
                break;
            case 35:
                setVisibilityOfViews();
                if (mostTowersAttackedFragment_ == null) {
                    mostTowersAttackedFragment_ = new MostTowerAttackedFragment();
                }
                fragment = mostTowersAttackedFragment_;
                break;
            case 36:
                setVisibilityOfViews();
                if (mostGoldSpentFragment_ == null) {
                    mostGoldSpentFragment_ = new MostGoldSpentFragment();
                }
                fragment = mostGoldSpentFragment_;
                break;
            case 37:
                setVisibilityOfViews();
                if (mostBuiltFlagFragment_ == null) {
                    mostBuiltFlagFragment_ = new MostBuiltFlagFragment();
                }
                fragment = mostBuiltFlagFragment_;
                break;
            case 38:
                setVisibilityOfViews();
                if (mostDestroyedFlagsFragment_ == null) {
                    mostDestroyedFlagsFragment_ = new MostDestroyedFlagsFragment();
                }
                fragment = mostDestroyedFlagsFragment_;
                break;
            case 39:
                setVisibilityOfViews();
                if (mostDestroyedTowersFragment_ == null) {
                    mostDestroyedTowersFragment_ = new MostDestroyedTowersFragment();
                }
                fragment = mostDestroyedTowersFragment_;
                break;
            case 40:
                setVisibilityOfViews();
                if (mostPlayerExpFragment_ == null) {
                    mostPlayerExpFragment_ = new MostPlayerExpFragment();
                }
                fragment = mostPlayerExpFragment_;
                break;
            case 41:
                setVisibilityOfViews();
                if (mostGainedExpFragment_ == null) {
                    mostGainedExpFragment_ = new MostGainedExpFragment();
                }
                fragment = mostGainedExpFragment_;
            // Case 41 has no break, but the default case only breaks, so it ends the same way as
            // the other cases.
            default:
                break;
        }
        // Check to see if there's a fragment loaded and start a new transaction
        if (fragment != null) {
            // Instantiate the fragment transaction
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replace the fragment
            fragmentTransaction.replace(R.id.content_fragment_layout, fragment, fragmentTag);
            // The back-stack entries named here are what onBackPressed counts when it chooses
            // between popping, clearing and leaving.
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.commit();
        }
    }

    public void setServerTimeOffset(long serverTimeOffset) {
        this.serverTimeOffset = serverTimeOffset;
    }

    /**
     * Moves the player model, mCurrentLocation, the stored player record and the GeoFire index to
     * the same point, so nearby-player queries find the player there.
     */
    public void updatePlayerLocation(LatLng location) {
        myPlayer.setLocation(new LatLngRT(location.latitude, location.longitude));
        mCurrentLocation = new LatLng(location.latitude, location.longitude);
        playerService.updatePlayerLoc(myPlayer);
        playerGeo.setLocation(myPlayer.getUid(), new GeoLocation(location.latitude, location.longitude));
    }

}
