/*
 * Models one map monster whose stats, rewards and kill state Firebase maps, and runs a fight
 * against the local player. fight() walks the character marker to the monster, derives the
 * player's attack and defense from level and equipped items, then starts a one-second Timer that
 * alternates player and monster turns until either side has no hp or the player is 40 m away. Each
 * player turn posts playerAttacksMonster to the UI thread, which lowers currentHp, redraws the
 * damage and hp-bar markers and, on a kill, grants rewards, persists the player and updates both
 * leaderboards. The activity's attacking flag allows one fight at a time.
 */
package com.soltalio.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.service.MonsterSpawnService;
import com.soltalio.service.PlayerService;
import com.soltalio.utils.MapUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@IgnoreExtraProperties
public class Monster extends BaseModel {
    static final String logTag = Monster.class.getSimpleName();

    // Monster attributes
    protected int level;
    /**
     * Shown by name in the options dialog, and on a kill decides whether the player also gets one
     * leather (BEAR, DEER and WOLF only).
     */
    protected MonsterType monsterType;
    private String monsterSpawnUid;
    protected String imageName;

    // Combat
    protected int maxHp;
    /**
     * Starts equal to maxHp and is only lowered through takeDamage, which clamps it at 0; the kill
     * branch tests for exactly 0 and the fight timer stops at 0 or below.
     */
    protected int currentHp;
    protected int attackPower;
    protected int defense;

    // Reward
    protected int rewardExp;
    protected int rewardCoins;
    @Exclude
    protected List<Item> itemDropList;

    // Timer
    protected long timeLastKilled;

    // State
    protected boolean killed;

    // transients
    @Exclude
    protected Marker progressMarker;
    //Damage Marker
    protected Marker damageMarker;
    /**
     * Persists the player's leather, exp, gained exp and coins after a kill.
     */
    private PlayerService playerService = new PlayerService();

    // Empty constructor (required for Firebase)
    public Monster() {}

    /**
     * Copies only the stats through the main constructor, so the copy starts at full hp with an
     * empty drop list, not killed, with no kill time and no markers, whatever state the source
     * monster is in.
     */
    public Monster(Monster monster) { this(monster.getMonsterSpawnUid(), monster.getMonsterType(), monster
                .getImageName(), monster.getLevel(), monster.getAttackPower(),
                monster.getDefense(), monster.getRewardExp(), monster.getRewardCoins(), monster.getMaxHp()
            );
    }

    /**
     * currentHp is set from maxHp so a new monster always starts at full health, and itemDropList
     * is created empty rather than left null.
     */
    public Monster(String monsterSpawnUid, MonsterType monsterType, String imageName, int level, int attackPower, int defense, int rewardExp, int rewardCoins, int maxHp) {
        this.monsterSpawnUid = monsterSpawnUid;
        this.monsterType = monsterType;
        this.imageName = imageName;
        this.level = level;
        this.attackPower = attackPower;
        this.defense = defense;
        this.rewardExp = rewardExp;
        this.rewardCoins = rewardCoins;
        this.maxHp = maxHp;
        this.currentHp = maxHp;
        this.itemDropList = new ArrayList<>();
    }

    /**
     * Called from the fight Timer's background thread, so the whole turn is posted to the UI
     * thread, where map markers and views can be changed; the damage is therefore applied slightly
     * after the timer tick that asked for it.
     */
    private void playerAttacksMonster(final int attackValue, final Player player, final MapsActivity activity, final Marker monsterMarker) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Damage Inflicted
                int damageToInflict = attackValue * attackValue / (attackValue + defense);
                // Ensure a minimum 1 damage to keep the fight moving
                int damageMinimum = 1;
                // The base value is attack squared over attack plus defense, using integer
                // division: attack 5 against defense 10 gives 25 / 15 = 1, and attack 2 against
                // defense 10 gives 4 / 12 = 0, which is then raised to 1.
                damageToInflict = (damageToInflict < damageMinimum) ? damageMinimum : damageToInflict;
                takeDamage(damageToInflict);

