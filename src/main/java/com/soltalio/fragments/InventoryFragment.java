/*
 * Shows the signed-in player's inventory as an expandable list grouped by item type, and opens a
 * dialog per item to equip, unequip, drop, upgrade or list previous owners. onCreateView attaches
 * database listeners: one keeps the coin balance as a string, a one-time read fills the level cost
 * table, and one rebuilds the whole group list on every change to the player's inventory node.
 * Each rebuild also re-subscribes to four resource counters. Child clicks go to showBerriesDialog
 * or showCustomDialog, which pass the actual changes to ItemService and PlayerService.
 * onDestroyView detaches the persistent listeners that onCreateView and the inventory rebuild
 * registered.
 */
package com.soltalio.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.InventoryAdapterExpandable;
import com.soltalio.interfaces.EquipCheck;
import com.soltalio.models.Inventory;
import com.soltalio.models.LevelModel;
import com.soltalio.models.Player;
import com.soltalio.models.TradePost_ChildModel;
import com.soltalio.models.TradePost_GroupModel;
import com.soltalio.service.ItemService;
import com.soltalio.service.PlayerService;
import com.soltalio.utils.MyPrefrences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment hosted by MapsActivity: its click handlers cast getActivity() to MapsActivity, so
 * another host throws ClassCastException. It implements EquipCheck so it can be passed as this to
 * the ItemService equip-check and upgrade calls.
 */
public class InventoryFragment extends Fragment implements EquipCheck {

    private static final String TAG = TradingFragment.class.getSimpleName();

    private Button btn_sellBuy;
    /**
     * Expandable list of item groups; its groups are expanded in code because group clicks are
     * consumed further down.
     */
    private ExpandableListView expalist_items;
    private ImageButton imgBtnBackMenu;
    /**
     * Reassigned to a new ItemService on each button click rather than created once.
     */
    private ItemService mItemService;
    /**
     * Set only when a user is signed in; stays null otherwise, and removeResourceListeners builds
     * database paths from it.
     */
    private String UID;
    /**
     * String form of the live coins value; "" + null makes it the literal "null" when the node is
     * absent, which the upgrade check tests for before parsing.
     */
    private String coins;
    /**
     * Group list shown by the adapter; each inventory snapshot replaces it with a new list, which
     * is then handed over through adapter.updateData.
     */
    private ArrayList<TradePost_GroupModel> arrayListTradePost_GroupModel;
    private MyPrefrences myPrefrences;
    /**
     * Created in onCreateView with the first, empty list and then fed each rebuilt list through
     * updateData.
     */
    private InventoryAdapterExpandable adapter;

    /**
     * Level table as (level number, coin cost) pairs, filled by a one-time asynchronous read;
     * until it arrives it is empty and no upgrade cost can be found.
     */
    private List<LevelModel> levels;
    private PlayerService playerService = new PlayerService();
    /**
     * Computed when an item dialog opens and read later by that dialog's upgrade button, so it
     * always belongs to the most recently opened dialog.
     */
    private long upgradableCost = 0;
    /**
     * Target level for the upgrade button; defaults to the item's current level when no next level
     * is found.
     */
    private int upgradableLevel;
    /**
     * Kept so onDestroyView can detach the listeners from the same references they were added to.
     */
    private DatabaseReference coinsReference, inventoriesReference;
    /**
     * Non-null coinsListener marks that the signed-in branch of onCreateView ran, which
     * onDestroyView checks before removing.
     */
    private ValueEventListener coinsListener, inventoriesListener;
    /**
     * Maps the child name under Player/UID ("wood", "stone", "leather", "berries") to its
     * listener, so removal can rebuild the same path from the key alone.
     */
    private final HashMap<String, ValueEventListener> resourceListeners = new HashMap<>();

    public InventoryFragment() {

    }

    /**
     * Pushes the current group list into the adapter, with a toast first when the list holds no
     * groups. Every group is then expanded, because the group click handler returns true and so
     * the user cannot expand or collapse groups by tapping.
     */
    private void notifyInventoryAdapter() {
        if (arrayListTradePost_GroupModel.size() < 1) {
            Toast.makeText(getActivity(), R.string.inventory_error, Toast.LENGTH_SHORT).show();
        }
        adapter.updateData(arrayListTradePost_GroupModel);
        for (int i = 0; i < arrayListTradePost_GroupModel.size(); i++) {
            expalist_items.expandGroup(i);
        }

    }

