package com.soltalio;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The database nodes shared by the game, the signed-in user and the main log tag. Node names are
 * the ones that other call sites spell out for the same data ("Player", "PlayersEquip",
 * "PlayerInventory", "PrivateMessage") and the KeyNames values ("Utility").
 */
public class Constant {

    public static final String MAIN_LOG_TAG = "TWO_TOWERS";

    /**
     * The signed-in user. It starts as whoever is signed in when this class is first used, and is
     * set again where a player signs in or creates an account.
     */
    public static FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

    public static final DatabaseReference PlayerReference = FirebaseDatabase.getInstance().getReference("Player");
    public static final DatabaseReference playerEquipRef = FirebaseDatabase.getInstance().getReference("PlayersEquip");
    public static final DatabaseReference playerInventoryRef = FirebaseDatabase.getInstance().getReference("PlayerInventory");
    public static final DatabaseReference playerInventoriesRef = FirebaseDatabase.getInstance().getReference("PlayerInventories");
    public static final DatabaseReference PrivateMessageReference = FirebaseDatabase.getInstance().getReference("PrivateMessage");
    public static final DatabaseReference messagesRef = FirebaseDatabase.getInstance().getReference("GlobalChat");
    public static final DatabaseReference tradeChatRef = FirebaseDatabase.getInstance().getReference("TradingChat");
    public static final DatabaseReference huntChatRef = FirebaseDatabase.getInstance().getReference("HuntingChat");
    public static final DatabaseReference helpChatRef = FirebaseDatabase.getInstance().getReference("HelpChat");
    public static final DatabaseReference leaderBoardReference = FirebaseDatabase.getInstance().getReference("Leaderboard");
    public static final DatabaseReference UtilityReference = FirebaseDatabase.getInstance().getReference("Utility");
    public static final DatabaseReference ServerTimestampReference = FirebaseDatabase.getInstance().getReference("ServerTimestamp");
    public static final DatabaseReference FriendRef = FirebaseDatabase.getInstance().getReference("Friends");
    public static final DatabaseReference FriendRequestRef = FirebaseDatabase.getInstance().getReference("FriendRequests");
    public static final DatabaseReference NotificationReference = FirebaseDatabase.getInstance().getReference("Notifications");
    public static final DatabaseReference buySellListReference = FirebaseDatabase.getInstance().getReference("TradingPost");
    public static final DatabaseReference attackHistoryListReference = FirebaseDatabase.getInstance().getReference("AttackHistory");
    public static final DatabaseReference ChatBannedReference = FirebaseDatabase.getInstance().getReference("ChatBanned");
    public static final DatabaseReference cityTowerRef = FirebaseDatabase.getInstance().getReference("CityTower");
    public static final DatabaseReference monsterSpawnRef = FirebaseDatabase.getInstance().getReference("MonsterSpawn");
    public static final DatabaseReference envObjSpawnRef = FirebaseDatabase.getInstance().getReference("EnvObjSpawn");
}