                // Remove the last progress marker
                if (progressMarker != null) {
                    // The old hp bar is removed before a new one is added below, so only one bar
                    // is on the map for this monster.
                    progressMarker.remove();
                }

                // Show the damage dealt
                String text = "-" + String.valueOf(damageToInflict) + " hp";
                // This value has no alpha byte; drawTextMarker sets the alpha afterwards, which is
                // what makes the text visible.
                int textColor = 0xFF0000;
                // Placed slightly north and west of the monster, with zIndex 12 so the text sits
                // above the hp bar at zIndex 11.
                damageMarker = activity.getMap().addMarker(new MarkerOptions()
                        .position(new LatLng(location.getLatitude() + 2e-5, location.getLongitude() - 8e-5))
                        .icon(BitmapDescriptorFactory.fromBitmap(drawTextMarker(255, text, textColor)))
                        .zIndex(12f)
                );
                // Move the marker
                MapUtils.animateMarkerUp(damageMarker, activity, text, textColor);

                // Add a progress marker
                Resources resources = activity.getResources();
                // Picks one of 17 bar images by remaining health: full hp gives 17 - 16 =
                // progresshp1, 30 of 40 hp gives 17 - 12 = progresshp5, and 0 hp gives
                // progresshp17.
                String progressImageName = "progresshp" + String.valueOf(17-(int)(((float)currentHp/(float)maxHp) * 16f));
                // getIdentifier returns 0 when no drawable has that name, and the decode then
                // gives no bitmap, which the check below handles.
                int resourceId = resources.getIdentifier(progressImageName, "drawable", activity.getPackageName());
                Bitmap progressMarkerBitmap = BitmapFactory.decodeResource(resources, resourceId);

                if (progressMarkerBitmap != null) {
                    // Anchored at its bottom-left corner just south-west of the monster, below the
                    // damage text.
                    progressMarker = activity.getMap().addMarker(new MarkerOptions()
                            .position(new LatLng(location.getLatitude() - 3e-5, location.getLongitude() - 8e-5))
                            .icon(BitmapDescriptorFactory.fromBitmap(progressMarkerBitmap))
                            .title("progress_leather")
                            .anchor(0f, 1f)
                            .zIndex(11f)
                    );
                } else {
                    progressMarker.remove();
                }