    /**
     * Opens the shared item options layout for the berries row, relabelled for healing. Drop and
     * upgrade are hidden, so only heal, info and cancel are usable.
     */
    private void showBerriesDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View convertView = inflater.inflate(R.layout.inventory_options_dialog, null);
        alertDialogBuilder.setView(convertView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        TextView itemNameText = (TextView) convertView.findViewById(R.id.inventory_item_name);
        itemNameText.setText("Berries");


        Button makeEquip = (Button) convertView.findViewById(R.id.equip_unequip_button);
        makeEquip.setText("HEAL PLAYER");
        makeEquip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PlayerService receives the hosting MapsActivity; the dialog is dismissed before
                // MapsActivity.setReplace(1) is called.
                playerService.healPlayer((MapsActivity) getActivity());
                alertDialog.dismiss();
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });

        Button dropItem = (Button) convertView.findViewById(R.id.drop_button);
        // Drop is hidden here; its click listener is still set, but a gone view receives no taps.
        dropItem.setVisibility(View.GONE);
        dropItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        Button upgradeItem = (Button) convertView.findViewById(R.id.upgrade_button);
        upgradeItem.setVisibility(View.GONE);

        // The info button only shows a placeholder toast for berries.
        View info = convertView.findViewById(R.id.info_button);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(((MapsActivity) getActivity()).getApplicationContext(), "Info coming soon...",
                        Toast.LENGTH_SHORT).show();
            }
        });

        View cancel = convertView.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds the options dialog for one inventory item. It first starts asynchronous reads of each
     * previous owner, collecting them into a list that the info button reads when tapped; if the
     * reads have not finished, the list is partial or empty and a toast is shown instead. The
     * equip, drop and upgrade buttons delegate to ItemService, and the upgrade cost is looked up
     * from levels when the dialog opens.
     */
    private void showCustomDialog(final TradePost_ChildModel model) {

        final ArrayList<PreviousOwnersDetails> previousOwners = new ArrayList<>();
        // Previous owners are stored as one comma-separated UID string; an empty string means
        // none, while for example "a,b" starts two reads, one per UID.
        if (!model.getInventory().getPreviousOwnersUIds().equalsIgnoreCase("")){
            String[] items=model.getInventory().getPreviousOwnersUIds().split(",");
            for (int i=0;i<items.length;i++){
                // One single-value read per owner; a UID with no Player node is skipped, and
                // owners are appended in whatever order the reads complete.
                Constant.PlayerReference.child(items[i]).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){
                            Player player = dataSnapshot.getValue(Player.class);
                            PreviousOwnersDetails owner = new PreviousOwnersDetails();

                            owner.userName = player.getUserName();
                            owner.uid = player.getUid();
                            owner.image=player.getImage();
                            owner.profileImage=player.getProfileImage();
                            owner.currentHP=player.getCurrentHP();
                            owner.appearance=player.getAppearance();
                            // Appended to the effectively-final list captured by the info button's
                            // click handler below.
                            previousOwners.add(owner);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) { }
                });
            }
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View convertView = inflater.inflate(R.layout.inventory_options_dialog, null);
        alertDialogBuilder.setView(convertView);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // The isUpgradeable flag picks the action: when true the fragment and item go to
        // checkForEquip, when false the item is unequipped; the button text set further down
        // follows the same flag.
        final Button makeEquip = (Button) convertView.findViewById(R.id.equip_unequip_button);
        makeEquip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.getInventory() != null) {
                    mItemService = new ItemService();
                    if (model.getInventory().isUpgradeable()) {
                        mItemService.checkForEquip(InventoryFragment.this, model.getInventory());
                    } else {
                        mItemService.unEquipItem(UID, model.getInventory());

                    }
                }
                alertDialog.dismiss();
            }
        });

        // Name, button label and upgrade cost are all skipped when the row carries no Inventory.
        if (model.getInventory() != null) {
            TextView itemNameText = (TextView) convertView.findViewById(R.id.inventory_item_name);
            itemNameText.setText("" + model.getInventory().getName());
            if (!model.getInventory().isUpgradeable()) {
                makeEquip.setText(R.string.unequip);
            }

            // Reset for every dialog so a value from an earlier item never carries over; if no
            // next level is found, the cost stays 0 and the level stays the item's own.
            upgradableCost = 0;
            upgradableLevel = model.getInventory().getLevel();
            if (levels.size() > 0) {
                // Looks up the next level only when the item's level is below the last index of
                // levels. Example: levels (0,0),(1,100),(2,250) and item level 1 match at i=1,
                // giving cost 250 and target level 2; item level 2 fails 2 < 2 and keeps cost 0.
                // Matching by list index assumes levels is sorted by level number.
                if (model.getInventory().getLevel() < levels.size() - 1) {
                    for (int i = 0; i < levels.size(); i++) {
                        if (levels.get(i).getLevelNumber() == model.getInventory().getLevel()) {
                            upgradableCost = levels.get(i + 1).getCoins();
                            upgradableLevel = levels.get(i + 1).getLevelNumber();
                        }
                    }
                }
            }

        }


        Button upgradeItem = (Button) convertView.findViewById(R.id.upgrade_button);
        Button dropItem = (Button) convertView.findViewById(R.id.drop_button);
        // The drop button is hidden; its handler is kept but cannot be reached while the view is
        // gone.
        dropItem.setVisibility(View.GONE);
        dropItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the equip button: a non-upgradeable item is unequipped and dropped
                // together, otherwise it is dropped by getId(), which holds the inventory bucket
                // key set during the snapshot rebuild.
                mItemService = new ItemService();
                if (model.getInventory() != null) {
                    if (!model.getInventory().isUpgradeable()) {
                        mItemService.unEquipDropItem(UID, model.getInventory());
                    } else {
                        mItemService.dropItem(UID, model.getInventory().getId());

                    }
                }

                alertDialog.dismiss();
            }
        });

        upgradeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early with a toast when the balance has not loaded, is absent ("null"),
                // or is below the cost; the null and "null" checks keep Long.parseLong from
                // throwing on them.
                if (coins == null || coins.equals("null") || Long.parseLong(coins) < upgradableCost) {
                    Toast.makeText(getActivity(), getString(R.string.tradepost_items_validation3) + " coins to upgrade this!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: coins "300" and a cost of 250 give coinsLeft 50, passed to ItemService
                // together with the target level worked out when the dialog opened.
                long coinsLeft = Long.parseLong(coins) - upgradableCost;
                mItemService = new ItemService();
                mItemService.upgradeItemLevel(InventoryFragment.this, model.getInventory(), upgradableLevel, coinsLeft);
                alertDialog.dismiss();
            }
        });

        View info = convertView.findViewById(R.id.info_button);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The previous owners dialog is built only when at least one owner read has
                // completed by the time info is tapped.
                if(previousOwners.size()>0) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    final Dialog dialogPlayers = new Dialog(getContext());
                    dialogPlayers.setContentView(R.layout.inventory_previousowners_dialog);
                    dialogPlayers.setTitle(getResources().getString(R.string.tradepost_items_message3));

                    // Main panel is sized from the screen: on a 1080x1920 display this gives
                    // 1080/1.15 = 939 by 1920/1.4 = 1371 pixels after int truncation.
                    FrameLayout.LayoutParams MainParams = new FrameLayout.LayoutParams((int) (size.x / 1.15), (int) (size.y / 1.4));
                    Button cancel = (Button) dialogPlayers.findViewById(R.id.inventory_previousowner_btn_cancel);
                    LinearLayout linearLayoutNames = (LinearLayout) dialogPlayers.findViewById(R.id.inventory_previousowner_lin_names);
                    LinearLayout linearLayoutMain = (LinearLayout) dialogPlayers.findViewById(R.id.inventory_previousowner_lin_names_main);
                    linearLayoutMain.setLayoutParams(MainParams);

                    //Layout Params
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Weight 1 on both the name and the details column, with weightSum 2 on the
                    // row, splits each row into two equal halves.
                    LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Square image size of one eighth of the screen width, e.g. 1080/8 = 135
                    // pixels.
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size.x / 8, size.x / 8);
                    linearParams1.weight = 1;

                    // Each owner becomes one horizontal row: bold name on the left, a vertical
                    // column with HP and appearance on the right, followed by a divider.
                    for (int i = 0; i < previousOwners.size(); i++) {
                        PreviousOwnersDetails owner = previousOwners.get(i);



                        // Row container, full width with wrap-content height, content centred
                        // vertically.
                        LinearLayout linearLayout = new LinearLayout(getContext());
                        linearLayout.setLayoutParams(linearParams);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.setWeightSum(2);
                        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                        linearLayout.setPadding(8, 5, 0, 5);

                        ImageView imageView = new ImageView(getContext());
                        imageView.setLayoutParams(imageParams);

                        TextView names = new TextView(getContext());
                        names.setLayoutParams(linearParams1);
                        names.setGravity(Gravity.CENTER_VERTICAL);
                        names.setPadding(15, 11, 5, 11);
                        names.setTextSize(19);
                        names.setTextColor(Color.BLACK);
                        names.setTypeface(names.getTypeface(), Typeface.BOLD);
                        names.setText(owner.userName);

                        linearLayout.addView(names);

                        // Vertical column for the HP and appearance lines, taking the right half
                        // of the row.
                        LinearLayout linearLayoutDetails = new LinearLayout(getContext());
                        linearLayoutDetails.setLayoutParams(linearParams1);
                        linearLayoutDetails.setOrientation(LinearLayout.VERTICAL);
                        linearLayoutDetails.setGravity(Gravity.CENTER);

                        TextView hp = new TextView(getContext());
                        hp.setPadding(5, 5, 5, 5);
                        hp.setTextSize(18);
                        hp.setTextColor(Color.BLACK);
                        hp.setText("Hp : " + owner.currentHP);

                        linearLayoutDetails.addView(hp);

                        TextView appearance = new TextView(getContext());
                        appearance.setPadding(5, 5, 5, 5);
                        appearance.setTextSize(18);
                        appearance.setTextColor(Color.BLACK);
                        appearance.setText(owner.appearance);

                        linearLayoutDetails.addView(appearance);

                        linearLayout.addView(linearLayoutDetails);

                        //Add full divider
                        View divider = new View(getContext());
                        divider.setBackgroundColor(Color.BLACK);

                        // Rows go into the names container inside the panel resized above.
                        linearLayoutNames.addView(linearLayout);
                        linearLayoutNames.addView(divider, new
                                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    }

                    // Cancel only closes the owners dialog; the item options dialog behind it
                    // stays open.
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogPlayers.dismiss();
                        }
                    });

                    dialogPlayers.show();
                }else {
                    // Shown when no owner reads have completed, including items whose
                    // previous-owner string is empty.
                    Toast.makeText(((MapsActivity) getActivity()).getApplicationContext(), "Info coming soon...But still you can see Inventory Previous Owners if exist.",
                                      Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Closes the options dialog; owner reads already started still finish and add to the list.
        View cancel = convertView.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void showWarning(final String weaponName, String message) {

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alert)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                myPrefrences.saveDataForKey(getActivity(), "current_weapon", weaponName);
                                myPrefrences.saveDataForKey(getActivity(), "weapon_level", "0");
                                notifyInventoryAdapter();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Inflates the list and binds the adapter to an empty group list. For a signed-in user it
     * registers the coins, levels and inventory listeners plus the back and click handlers. With
     * no user it only logs, leaving the list empty and without handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inventory, container, false);
        // The list is created before the adapter so the adapter is never built with null.
        arrayListTradePost_GroupModel = new ArrayList<>();
        expalist_items = (ExpandableListView) rootView.findViewById(R.id.listview_weapons);
        adapter = new InventoryAdapterExpandable(getActivity(), arrayListTradePost_GroupModel);
        expalist_items.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        myPrefrences = new MyPrefrences();
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The listeners and click handlers below exist only in the else branch, so a null user
        // gets a bare view, and onDestroyView skips removal because coinsListener stays null.
        if (user == null) {
            Log.wtf(TAG, "In InventoryFragment onCreateView with null user!");
        } else {
            UID = user.getUid();
            coinsReference = FirebaseDatabase.getInstance().getReference("Player").child(UID).child("coins");
            // Keeps coins current for the upgrade check; a cancelled read leaves the last value in
            // place.
            coinsListener = coinsReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    coins = "" + dataSnapshot.getValue();
                    Log.d("Coins", "onDataChange: " + coins);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            //levels count
            levels = new ArrayList<>();
            // Single read of the level table; each child key must parse as an int and each value
            // must be a whole number read as Long, or the parse or cast throws.
            FirebaseDatabase.getInstance().getReference("Levels").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    for (DataSnapshot postsnapshot : dataSnapshot.getChildren()) {
                        // Children come back ordered by key, and integer-like keys sort
                        // numerically, which gives the list the level order that showCustomDialog
                        // depends on.
                        int key = Integer.parseInt(postsnapshot.getKey());
                        Long value = (Long) postsnapshot.getValue();

                        LevelModel levelModel = new LevelModel(key, value);
                        levels.add(levelModel);
                    }

                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });

            inventoriesReference = Constant.playerInventoriesRef.child(UID);
            // Rebuilds everything on every inventory change: a fresh group list, five per-type
            // child lists, and a new set of resource listeners.
            inventoriesListener = inventoriesReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A new list instead of clearing the old one, so the adapter keeps its
                    // previous data until updateData runs at the end.
                    arrayListTradePost_GroupModel = new ArrayList<>();
                    ArrayList<TradePost_ChildModel> arrayListTradePost_ChildModelWeapon = new
                            ArrayList<>();
                    ArrayList<TradePost_ChildModel> arrayListTradePost_ChildModelSheild = new
                            ArrayList<>();
                    ArrayList<TradePost_ChildModel> arrayListTradePost_ChildModelArmour = new
                            ArrayList<>();
                    ArrayList<TradePost_ChildModel> arrayListTradePost_ChildModelHelmet = new
                            ArrayList<>();
                    ArrayList<TradePost_ChildModel> arrayListTradePost_ChildModelResource =new ArrayList<>();

                    Iterable<DataSnapshot> inventories = dataSnapshot.getChildren();
                    // Outer children are inventory buckets and inner children are items; position
                    // counts items within one bucket from 0, and the bucket key becomes the item's
                    // id.
                    for (DataSnapshot inventory : inventories) {
                        String inventoryType = inventory.getKey();
                        int position = 0;
                        for (DataSnapshot item : inventory.getChildren()) {
                            Inventory model = item.getValue(Inventory.class);
                            model.setPostion(position);
                            model.setId(inventoryType);
                            // Weapon, armor, shield and helmet items with status "sell" (any case)
                            // are left out, while resources are listed whatever their status.
                            if (model.getType() != null && model.getType().equals(Inventory.InventoryType.WEAPON)) {
                                if (!model.getInventoryStatus().equalsIgnoreCase("sell")) {
                                    TradePost_ChildModel weapon = new TradePost_ChildModel();
                                    // Group position numbers are fixed per type (weapon 0, armor
                                    // 1, shield 2, helmet 3, resource 4) even when an earlier
                                    // group is left out below.
                                    weapon.setGroupPosition(0);
                                    weapon.setInventory(model);
                                    arrayListTradePost_ChildModelWeapon.add(weapon);
                                }
                            }
                            if (model.getType() != null && model.getType().equals(Inventory.InventoryType.ARMOR)) {
                                if (!model.getInventoryStatus().equalsIgnoreCase("sell")) {
                                    TradePost_ChildModel armor = new TradePost_ChildModel();
                                    armor.setGroupPosition(1);
                                    armor.setInventory(model);
                                    arrayListTradePost_ChildModelArmour.add(armor);
                                }
                            }

                            if (model.getType() != null && model.getType().equals(Inventory.InventoryType.SHIELD)) {
                                if (!model.getInventoryStatus().equalsIgnoreCase("sell")) {
                                    TradePost_ChildModel shield = new TradePost_ChildModel();
                                    shield.setGroupPosition(2);
                                    shield.setInventory(model);
                                    arrayListTradePost_ChildModelSheild.add(shield);
                                }
                            }
                            if (model.getType() != null && model.getType().equals(Inventory.InventoryType.HELMET)) {
                                if (!model.getInventoryStatus().equalsIgnoreCase("sell")) {
                                    TradePost_ChildModel helmet = new TradePost_ChildModel();
                                    helmet.setGroupPosition(3);
                                    helmet.setInventory(model);
                                    arrayListTradePost_ChildModelHelmet.add(helmet);
                                }
                            }


                            if (model.getType() != null && model.getType().equals(Inventory.InventoryType.RESOURCE)) {
                                TradePost_ChildModel resource = new TradePost_ChildModel();
                                resource.setGroupPosition(4);
                                resource.setInventory(model);
                                arrayListTradePost_ChildModelResource.add(resource);
                            }


                            position += 1;
                        }

                    }
                    // The UID is read again from FirebaseAuth at snapshot time to build the
                    // resource paths.
                    final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    DatabaseReference playerReference = FirebaseDatabase.getInstance().getReference("Player");
                    // Detaches the previous snapshot's resource listeners first, so each rebuild
                    // keeps exactly one listener per resource instead of adding another four.
                    removeResourceListeners();
                    // Placeholder row added to the list before any value arrives; its listener
                    // later fills in the quantity and name and refreshes the adapter. It carries
                    // no Inventory, so tapping it never opens the item dialog.
                    final TradePost_ChildModel resource1 = new TradePost_ChildModel();
                    resourceListeners.put("wood", playerReference.child(uid).child("wood").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            resource1.setGroupPosition(4);
                            // String.valueOf of a missing value gives "null", which is shown as
                            // the quantity.
                            resource1.setQuantity(String.valueOf(dataSnapshot.getValue()));
                            resource1.setInventoryName("wood");
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            resource1.setGroupPosition(4);
                            resource1.setQuantity("0");
                            resource1.setInventoryName("wood");
                        }
                    }));

                    final TradePost_ChildModel resource2 = new TradePost_ChildModel();
                    resourceListeners.put("stone", playerReference.child(uid).child("stone").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            resource2.setGroupPosition(4);
                            resource2.setQuantity(String.valueOf(dataSnapshot.getValue()));
                            resource2.setInventoryName("stone");
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            resource2.setGroupPosition(4);
                            resource2.setQuantity("0");
                            resource2.setInventoryName("stone");
                        }
                    }));

                    final TradePost_ChildModel resource3 = new TradePost_ChildModel();

                    // Same placeholder pattern for leather.
                    resourceListeners.put("leather", playerReference.child(uid).child("leather").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            resource3.setGroupPosition(4);
                            resource3.setQuantity(String.valueOf(dataSnapshot.getValue()));
                            resource3.setInventoryName("leather");
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            resource3.setGroupPosition(4);
                            resource3.setQuantity("0");
                            resource3.setInventoryName("leather");
                        }
                    }));

                    final TradePost_ChildModel resource4 = new TradePost_ChildModel();
                    // The berries name set here is what the child click handler matches to open
                    // the heal dialog; until this listener fires the name is unset and the tap
                    // opens nothing.
                    resourceListeners.put("berries", playerReference.child(uid).child("berries").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            resource4.setGroupPosition(4);
                            resource4.setQuantity(String.valueOf(dataSnapshot.getValue()));
                            resource4.setInventoryName("berries");
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            resource4.setGroupPosition(4);
                            resource4.setQuantity("0");
                            resource4.setInventoryName("berries");
                        }
                    }));
                    // The four placeholders follow any RESOURCE items already collected, so the
                    // resource group always has at least four children and is always added.
                    arrayListTradePost_ChildModelResource.add(resource1);
                    arrayListTradePost_ChildModelResource.add(resource2);
                    arrayListTradePost_ChildModelResource.add(resource3);
                    arrayListTradePost_ChildModelResource.add(resource4);
                    // Groups are appended in the order weapon, armor, shield, helmet, resource,
                    // and empty ones are skipped, so a group's index in the list can be lower than
                    // its fixed position number.
                    if (arrayListTradePost_ChildModelWeapon.size() > 0) {
                        TradePost_GroupModel model = new TradePost_GroupModel();
                        model.setGroupName(Inventory.InventoryType.WEAPON.name());
                        model.setInventoryType(Inventory.InventoryType.WEAPON);
                        model.setArrayListTradePost_ChildModel(arrayListTradePost_ChildModelWeapon);
                        arrayListTradePost_GroupModel.add(model);
                    }
                    if (arrayListTradePost_ChildModelArmour.size() > 0) {
                        TradePost_GroupModel model = new TradePost_GroupModel();
                        model.setGroupName(Inventory.InventoryType.ARMOR.name());
                        model.setInventoryType(Inventory.InventoryType.ARMOR);
                        model.setArrayListTradePost_ChildModel(arrayListTradePost_ChildModelArmour);
                        arrayListTradePost_GroupModel.add(model);
                    }
                    if (arrayListTradePost_ChildModelSheild.size() > 0) {
                        TradePost_GroupModel model = new TradePost_GroupModel();
                        model.setGroupName(Inventory.InventoryType.SHIELD.name());
                        model.setInventoryType(Inventory.InventoryType.SHIELD);
                        model.setArrayListTradePost_ChildModel(arrayListTradePost_ChildModelSheild);
                        arrayListTradePost_GroupModel.add(model);
                    }
                    if (arrayListTradePost_ChildModelHelmet.size() > 0) {
                        TradePost_GroupModel model = new TradePost_GroupModel();
                        model.setGroupName(Inventory.InventoryType.HELMET.name());
                        model.setInventoryType(Inventory.InventoryType.HELMET);
                        model.setArrayListTradePost_ChildModel(arrayListTradePost_ChildModelHelmet);
                        arrayListTradePost_GroupModel.add(model);
                    }

                    if (arrayListTradePost_ChildModelResource.size() > 0) {
                        TradePost_GroupModel model = new TradePost_GroupModel();
                        model.setGroupName(Inventory.InventoryType.RESOURCE.name());
                        model.setInventoryType(Inventory.InventoryType.RESOURCE);
                        model.setArrayListTradePost_ChildModel(arrayListTradePost_ChildModelResource);
                        arrayListTradePost_GroupModel.add(model);
                    }
                    // Hands the rebuilt list to the adapter and expands every group.
                    notifyInventoryAdapter();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The read failed: " + databaseError.getCode());
                }
            });

            // The back button calls MapsActivity.setReplace(1), the same call the heal button
            // makes after healing.
            imgBtnBackMenu = (ImageButton) rootView.findViewById(R.id.imgBtnBackMenu);
            imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MapsActivity) getActivity()).setReplace(1);
                }
            });

            // Returning true consumes group taps, so groups stay as expanded by
            // notifyInventoryAdapter.
            expalist_items.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    return true;
                }
            });
            // A berries placeholder opens the heal dialog; any row carrying an Inventory opens the
            // item dialog. Other placeholders do nothing. Returning false leaves default handling
            // in place.
            expalist_items.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    if (arrayListTradePost_GroupModel != null) {
                        // The literal is on the left so a row with no name yet gives false instead
                        // of a NullPointerException.
                        if ("berries".equals(arrayListTradePost_GroupModel.get(groupPosition).getArrayListTradePost_ChildModel().get(childPosition).getInventoryName())) {
                            showBerriesDialog();
                        }
                        if (arrayListTradePost_GroupModel.get(groupPosition) != null) {
                            if (arrayListTradePost_GroupModel.get(groupPosition).getArrayListTradePost_ChildModel().get(childPosition) != null) {
                                if (arrayListTradePost_GroupModel.get(groupPosition).getArrayListTradePost_ChildModel().get(childPosition).getInventory() != null) {
                                    showCustomDialog(arrayListTradePost_GroupModel.get(groupPosition).getArrayListTradePost_ChildModel().get(childPosition));
                                }
                            }
                        }
                    }
                    return false;
                }
            });
        }
        return rootView;
    }

    /**
     * Detaches every persistent listener so that no callback touches the adapter or views after
     * the view is gone; the one-time reads need no removal.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // coinsListener is non-null only after the signed-in branch ran, and that branch also sets
        // both references and the inventories listener.
        if (coinsListener != null) {
            coinsReference.removeEventListener(coinsListener);
            inventoriesReference.removeEventListener(inventoriesListener);
            removeResourceListeners();
        }
    }

    /**
     * Rebuilds each Player/UID/key path and removes the stored listener, then clears the map so
     * the next inventory snapshot starts with none. It relies on UID matching the uid used at
     * registration.
     */
    private void removeResourceListeners() {
        for (Map.Entry<String, ValueEventListener> entry : resourceListeners.entrySet()) {
            FirebaseDatabase.getInstance().getReference("Player").child(UID).child(entry.getKey()).removeEventListener(entry.getValue());
        }
        resourceListeners.clear();
    }

    @Override
    public String equipCallback(String msg) {
        if (!msg.equals("")) {

        }
        return null;
    }

    /**
     * Owner details copied from a Player snapshot; the owners dialog shows only userName,
     * currentHP and appearance, and a missing field keeps its default here.
     */
    private class PreviousOwnersDetails {
        String userName = "";
        String uid = "";
        Drawable image = null;
        String profileImage = "";
        int currentHP = 0;
        String appearance = "";
    }
}
