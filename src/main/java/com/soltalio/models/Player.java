/*
 * Holds one player's profile, stats, resources and counters as a bean that Firebase maps through
 * its getters and setters, and that Android passes between components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the same fields in the same order. getsAttacked is the
 * combat path: on the UI thread it works out damage, clamps hp through takeDamage, saves it with
 * PlayerService, redraws the damage text and health bar markers, and schedules death handling once
 * hp reaches 0. listDialogForPlayer builds the menu for a player marker, with buttons that differ
 * for the local player and others.
 */
package com.soltalio.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.ServerValue;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.service.PlayerService;
import com.soltalio.utils.MapUtils;
import com.soltalio.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored keys with no matching property are ignored when Firebase maps data into a Player.
 */
@IgnoreExtraProperties
public class Player extends BaseModel implements Parcelable {
    /**
     * Log tag for failures while reading or writing the Parcel.
     */
    static final String logTag = Player.class.getSimpleName();
    /**
     * Android rebuilds a Player from a Parcel through this creator, which hands the Parcel to the
     * protected constructor below; newArray makes an empty array of the requested size.
     */
    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel source) {
            return new Player(source);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    /**
     * Not written to a Parcel, so a Player rebuilt from one has null skills; the same holds for
     * playerClass, inventory and dateCreated.
     */
    private List<SkillModel> skills;

    // Type of player - tank, ranger, martial artist, engineer, druid
    private PlayerClassType playerClass;

    private int level;

    private int mana;
    /**
     * Hit points: the full constructor starts it at 100 and takeDamage never lets it fall below 0;
     * getsAttacked reads it as a value out of 100 when picking the health bar image.
     */
    private int currenthp;

    private String status;
    private int exp;
    private String gender;
    private String flagColor;
    private String userName;
    private String email;
    private String killedTime;
    private String appearance;
    private int coins;
    private boolean platinumMember;
    private boolean admin;
    private String referralCode;
    /**
     * These counters start at 0 through their initializers, which run before any constructor body,
     * the Parcel one included.
     */
    private int numFlags = 0;
    private int numTowers = 0;
    private int attackedFlags = 0;
    private int attackedTowers = 0;
    private int spentGold = 0;
    private int destroyedFlags = 0;
    private int destroyedTowers = 0;
    private int playerGainExp = 0;
    private String joinDate;
    private int builtFlagsYearly = 0;
    private int builtFlagsMonthly = 0;
    private int builtFlagsWeekly = 0;
    private int builtFlagsAllTime = 0;
    private boolean loggedIn;
    /**
     * Kept as Object because it may hold a Long, a Date or a Map with a time entry;
     * getLastLoggedInDate turns each shape into a Long.
     */
    private Object lastLoggedInDate;
    private LatLngRT lastJumpLocation;
    private int wood;
    private int stone;
    private int leather;
    private int berries;
    private String notificationToken;
    private String profileImage;
    private boolean chatBanned;
    private int flagFee;
    private boolean dev;
    private List<String> blockedPlayers;
    private List<Item> inventory;
    /**
     * Null until set; getDateCreated then returns the ServerValue.TIMESTAMP placeholder in its
     * place.
     */
    private Object dateCreated;

    public Player() {
        // Default constructor required for calls to DataSnapshot.getValue(Player.class)
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, since a Parcel carries no field
     * names; adding, removing or moving one read without the matching write shifts every later
     * value. Any exception is logged and stops reading, leaving the remaining fields at their
     * defaults.
     */
    protected Player(Parcel in) {
        try {
            this.level = in.readInt();
            this.mana = in.readInt();
            this.currenthp = in.readInt();
            this.status = in.readString();
            this.exp = in.readInt();
            this.uid = in.readString();
            this.gender = in.readString();
            this.flagColor = in.readString();
            this.userName = in.readString();
            this.email = in.readString();
            this.killedTime = in.readString();
            this.appearance = in.readString();
            this.coins = in.readInt();
            this.platinumMember = in.readByte() != 0;
            this.admin = in.readByte() != 0;
            this.referralCode = in.readString();
            this.numFlags = in.readInt();
            this.numTowers = in.readInt();
            this.joinDate = in.readString();
            // location is inherited from BaseModel; passing LatLngRT's class loader lets
            // readParcelable find that class.
            this.location = in.readParcelable(LatLngRT.class.getClassLoader());
            this.loggedIn = in.readByte() != 0;
            // The long is boxed into the Object field as a Long; writeToParcel writes 0 when no
            // date is known, so a copy carries 0 rather than null.
            this.lastLoggedInDate = in.readLong();
            this.lastJumpLocation = in.readParcelable(LatLngRT.class.getClassLoader());
            this.wood = in.readInt();
            this.stone = in.readInt();
            this.leather = in.readInt();
            this.berries = in.readInt();
            this.notificationToken = in.readString();
            this.profileImage = in.readString();
            this.chatBanned = in.readByte() != 0;
            this.flagFee = in.readInt();
            this.attackedFlags = in.readInt();
            this.attackedTowers = in.readInt();
            this.spentGold = in.readInt();
            this.destroyedFlags = in.readInt();
            this.destroyedTowers = in.readInt();
            this.playerGainExp = in.readInt();
            this.dev = in.readByte() != 0;
            // Pairs with writeList in writeToParcel; the String class loader is passed for the
            // list elements.
            this.blockedPlayers = in.readArrayList(String.class.getClassLoader());
            this.builtFlagsYearly = in.readInt();
            this.builtFlagsMonthly = in.readInt();
            this.builtFlagsWeekly = in.readInt();
            this.builtFlagsAllTime = in.readInt();
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
    }

    /**
     * Excluded from the stored data; the field initializer runs in every constructor, so each
     * Player, including one rebuilt from a Parcel, gets its own PlayerService.
     */
    @Exclude
    private PlayerService playerService = new PlayerService();

    /**
     * Creates a new player with 100 hp, while level, exp, berries and the counters stay 0.
     * dateCreated is filled through getDateCreated, which at this point returns
     * ServerValue.TIMESTAMP, so writing this Player sends the server timestamp placeholder in its
     * place.
     */
    public Player(String UID, String gender, String flagColor, String userName,
                  String email, int mana, int coins, String appearance, String joinDate,
                  int stone, int wood, int leather, String killedTime, String notificationToken, List<String> blockedPlayers) {
        this.gender = gender;
        this.flagColor = flagColor;
        this.userName = userName;
        this.uid = UID;
        this.stone = stone;
        this.wood = wood;
        this.leather =  leather;

        this.email = email;
        this.appearance = appearance;
        this.joinDate = joinDate;
        this.notificationToken = notificationToken;

        this.mana = mana;
        this.coins = coins;
        this.currenthp = 100;
        this.blockedPlayers = blockedPlayers;
        this.killedTime = killedTime;
        this.dateCreated = getDateCreated();
    }

    public static Parcelable.Creator<Player> getCREATOR() {
        return CREATOR;
    }

    /**
     * addCoins, addExp and addMana add with no bounds, so a negative argument subtracts; minusExp
     * and minusMana likewise let values go below 0.
     */
    public void addCoins(int coin) {
        this.coins += coin;
    }

    public void addExp(int exp) {
        this.exp += exp;
    }

    public void addMana(int mana) {
        this.mana += mana;
    }

    public String getAppearance() {
        return appearance;
    }

    public int getAttackedFlags() {
        return attackedFlags;
    }

    public int getAttackedTowers() {
        return attackedTowers;
    }

    /**
     * 0 means the Parcel content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getBerries() {
        return berries;
    }

    public List<String> getBlockedPlayers() {
        return blockedPlayers;
    }

    /**
     * Falls back to numFlags while the all-time count is 0 and stores it, so this getter changes
     * state: with builtFlagsAllTime 0 and numFlags 7 it sets and returns 7, and a stored 0 is
     * always replaced by numFlags.
     */
    public int getBuiltFlagsAllTime() {
        if (builtFlagsAllTime == 0) {
            builtFlagsAllTime = numFlags;
        }
        return builtFlagsAllTime;
    }

    public int getBuiltFlagsMonthly() {
        return builtFlagsMonthly;
    }

    public int getBuiltFlagsWeekly() {
        return builtFlagsWeekly;
    }

    public int getBuiltFlagsYearly() {
        return builtFlagsYearly;
    }

    public int getCoins() {
        return coins;
    }

    public int getCurrentHP() {
        return currenthp;
    }

    public Object getDateCreated() {
        // if it hasn't been set, use the server timestamp placeholder
        return this.dateCreated != null ? this.dateCreated : ServerValue.TIMESTAMP;
    }

    /**
     * Excluded from the stored data; gives the creation time only once dateCreated holds a Long,
     * and null while it is null or still the placeholder map.
     */
    @Exclude
    public Long getDateCreatedLong() {
        return this.dateCreated instanceof Long ? (Long) this.dateCreated : null;
    }

    public int getDestroyedFlags() {
        return destroyedFlags;
    }

    public int getDestroyedTower() {
        return destroyedTowers;
    }

    public String getEmail() {
        return email;
    }

    public int getExp() {
        return exp;
    }

    public String getFlagColor() {
        return flagColor;
    }

    public int getFlagFee() {
        return flagFee;
    }

    public String getGender() {
        return gender;
    }

    public List<Item> getInventory() {
        return inventory;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public String getKilledTime() {
        return killedTime;
    }

    public LatLngRT getLastJumpLocation() {
        return lastJumpLocation;
    }

    /**
     * Normalizes the shapes lastLoggedInDate can hold: a Date gives its epoch milliseconds, a Map
     * gives its time entry, and anything else is cast to Long, so null stays null and an
     * unexpected type throws ClassCastException.
     */
    public Long getLastLoggedInDate() {
        return this.lastLoggedInDate instanceof Date
                ? (Long) ((Date) this.lastLoggedInDate).getTime()
                : this.lastLoggedInDate instanceof Map
                    ? (Long) ((HashMap) this.lastLoggedInDate).get("time")
                    : (Long) this.lastLoggedInDate;
    }

    public int getLeather() {
        return leather;
    }

    public int getLevel() {
        return level;
    }

    public int getMana() {
        return mana;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    public int getNumFlags() {
        return numFlags;
    }

    public int getNumTowers() {
        return this.numTowers;
    }

    public PlayerClassType getPlayerClass() {
        return playerClass;
    }

    public int getPlayerGainExp() {
        return playerGainExp;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public List<SkillModel> getSkills() {
        return skills;
    }

    public int getSpentGold() {
        return spentGold;
    }

    public String getStatus() {
        return status;
    }

    public int getStone() {
        return stone;
    }

    public String getUserName() {
        return userName;
    }

    public int getWood() {
        return wood;
    }

    /**
     * Excluded from the stored data; holds the most recent damage text marker added by
     * getsAttacked.
     */
    @Exclude
    protected Marker damageMarker;

    /**
     * Does all its work in a Runnable on the activity's UI thread, where map markers are changed.
     * Damage is attackerAttack squared divided by the sum of attackerAttack and defense in integer
     * math, raised to at least 1: attack 10 and defense 5 give 100 / 15 = 6, while attack 1 and
     * defense 10 give 1 / 11 = 0, raised to 1. That sum must not be 0.
     */
    public void getsAttacked(int defense, MapsActivity activity, int attackerAttack) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                int damage = (attackerAttack*attackerAttack) / (attackerAttack+defense);
                damage = (damage < 1) ? 1 : damage;
                takeDamage(damage);
                // Saved after takeDamage so the stored hp already has the clamp at 0.
                playerService.updatePlayerHp(Player.this);
                // For damage 6 the text reads -6 hp.
                String markerText = "" + "-" + String.valueOf(damage) + " hp";

                // Places the text at location shifted by 0.00006 degrees of latitude and 0.00008
                // of longitude, at zIndex 12; location must be set.
                damageMarker =  activity.getMap().addMarker(new MarkerOptions()
                        .position(new LatLng(location.getLatitude() + 0.00006, location.getLongitude() + 0.00008))
                        .icon(BitmapDescriptorFactory.fromBitmap(MapUtils.drawTextMarker(255, markerText, 0xFF0000))).zIndex(12));

                MapUtils.animateMarkerUp(damageMarker, activity, markerText, 0xFF0000);

                // Maps hp 0 to 100 onto a bucket from 0 to 16 by truncation, and the drawable name
                // counts down from it: hp 100 gives 16 and progresshp1, hp 99 gives 15 and
                // progresshp2, hp 50 gives 8 and progresshp9, hp 0 gives 0 and progresshp17.
                int healthPercentage = (int)((((float)currenthp/ 100f) * 16f));
                String healthPercentageIdentifier = "progresshp" + (17 - healthPercentage);

                // getIdentifier finds the drawable by name at run time; the null check keeps the
                // current health bar icon when no bitmap could be decoded.
                int resourceId = activity.getResources().getIdentifier(healthPercentageIdentifier, "drawable", activity.getPackageName());
                Bitmap healthPercentageBitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId);
                if (healthPercentageBitmap != null) {
                    activity.getHealthPercentageMarker().setIcon(BitmapDescriptorFactory.fromBitmap(healthPercentageBitmap));
                }

                // Because takeDamage clamps at 0, every hit that takes hp to 0 or below reaches
                // this branch.
                if(currenthp == 0)
                {
                    // If killed, remove the player's markers and record the time of death
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            activity.getCharacterMarker().remove();
                            activity.getHealthPercentageMarker().remove();
                            // The character, health bar and level markers are removed directly,
                            // while each equipment marker is removed only if it exists.
                            activity.levelMarker.remove();
                            if(activity.armorMarker != null) {
                                activity.armorMarker.remove();
                            }
                            if(activity.weaponMarker != null) {
                                activity.weaponMarker.remove();
                            }
                            if(activity.helmetMarker != null)
                            {
                                activity.helmetMarker.remove();
                            }
                            if(activity.shieldMarker != null)
                            {
                                activity.shieldMarker.remove();
                            }
                            // killedTime is kept as text in yyyy-MM-dd HH:mm:ss form, built from
                            // TimeUtil's current time with offset for this activity, and then
                            // saved through PlayerService.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String killedTimeText = simpleDateFormat.format(TimeUtil.getCurrentTimeWithOffset(activity));
                            Log.d("killedTime", killedTimeText);
                            killedTime = killedTimeText;
                            playerService.updatePlayerKilledTime(Player.this);
                            activity.countPlayerRevive();
                            activity.setCurrentlyAttacking(false);
                        }
                    };
                    // The Handler was created on the UI thread, so the death handling runs there
                    // 2250 ms after this hit.
                    handler.postDelayed(runnable, 2250);
                }
            }
        });
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isChatBanned() {
        return chatBanned;
    }

    public boolean isDev() {
        return dev;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isPlatinumMember() {
        return platinumMember;
    }

    /**
     * Inflates player_menu into an AlertDialog showing this player's userName; whether the menu is
     * for the local player is decided by a case-insensitive uid match with the activity's own
     * player.
     */
    public void listDialogForPlayer(MapsActivity activity, Marker playerMarker) {
        final MapsActivity finalActivity = activity;
        android.support.v7.app.AlertDialog.Builder playerMenu = new android.support.v7.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.player_menu, null);
        playerMenu.setView(menuView);
        final android.support.v7.app.AlertDialog dialog = playerMenu.create();

        TextView playerName = (TextView)menuView.findViewById(R.id.player_name);
        playerName.setText(this.userName);

        Button btnAttack = (Button)menuView.findViewById(R.id.attack_button);
        // The attack button is hidden for the local player; for anyone else it only dismisses the
        // dialog and shows a toast.
        if (activity.getMyPlayer().getUid().equalsIgnoreCase(this.uid)) {
            btnAttack.setVisibility(View.GONE);
        }
        btnAttack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(finalActivity.getApplicationContext(), "Pvp coming soon...", Toast.LENGTH_SHORT).show();
            }
        });

        Button btnHeal = (Button)menuView.findViewById(R.id.heal_button);
        // Heal works the other way round: shown only for the local player, it calls
        // PlayerService.healPlayer with the activity.
        if (!activity.getMyPlayer().getUid().equalsIgnoreCase(this.uid)) {
            btnHeal.setVisibility(View.GONE);
        }
        btnHeal.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                playerService.healPlayer(finalActivity);
                dialog.dismiss();
            }
        });
        View btnEnter = menuView.findViewById(R.id.info_button);
        btnEnter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Passes 9 to setReplace for the local player and 29 for anyone else.
                if (activity.getMyPlayer().getUid().equalsIgnoreCase(uid)) {
                    activity.setReplace(9);
                } else {
                    activity.setReplace(29);
                }
                dialog.dismiss();
            }
        });
        View btnCancel = menuView.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    public void minusExp(int exp) {
        this.exp -= exp;
    }

    public void minusMana(int mana) {
        this.mana -= mana;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setAppearance(String appearance) {
        this.appearance = appearance;
    }

    public void setAttackedFlags(int attackedFlags) {
        this.attackedFlags = attackedFlags;
    }

    public void setAttackedTowers(int attackedTowers) {
        this.attackedTowers = attackedTowers;
    }

    public void setBerries(int berries) {
        this.berries = berries;
    }

    public void setBlockedPlayers(List<String> blockedPlayers) {
        this.blockedPlayers = blockedPlayers;
    }

    public void setBuiltFlagsAllTime(int builtFlagsAllTime) {
        this.builtFlagsAllTime = builtFlagsAllTime;
    }

    public void setBuiltFlagsMonthly(int builtFlagsMonthly) {
        this.builtFlagsMonthly = builtFlagsMonthly;
    }

    public void setBuiltFlagsWeekly(int builtFlagsWeekly) {
        this.builtFlagsWeekly = builtFlagsWeekly;
    }

    public void setBuiltFlagsYearly(int builtFlagsYearly) {
        this.builtFlagsYearly = builtFlagsYearly;
    }

    public void setChatBanned(boolean chatBanned) {
        this.chatBanned = chatBanned;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    /**
     * Sets hp with no clamp, unlike takeDamage.
     */
    public void setCurrentHP(int currentHP) {
        this.currenthp = currentHP;
    }

    public void setDestroyedFlags(int destroyedFlags) {
        this.destroyedFlags = destroyedFlags;
    }

    public void setDestroyedTower(int destroyedTowers) {
        this.destroyedTowers = destroyedTowers;
    }

    public void setDev(boolean dev) {
        this.dev = dev;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setFlagColor(String flagColor) {
        this.flagColor = flagColor;
    }

    public void setFlagFee(int flagFee) {
        this.flagFee = flagFee;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setInventory(List<Item> inventory) {
        this.inventory = inventory;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public void setKilledTime(String killedTime) {
        this.killedTime = killedTime;
    }

    public void setLastJumpLocation(LatLngRT lastJumpLocation) {
        this.lastJumpLocation = lastJumpLocation;
    }

    /**
     * Unwraps a Map to its time entry before storing, so a Map whose time entry is 5000 stores
     * 5000 rather than the Map.
     */
    public void setLastLoggedInDate(Object lastLoggedInDate) {
        this.lastLoggedInDate = lastLoggedInDate instanceof Map
            ? ((HashMap) lastLoggedInDate).get("time")
            : lastLoggedInDate;
    }

    public void setLeather(int leather) {
        this.leather = leather;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setMana(int mana) {
        this.mana = mana;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    /**
     * numFlags is also the fallback getBuiltFlagsAllTime uses while that count is 0.
     */
    public void setNumFlags(int numFlags) {
        this.numFlags = numFlags;
    }

    public void setNumTowers(int numTowers) {
        this.numTowers = numTowers;
    }

    public void setPlatinumMember(boolean platinumMember) {
        this.platinumMember = platinumMember;
    }

    public void setPlayerClass(PlayerClassType playerClass) {
        this.playerClass = playerClass;
    }

    public void setPlayerGainExp(int playerGainExp) {
        this.playerGainExp = playerGainExp;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setSkills(List<SkillModel> skills) {
        this.skills = skills;
    }

    public void setSpentGold(int spentGold) {
        this.spentGold = spentGold;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStone(int stone) {
        this.stone = stone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWood(int wood) {
        this.wood = wood;
    }

    /**
     * Subtracts and clamps at 0: hp 5 and damage 8 give -3, stored as 0. A negative damage raises
     * hp with no upper cap.
     */
    public void takeDamage(int damage) {
        currenthp -= damage;
        if (currenthp < 0) {
            currenthp = 0;
        }
    }

    /**
     * Writes fields in the same order the Parcel constructor reads them, so the two must change
     * together. An exception is logged and the remaining fields are not written; only the
     * chatBanned write has its own catch, so a failure there lets the rest continue.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(this.level);
            dest.writeInt(this.mana);
            dest.writeInt(this.currenthp);
            dest.writeString(this.status);
            dest.writeInt(this.exp);
            dest.writeString(this.uid);
            dest.writeString(this.gender);
            dest.writeString(this.flagColor);
            dest.writeString(this.userName);
            dest.writeString(this.email);
            dest.writeString(this.killedTime);
            dest.writeString(this.appearance);
            dest.writeInt(this.coins);
            dest.writeByte((byte) (this.platinumMember ? 1 : 0));
            dest.writeByte((byte) (this.admin ? 1 : 0));
            dest.writeString(this.referralCode);
            dest.writeInt(this.numFlags);
            dest.writeInt(this.numTowers);
            dest.writeString(this.joinDate);
            dest.writeParcelable(this.location, flags);
            dest.writeByte((byte) (this.loggedIn ? 1 : 0));
            // Written through getLastLoggedInDate so a Date or Map becomes a Long; null is written
            // as 0.
            Long lastLoggedIn = getLastLoggedInDate();
            dest.writeLong(lastLoggedIn != null ? lastLoggedIn : 0L);
            dest.writeParcelable(this.lastJumpLocation, flags);
            dest.writeInt(this.wood);
            dest.writeInt(this.stone);
            dest.writeInt(this.leather);
            dest.writeInt(this.berries);
            dest.writeString(this.notificationToken);
            dest.writeString(this.profileImage);
            try {
                dest.writeByte((byte) (this.chatBanned ? 1 : 0));
            } catch (Exception f) {
                Log.e(logTag, "exception while writing chatBanned to parcel");
            }
            dest.writeInt(this.flagFee);
            dest.writeInt(this.attackedFlags);
            dest.writeInt(this.attackedTowers);
            dest.writeInt(this.spentGold);
            dest.writeInt(this.destroyedFlags);
            dest.writeInt(this.destroyedTowers);
            dest.writeInt(this.playerGainExp);
            dest.writeByte((byte) (this.dev ? 1 : 0));
            // writeList pairs with readArrayList in the Parcel constructor.
            dest.writeList(this.blockedPlayers);
            dest.writeInt(this.builtFlagsYearly);
            dest.writeInt(this.builtFlagsMonthly);
            dest.writeInt(this.builtFlagsWeekly);
            dest.writeInt(this.builtFlagsAllTime);
        } catch (Exception e) {
            Log.e(logTag, "ParcelException1: " + e.toString());
        }
    }
}