                // Monster killed
                if (currentHp == 0) {
                    // Finds the dotted circle drawn at exactly the monster marker's position
                    // (distance 0) and removes it from both the map and the activity's marker map.
                    Iterator<Marker> markerIterator = activity.getDottedCircleMarkerMap().values().iterator();
                    while (markerIterator.hasNext()) {
                        Marker value = markerIterator.next();
                        if (SphericalUtil.computeDistanceBetween(value.getPosition(), monsterMarker
                                .getPosition()) == 0) {
                            value.remove();
                            // Removing through the values() view deletes the matching entry from
                            // the backing map; the break that follows stops the iterator from
                            // being advanced after the map has changed.
                            activity.getDottedCircleMarkerMap().values().remove(value);
                            break;
                        }
                    }
                    monsterMarker.remove();
                    if (progressMarker != null) {
                        progressMarker.remove();
                    }
                    // The kill time is the local clock plus the activity's server offset, so it is
                    // stored on the server's time base.
                    killed = true;
                    timeLastKilled = new Date().getTime() + activity.getServerTimeOffset();
                    // Cleared so a later turn or fight does not try to remove a bar that is
                    // already gone.
                    progressMarker = null;

                    // Show coins and exp gained
                    text = "+" + String.valueOf(rewardExp) + " Exp";
                    int color = 0x0161CF;
                    // Show rewards
                    Marker expgainedMarker = activity.getMap().addMarker(new MarkerOptions()
                            .position(new LatLng(activity.getCharacterMarker().getPosition().latitude + 6e-5, activity.getCharacterMarker().getPosition().longitude - 15e-5))
                            .icon(BitmapDescriptorFactory.fromBitmap(drawTextMarker(255, text, color)))
                            .zIndex(12f)
                    );
                    // Move the marker
                    MapUtils.animateMarkerUp(expgainedMarker, activity, text, color);

                    //Coinsgained
                    text = "+" + String.valueOf(rewardCoins) + " Gold";
                    int colorGold = 0xFFFF00;
                    // Show rewards
                    Marker coinsgainedMarker = activity.getMap().addMarker(new MarkerOptions()
                            .position(new LatLng(activity.getCharacterMarker().getPosition().latitude + 6e-5, activity.getCharacterMarker().getPosition().longitude + 13e-5))
                            .icon(BitmapDescriptorFactory.fromBitmap(drawTextMarker(255, text, colorGold)))
                            .zIndex(12f)
                    );
                    // Move the marker
                    MapUtils.animateMarkerUp(coinsgainedMarker, activity, text, colorGold);

                    // Add exp
                    activity.expProgressBar.setProgress(player.getExp() + rewardExp);
                    // The bar and labels add the reward to the player's current totals themselves,
                    // because player.addExp and addCoins run further down; moving those calls
                    // above this point would count the reward twice on screen.
                    activity.text_Coin.setText(String.valueOf(player.getCoins() + rewardCoins) + " Gold");

                    // Check if new level
                    if (player.getExp() + rewardExp >= (player.getLevel() + 1) * 1000 && player.getLevel() < 19)
                    {
                        // Handle level up button
                        activity.expProgressBar.setVisibility(View.GONE);
                        // Reached when exp plus reward reaches (level + 1) * 1000 and the level is
                        // below 19: a level 2 player with 2900 exp killing a 150-exp monster has
                        // 3050 >= 3000, so the bar is swapped for the level-up button.
                        activity.btn_levelup.setVisibility(View.VISIBLE);

                        // The bar is treated as full, so the label shows its maximum on both
                        // sides.
                        String playerEXP = String.valueOf(activity.expProgressBar.getMax()) + "/" +
                                String.valueOf(activity.expProgressBar.getMax()) + " Exp";
                        activity.text_Exp.setText(playerEXP);
                    }
                    else {
                        // Below the threshold the label shows the new exp total over the bar's
                        // maximum.
                        activity.text_Exp.setText(String.valueOf(player.getExp() + rewardExp) + "/" + String.valueOf(activity.expProgressBar.getMax()) + " Exp");
                    }

                    // Update player
                    player.addExp(rewardExp);
                    // Both totals are raised before the leaderboard calls below, which read
                    // player.getExp() and getPlayerGainExp() from their asynchronous callbacks.
                    player.setPlayerGainExp(player.getPlayerGainExp() + rewardExp);

                    //Firebase leaderboard exp
                    setPlayerExpLeaderBoard(player);
                    //Firebase gained exp
                    setPlayerGainedExpLeaderBoard(player);

                    player.addCoins(rewardCoins);
                    // Only these three types give leather, one per kill, saved straight away;
                    // other types give none.
                    if (monsterType == MonsterType.BEAR) {
                        player.setLeather(player.getLeather() + 1);
                        playerService.updatePlayerLeather(player);
                    }
                    else if (monsterType == MonsterType.DEER) {
                        player.setLeather(player.getLeather() + 1);
                        playerService.updatePlayerLeather(player);
                    }
                    else if (monsterType == MonsterType.WOLF) {
                        player.setLeather(player.getLeather() + 1);
                        playerService.updatePlayerLeather(player);
                    }
                    // Exp, gained exp and coins are saved on every kill, after the in-memory
                    // values above were updated.
                    playerService.updatePlayerExp(player);
                    playerService.updatePlayerGainExp(player);
                    playerService.updatePlayerCoins(player);
                    // Frees the player to start another fight; the fight timer also clears this
                    // flag and cancels itself on its next tick, when it sees currentHp at 0.
                    activity.setCurrentlyAttacking(false);
                }

                //Update map of spawns
                MonsterSpawnService.updateMonsterInMonsterSpawn(Monster.this, activity);
            }
        });
    }

    /**
     * Writes a full entry under MaxPlayerGainEXP keyed by uid; setValue replaces whatever was
     * stored there.
     */
    private void setLeaderBoardGainedExp(Player player) {
        Leaderboard leaderboard = new Leaderboard();
        leaderboard.setId(player.getUid());
        leaderboard.setPlayerGainedExp(player.getPlayerGainExp());
        leaderboard.setPlayerName(player.getUserName());
        leaderboard.setPlayerUid(player.getUid() + "");
        leaderboard.setPlayerProfileImage(player.getProfileImage());
        Constant.leaderBoardReference.child("MaxPlayerGainEXP").child(player.getUid()).setValue(leaderboard);
    }

    /**
     * Same as setLeaderBoardGainedExp, but for the MaxPlayerEXP board and the player's total exp.
     */
    private void setLeaderBoardPlayerExp(Player player) {
        Leaderboard leaderboard = new Leaderboard();
        leaderboard.setId(player.getUid());
        leaderboard.setPlayerExp(player.getExp());
        leaderboard.setPlayerName(player.getUserName());
        leaderboard.setPlayerUid(player.getUid() + "");
        leaderboard.setPlayerProfileImage(player.getProfileImage());
        Constant.leaderBoardReference.child("MaxPlayerEXP").child(player.getUid()).setValue(leaderboard);
    }

    /**
     * Keeps MaxPlayerEXP and the stored minimum exp in CommonLeaderBoard in step. A player who
     * already has an entry is updated in place. A new player is admitted against the lowest
     * entries. Only minimum_playerExp is written, as the gained-exp flow runs at the same time.
     */
    private void setPlayerExpLeaderBoard(final Player player) {
        // Everything below runs in nested single-read callbacks, so the writes happen after this
        // method has returned.
        Constant.leaderBoardReference.child("CommonLeaderBoard").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot commonLeaderBoardSnapShot) {
                if (commonLeaderBoardSnapShot != null && commonLeaderBoardSnapShot.exists()) {
                    final CommonLeaderBoard commonLeaderBoard = commonLeaderBoardSnapShot.getValue(CommonLeaderBoard.class);
                    // Checks whether this player already has an entry on the board.
                    Constant.leaderBoardReference.child("MaxPlayerEXP").child(player.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot leaderBoardSnapShot) {
                            // An existing entry keeps its stored fields and only has exp, name and
                            // profile image refreshed; the stored minimum is left as it is.
                            if (leaderBoardSnapShot.exists()) {
                                Leaderboard leaderboard = leaderBoardSnapShot.getValue(Leaderboard.class);
                                leaderboard.setPlayerExp(player.getExp());
                                leaderboard.setPlayerName(player.getUserName());
                                leaderboard.setPlayerProfileImage(player.getProfileImage());
                                Constant.leaderBoardReference.child("MaxPlayerEXP").child(player.getUid()).setValue(leaderboard);
                            } else {
                                // Ordered by playerExp ascending, so the first child is the lowest
                                // entry on the board.
                                Constant.leaderBoardReference.child("MaxPlayerEXP").orderByChild("playerExp").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(final DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
                                            int count = 0;
                                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                                                // With exactly 10 entries, the first pass removes
                                                // the lowest entry if the stored minimum is below
                                                // the player's exp; the second pass (count 1) then
                                                // sets the new minimum and adds the player. Example:
                                                // entries 100 to 1000 in steps of 100, minimum 100,
                                                // player 150: entry 100 is removed, the next entry
                                                // is 200 > 150, so the minimum becomes 150 and the
                                                // player is written.
                                                if (dataSnapshot.getChildrenCount() == 10 && count == 0) {
                                                    if (commonLeaderBoard.getMinimum_playerExp() < player.getExp()) {
                                                        snapshot.getRef().removeValue();
                                                    } else {
                                                        // Leaves onDataChange without any write, so a player
                                                        // who does not beat the stored minimum is not added
                                                        // to a full board.
                                                        return;
                                                    }
                                                } else {
                                                    // With fewer than 10 entries this branch runs on the
                                                    // first child: the minimum becomes the smaller of
                                                    // the lowest entry and the player's exp, so entries
                                                    // 300 and 500 with a player at 100 give a minimum of
                                                    // 100.
                                                    if (count == 0 || count == 1) {
                                                        Leaderboard leaderboard = snapshot.getValue(Leaderboard.class);
                                                        if (leaderboard.getPlayerExp() > player.getExp()) {
                                                            commonLeaderBoard.setMinimum_playerExp(player.getExp());
                                                        } else {
                                                            commonLeaderBoard.setMinimum_playerExp(leaderboard.getPlayerExp());
                                                        }
                                                        Constant.leaderBoardReference.child("CommonLeaderBoard").child("minimum_playerExp").setValue(commonLeaderBoard.getMinimum_playerExp());
                                                        setLeaderBoardPlayerExp(player);
                                                        // Stops after one write so the player is added once
                                                        // per call.
                                                        break;
                                                    }
                                                }
                                                count++;
                                            }
                                        } else {
                                            // An empty board makes this player both the only entry
                                            // and the minimum.
                                            commonLeaderBoard.setMinimum_playerExp(player.getExp());
                                            Constant.leaderBoardReference.child("CommonLeaderBoard").child("minimum_playerExp").setValue(commonLeaderBoard.getMinimum_playerExp());
                                            setLeaderBoardPlayerExp(player);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // When the ordered read fails the player's entry is still
                                        // written, but the stored minimum is not updated.
                                        setLeaderBoardPlayerExp(player);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed read of the player's own entry also falls back to writing
                            // the entry directly.
                            setLeaderBoardPlayerExp(player);
                        }
                    });

                } else {
                    // With no CommonLeaderBoard yet, one is started with this player's exp.
                    Constant.leaderBoardReference.child("CommonLeaderBoard").child("minimum_playerExp").setValue(player.getExp());
                    setLeaderBoardPlayerExp(player);
                }
            }

            // A failed read of CommonLeaderBoard is ignored, so nothing is written to this board
            // for this kill.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Follows the same steps as setPlayerExpLeaderBoard, but on MaxPlayerGainEXP, ordered by
     * playerGainedExp and tracked by minimum_playerGainedExp.
     */
    private void setPlayerGainedExpLeaderBoard(final Player player) {
        Constant.leaderBoardReference.child("CommonLeaderBoard").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot commonLeaderBoardSnapShot) {
                if (commonLeaderBoardSnapShot != null && commonLeaderBoardSnapShot.exists()) {
                    final CommonLeaderBoard commonLeaderBoard = commonLeaderBoardSnapShot.getValue(CommonLeaderBoard.class);
                    Constant.leaderBoardReference.child("MaxPlayerGainEXP").child(player.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot leaderBoardSnapShot) {
                            // An existing entry only has gained exp, name and profile image
                            // refreshed.
                            if (leaderBoardSnapShot.exists()) {
                                Leaderboard leaderboard = leaderBoardSnapShot.getValue(Leaderboard.class);
                                leaderboard.setPlayerGainedExp(player.getPlayerGainExp());
                                leaderboard.setPlayerName(player.getUserName());
                                leaderboard.setPlayerProfileImage(player.getProfileImage());
                                Constant.leaderBoardReference.child("MaxPlayerGainEXP").child(player.getUid()).setValue(leaderboard);
                            } else {
                                // Ascending by gained exp, so the first child is the lowest.
                                Constant.leaderBoardReference.child("MaxPlayerGainEXP").orderByChild("playerGainedExp").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(final DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
                                            int count = 0;
                                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                                                // A full board of 10 drops its lowest entry only if
                                                // the stored minimum is below the player's gained
                                                // exp; otherwise the method returns without writing.
                                                if (dataSnapshot.getChildrenCount() == 10 && count == 0) {
                                                    if (commonLeaderBoard.getMinimum_playerGainedExp() < player.getPlayerGainExp()) {
                                                        snapshot.getRef().removeValue();
                                                    } else {
                                                        return;
                                                    }
                                                } else {
                                                    // On a board of fewer than 10, or on the second pass
                                                    // after a removal, the minimum becomes the smaller
                                                    // of this child's and the player's gained exp before
                                                    // the player is written.
                                                    if (count == 0 || count == 1) {
                                                        Leaderboard leaderboard = snapshot.getValue(Leaderboard.class);
                                                        if (leaderboard.getPlayerGainedExp() > player.getPlayerGainExp()) {
                                                            commonLeaderBoard.setMinimum_playerGainedExp(player.getPlayerGainExp());
                                                        } else {
                                                            commonLeaderBoard.setMinimum_playerGainedExp(leaderboard.getPlayerGainedExp());
                                                        }
                                                        Constant.leaderBoardReference.child("CommonLeaderBoard").child("minimum_playerGainedExp").setValue(commonLeaderBoard.getMinimum_playerGainedExp());
                                                        setLeaderBoardGainedExp(player);
                                                        break;
                                                    }
                                                }
                                                count++;
                                            }
                                        } else {
                                            // An empty board makes this player's gained exp the
                                            // minimum.
                                            commonLeaderBoard.setMinimum_playerGainedExp(player.getPlayerGainExp());
                                            Constant.leaderBoardReference.child("CommonLeaderBoard").child("minimum_playerGainedExp").setValue(commonLeaderBoard.getMinimum_playerGainedExp());
                                            setLeaderBoardGainedExp(player);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // On a failed read the entry is written without updating
                                        // the minimum.
                                        setLeaderBoardGainedExp(player);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            setLeaderBoardGainedExp(player);
                        }
                    });

                } else {
                    // With no CommonLeaderBoard yet, one is started with this player's gained exp
                    // as the minimum.
                    Constant.leaderBoardReference.child("CommonLeaderBoard").child("minimum_playerGainedExp").setValue(player.getPlayerGainExp());
                    setLeaderBoardGainedExp(player);
                }
            }

            // A failed read of CommonLeaderBoard is ignored and nothing is written.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Returns the distance in metres from Location.distanceTo; the fight timer calls it on every
     * tick and stops the fight at 40 m or more.
     */
    public float distanceBetweenPlayerAndMonster(Player player) {
        Location aLocation = new Location("");
        aLocation.setLatitude(location.getLatitude());
        aLocation.setLongitude(location.getLongitude());

        Location bLocation = new Location("");
        bLocation.setLatitude(player.getLocation().getLatitude());
        bLocation.setLongitude(player.getLocation().getLongitude());

        return aLocation.distanceTo(bLocation);
    }

    public Bitmap drawTextMarker(int alpha, String text, int color) {
        // A new ARGB_8888 bitmap starts fully transparent, so only the text shows on the map; it
        // is drawn at size 30 with its baseline 30 px from the top, and anything past the 150 px
        // edge is cut off.
        Bitmap textbitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textbitmap);
        Paint paint = new Paint();
        paint.setTextSize(30);
        paint.setColor(color);
        // setAlpha after setColor overrides the alpha in color, so callers can pass plain 0xRRGGBB
        // values and still get visible text at alpha 255.
        paint.setAlpha(alpha);
        canvas.drawText(text, 30, 30, paint);
        return textbitmap;
    }

    public void fight(final Marker monsterMarker, final MapsActivity activity) {
        // Only one fight may run at a time; a tap during a fight is logged and ignored.
        if (activity == null || activity.getMyPlayer() == null || activity.isCurrentlyAttacking()) {
            Log.d(logTag, "already attacking, or null");
            return;
        }
        // Set before the timer is scheduled so further taps are refused at once; it is cleared
        // either by the timer's stop check or by the kill branch in playerAttacksMonster.
        activity.setCurrentlyAttacking(true);

        // transients
        final Player player = activity.getMyPlayer();

        // Our tools
        IconGenerator iconGenerator = new IconGenerator(activity.getApplicationContext());

        // The Timer runs its tasks on its own background thread, which is why each player turn is
        // handed to the UI thread.
        final Timer timer = new Timer();
        final Handler threadCheckBuilding = new Handler();

        // Move the player toward the monster
        LatLng targetLatLng = monsterMarker.getPosition();

        // Delay before the fight starts, based on the distance to walk
        long movementDelayMS = (long) (SphericalUtil.computeDistanceBetween(
                activity.getCharacterMarker().getPosition(), targetLatLng) * 40);
        // The character is moved to a point just south-east of the monster rather than onto it;
        // the walking time is 40 ms per metre, so a 25 m walk gives 1000 ms and the first turn
        // comes 700 ms after scheduling.
        activity.movePlayerMarkers(new LatLng(targetLatLng.latitude - .0001, targetLatLng.longitude + .0001), true);

        // determine weapon - default to unarmed weapon attack power
        int weaponBonus = 1;
        // The weapon bonus is the level of the first inventory item under the equipped weapon id
        // plus 1; any failure in the lookup, such as no weapon equipped, leaves the unarmed bonus
        // of 1. A level 3 weapon gives 4, so a level 5 player attacks with 9.
        try {
            String WeaponInvId = activity.getEquipMap().get(Inventory.InventoryType.WEAPON);
            Inventory weapon = activity.getInventoryMap().get(WeaponInvId).get(0);
            weaponBonus = (weapon != null) ? weapon.getLevel() + 1 : 1;
        } catch (Exception e) {
            Log.d(logTag, "Exception while looking up main player's weapon", e);
        }

        int attackPower = player.getLevel() + weaponBonus;

        // determine defense
        int defenseBonus = 1;
        // Each of armor, helmet and shield adds the level of the first item in its list when that
        // list exists. Level 2 armor and a level 1 shield give 1 + 2 + 1 = 4, so a level 5 player
        // defends with 9. If a lookup throws, the bonuses added before it are kept.
        try {
            String ArmorInvId = activity.getEquipMap().get(Inventory.InventoryType.ARMOR);
            String HelmetInvId = activity.getEquipMap().get(Inventory.InventoryType.HELMET);
            String ShieldInvId = activity.getEquipMap().get(Inventory.InventoryType.SHIELD);
            defenseBonus += (activity.getInventoryMap().get(ArmorInvId) != null) ?
                    activity.getInventoryMap().get(ArmorInvId).get(0).getLevel() : 0;
            defenseBonus += (activity.getInventoryMap().get(HelmetInvId) != null) ?
                    activity.getInventoryMap().get(HelmetInvId).get(0).getLevel() : 0;
            defenseBonus += (activity.getInventoryMap().get(ShieldInvId) != null) ?
                    activity.getInventoryMap().get(ShieldInvId).get(0).getLevel() : 0;
        } catch (Exception e) {
            Log.d(logTag, "Exception while looking up main player's defense items", e);
        }

        int playerDefense = player.getLevel() + defenseBonus;

        // Only the list's size is used, as a turn counter shared across timer ticks.
        final List<Integer> rounds = new ArrayList<>();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The player's current location is read on every tick, so walking away ends the
                // fight.
                float distance = distanceBetweenPlayerAndMonster(player);
                // Stop when either side is dead or the player has walked away
                if (currentHp <= 0 || player.getCurrentHP() <= 0 ||
                        distance >= 40.0f) {
                    // Clearing the flag and cancelling the timer here is the only way a fight that
                    // is not a kill ends.
                    activity.setCurrentlyAttacking(false);
                    timer.cancel();
                    return;
                }

                // Tick 1 makes size 1 (the player's turn), tick 2 makes size 2 (the monster's
                // turn), and so on, one tick per second.
                rounds.add(rounds.size() + 1);

                // Player and monster take turns
                if (rounds.size() % 2 == 1) {
                    Log.d(logTag, "Player attacks monster");
                    // This attackPower is the local value computed above for the player, which
                    // shadows the monster's own field.
                    playerAttacksMonster(attackPower, player, activity, monsterMarker);
                }
                else if (currentHp > 0) {
                    Log.d(logTag, "Monster attacks player");
                    // The qualified field is needed here because the local attackPower shadows it;
                    // the monster only strikes back while it still has hp.
                    player.getsAttacked(playerDefense, activity, Monster.this.attackPower);
                }
            }
        }, Math.max(0, movementDelayMS - 300), 1000); // 1 second
    }

    public int getAttackPower() {
        return attackPower;
    }

    public int getCurrentHp() {
        return currentHp;
    }

    public int getDefense() {
        return defense;
    }

    public String getImageName() {
        return imageName;
    }

    public List<Item> getItemDropList() {
        return itemDropList;
    }

    public int getLevel() {
        return level;
    }

    public int getMaxHp() {
        return maxHp;
    }

    public String getMonsterSpawnUid() {
        return monsterSpawnUid;
    }

    public MonsterType getMonsterType() {
        return monsterType;
    }

    public Marker getProgressMarker() {
        return progressMarker;
    }

    public int getRewardCoins() {
        return rewardCoins;
    }

    public int getRewardExp() {
        return rewardExp;
    }

    public long getTimeLastKilled() {
        return timeLastKilled;
    }

    public boolean isKilled() {
        return killed;
    }

    // Shows the options for this monster in a dialog box
    public void listDialogForMonster(final MapsActivity activity, final Marker monsterMarker) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, since the view is handed to the dialog builder.
        View dialogMonster = inflater.inflate(R.layout.monster_options_dialog, null);

        dialogBuilder.setView(dialogMonster);

        final AlertDialog dialog = dialogBuilder.create();

        TextView monsterName = ((TextView) dialogMonster.findViewById(R.id.monster_name));
        // Uses the name carried by the monster's type value.
        monsterName.setText(monsterType.name);

        Button attackButton = ((Button) dialogMonster.findViewById(R.id.attack_button));
        // The dialog is dismissed before the fight starts, which may first walk the character to
        // the monster.
        attackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss the dialog box
                dialog.dismiss();
                // attack the monster
                fight(monsterMarker, activity);
            }
        });

        View monsterInfoButton = dialogMonster.findViewById(R.id.info_button);
        // Monster Info button
        monsterInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button only shows a toast and closes the dialog.
                Toast.makeText(activity.getApplicationContext(), "Info coming soon...", Toast
                        .LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        View cancelButton = dialogMonster.findViewById(R.id.cancel_button);
        // Cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss the dialog box
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void setAttackPower(int attackPower) {
        this.attackPower = attackPower;
    }

    /**
     * Unlike takeDamage, stores the value as given with no clamp at 0.
     */
    public void setCurrentHp(int currentHp) {
        this.currentHp = currentHp;
    }

    public void setDefense(int defense) {
        this.defense = defense;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setItemDropList(List<Item> itemDropList) {
        this.itemDropList = itemDropList;
    }

    public void setKilled(boolean killed) {
        this.killed = killed;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    public void setMonsterSpawnUid(String monsterSpawnUid) {
        this.monsterSpawnUid = monsterSpawnUid;
    }

    public void setMonsterType(MonsterType monsterType) {
        this.monsterType = monsterType;
    }

    public void setProgressMarker(Marker progressMarker) {
        this.progressMarker = progressMarker;
    }

    public void setRewardCoins(int rewardCoins) {
        this.rewardCoins = rewardCoins;
    }

    public void setRewardExp(int rewardExp) {
        this.rewardExp = rewardExp;
    }

    public void setTimeLastKilled(long timeLastKilled) {
        this.timeLastKilled = timeLastKilled;
    }

    /*
        Reduces the currentHP by the specified amount.
     */
    public void takeDamage(int hp) {
        currentHp -= hp;
        // Clamped so the kill check's test for exactly 0 works: 3 hp taking 5 damage becomes -2,
        // then 0.
        currentHp = (currentHp > 0 ) ? currentHp : 0;
    }
}
