/*
 * Shows trade-post listings in a list and handles each row's delete and buy actions against the
 * Firebase Realtime Database. getView binds one listing to a recycled row and attaches click
 * listeners that capture that row's position and listing. Delete first reads the seller, sets the
 * listed inventory entry back to "open" and removes the listing. Buy asks for confirmation, reads
 * the seller, moves the base price from the local player to the seller and marks the listing
 * "sell". It then moves the equippable item between the two players' inventory lists or credits
 * the stackable quantity. Gold purchases also raise the buyer's spent-gold total and update the
 * "MaxSpentGold" leaderboard and its threshold in "CommonLeaderBoard".
 */
package com.soltalio.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.fragments.TradingFragment;
import com.soltalio.models.BuySellInventory;
import com.soltalio.models.CommonLeaderBoard;
import com.soltalio.models.Inventory;
import com.soltalio.models.Leaderboard;
import com.soltalio.models.Player;
import com.soltalio.service.PlayerService;
import com.soltalio.utils.ConstantValues;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps three pieces of state that the async callbacks share: the backing listing
 * list, the local player whose balances are changed in memory and then written through
 * PlayerService, and a scratch inventory field used while an item moves between players.
 */
public class BuySellInventoryAdapter extends BaseAdapter {


    /**
     * Caches the row's child views so that findViewById runs only when a new row is inflated, not
     * each time a recycled row is rebound.
     */
    class ViewHolder {
        TextView baseRateText;
        TextView playerNameText;
        TextView messageText, ownerItemText;
        Button buyButton;
        ImageView deleteImage;
        ImageView icon;
    }

    /**
     * Used to inflate rows, load drawables, show toasts and build the confirm dialog, so it must
     * be a context that can host a dialog.
     */
    Context context;
    /**
     * The caller's list itself is kept (the constructor and updateData assign the reference), so
     * edits made here, such as removals and status changes, also show in the caller's list and the
     * reverse.
     */
    private ArrayList<BuySellInventory> buySellInventoryArrayList;
    /**
     * The local player. Rows whose seller uid matches this uid count as the player's own listings,
     * and the buy code debits and credits this object in place.
     */
    Player currentPlayer;
    /**
     * Holds the matched inventory entry between the read of the seller's inventory list and the
     * nested read of the buyer's list. It is one field for the whole adapter, not one per row.
     */
    Inventory currentInventory = null;
    private static final String TAG = BuySellInventoryAdapter.class.getSimpleName();

    public BuySellInventoryAdapter(Context context, ArrayList<BuySellInventory> tradingInventoryArrayList, Player player) {
        this.context = context;
        this.buySellInventoryArrayList = tradingInventoryArrayList;
        this.currentPlayer = player;
    }


    @Override
    public int getCount() {
        return buySellInventoryArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return buySellInventoryArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids carry no meaning; this agrees with hasStableIds returning
        // false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The inflater is looked up on every call, even when a recycled view is reused and nothing
        // is inflated.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Declared final so the click listeners and database callbacks created below can capture
        // the listing this row was bound to.
        final BuySellInventory buySellItem = buySellInventoryArrayList
                .get(position);
        if (convertView == null) {
            holder = new ViewHolder();

            // Passing null as the root means the row's own layout_ attributes are not resolved
            // against the list, so the row takes default list layout params.
            convertView = mInflater.inflate(
                    R.layout.view_trading_buy_inventory_item, null);

            holder.baseRateText = (TextView) convertView
                    .findViewById(R.id.buy_inventory_txt_baseRate);
            holder.messageText = (TextView) convertView.findViewById(R.id.buy_inventory_txt_message);
            holder.playerNameText = (TextView) convertView
                    .findViewById(R.id.buy_inventory_txt_playername);
            holder.buyButton = (Button) convertView
                    .findViewById(R.id.buy_inventory_btn_buy);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.ivIcon);
            holder.deleteImage = (ImageView) convertView
                    .findViewById(R.id.buy_inventory_img_delete);
            holder.ownerItemText = (TextView) convertView.findViewById(R.id.buy_inventory_txt_ownerItem);

            // The holder rides on the view's tag, and the else branch reads it back when the list
            // hands over a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Concatenating with an empty string turns any message value into text, and a null message
        // shows as "null".
        holder.messageText.setText("" + buySellItem.getMessage());
        holder.playerNameText.setText("By " + buySellItem.getPlayerName());
        // Shows the price and the currency it is paid in; for example, base price 50 and base name
        // "stone" show as "50 stone".
        holder.baseRateText.setText(buySellItem.getBase_price() + " " + buySellItem.getBase_InventoryName());
        // The icon comes from the listed item's name, not from its currency; unknown names fall
        // back to the sword image in getDrawable.
        holder.icon.setImageDrawable(getDrawable(buySellItem.getInventoryName()));

        //In Owner case, there will be no buy button and there will be Delete image
        if (buySellItem.getSellerUid().equalsIgnoreCase(currentPlayer.getUid())) {
            // Owner rows hide buy and show the owner label and delete image.
            holder.buyButton.setVisibility(View.GONE);
            holder.ownerItemText.setVisibility(View.VISIBLE);
            holder.deleteImage.setVisibility(View.VISIBLE);
        } else {
            // Both branches set all three views because rows are recycled; without this, a reused
            // row could keep the owner controls of the listing it showed before.
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.ownerItemText.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
        }


        // New listeners are attached on every bind and replace the old ones, so a recycled row
        // always acts on its current position and listing.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the seller's player record by the listing's seller uid; nothing happens if
                // that record does not exist or the read is cancelled.
                Constant.PlayerReference.child(buySellItem.getSellerUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            Player player = snapshot.getValue(Player.class);

                            // The seller's inventory is stored as a list under the listing's root
                            // key; the whole list is read, one entry is changed, and the whole
                            // list is written back.
                            Constant.playerInventoriesRef.child(player.getUid()).child(buySellItem.getRootKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        List<Inventory> inventoryList = new ArrayList<>();
                                        if (dataSnapshot.exists()) {
                                            for (DataSnapshot d : dataSnapshot.getChildren()) {
                                                inventoryList.add(d.getValue(Inventory.class));
                                            }
                                        }


                                        // Finds the first entry whose unique id equals the
                                        // listing's inventory id, ignoring case, and sets it back
                                        // to "open" so it no longer counts as listed. If none
                                        // matches, the list is written back unchanged.
                                        for (int i = 0; i < inventoryList.size(); i++) {
                                            if (inventoryList.get(i).getUniqueId().equalsIgnoreCase(buySellItem.getInventoryId())) {
                                                inventoryList.get(i).setInventoryStatus("open");
                                                break;
                                            }
                                        }

                                        // setValue replaces the whole node with the list, so the
                                        // stored children are renumbered from 0 to match the list
                                        // order.
                                        Constant.playerInventoriesRef.child(player.getUid()).child(buySellItem.getRootKey()).setValue(inventoryList);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }

                            });

                            // Only the owner sees the delete image, so currentPlayer is the seller
                            // here. A stackable listing returns its quantity to them through
                            // TradingFragment.addResource, while an equippable one only goes back
                            // to "open" above.
                            if (buySellItem.getInventoryType().equalsIgnoreCase("stackable")) {
                                TradingFragment.addResource(currentPlayer, buySellItem.getInventoryName(), buySellItem.getQuantity());
                            }
                            // These two steps run as soon as the seller record is read, without
                            // waiting for the inventory rewrite above to finish. The local entry
                            // is removed by the position captured when the row was bound.
                            buySellInventoryArrayList.remove(position);
                            // Deletes the listing node itself, keyed by the listing id.
                            Constant.buySellListReference.child(buySellItem.getId()).removeValue();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });

        // Buying goes through a confirm dialog; the transfer starts only from the positive button.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Value", String.valueOf(buySellItem.getBase_price()));
                AlertDialog.Builder builder;
                // API 21 and above use the framework's Material dialog theme; older versions use
                // the builder's default theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_MinWidth);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle("")
                        .setMessage("Are you sure you want to Buy this Items?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The seller's record is read fresh here, so the seller receives
                                // payment on their stored balances and not on a cached copy.
                                Constant.PlayerReference.child(buySellItem.getSellerUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            // Any inventory type other than "stackable", in any
                                            // letter case, takes the equippable path.
                                            PlayerService playerService = new PlayerService();
                                            final Player player = snapshot.getValue(Player.class);
                                            if (buySellItem.getInventoryType().equalsIgnoreCase("stackable")) {
                                                setChangesOnStackable(player, playerService);
                                            } else {
                                                setChangesOnEquippable(player, playerService);
                                            }

                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }


                                    // For equippable items, payment is taken first and then the
                                    // exact inventory entry moves from the seller's list to the
                                    // buyer's list under the same root key. A failed balance check
                                    // returns before the move.
                                    private void setChangesOnEquippable(final Player player, PlayerService playerService) {
                                        // The base currency name is compared, ignoring case,
                                        // against entries 0 to 5 of ConstantValues.BuyForBaseRate.
                                        // The branches pair them with wood, stone, leather,
                                        // berries, mana and coins.
                                        if (ConstantValues.BuyForBaseRate[0].toLowerCase().equalsIgnoreCase(buySellItem.getBase_InventoryName().toLowerCase())) {
                                            // Affordability test. For example, a buyer with 30
                                            // wood and a price of 50 gets 30 - 50 = -20, which is
                                            // below 0, so a toast shows and nothing changes. With
                                            // 80 wood the seller gains 50 and the buyer drops to
                                            // 30.
                                            if (currentPlayer.getWood() - buySellItem.getBase_price() < 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.tradepost_items_validation3) + " wood to purchase this!",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                // The seller is credited before the buyer is
                                                // debited, and each side is written by its own
                                                // service call.
                                                player.setWood(player.getWood() + buySellItem.getBase_price());
                                                playerService.updatePlayerWood(player);
                                                currentPlayer.setWood(currentPlayer.getWood() - buySellItem.getBase_price());
                                                playerService.updatePlayerWood(currentPlayer);

                                                //Mark the item as sold
                                                buySellInventoryArrayList.get(position).setInventoryStatus("sell");
                                                // Only the listing's inventoryStatus field is set to
                                                // "sell"; the listing node stays in the database.
                                                Constant.buySellListReference.child(buySellItem.getId()).child("inventoryStatus").setValue("sell");
                                            }
                                        } else if (ConstantValues.BuyForBaseRate[1].toLowerCase().equalsIgnoreCase(buySellItem.getBase_InventoryName().toLowerCase())) {
                                            if (currentPlayer.getStone() - buySellItem.getBase_price() < 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.tradepost_items_validation3) + " stone to purchase this!",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                player.setStone(player.getStone() + buySellItem.getBase_price());
                                                playerService.updatePlayerStone(player);
                                                currentPlayer.setStone(currentPlayer.getStone() - buySellItem.getBase_price());
                                                playerService.updatePlayerStone(currentPlayer);

                                                //Mark the item as sold
                                                buySellInventoryArrayList.get(position).setInventoryStatus("sell");
                                                Constant.buySellListReference.child(buySellItem.getId()).child("inventoryStatus").setValue("sell");
                                            }
                                        } else if (ConstantValues.BuyForBaseRate[2].toLowerCase().equalsIgnoreCase(buySellItem.getBase_InventoryName().toLowerCase())) {
                                            if (currentPlayer.getLeather() - buySellItem.getBase_price() < 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.tradepost_items_validation3) + " leather to purchase this!",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                player.setLeather(player.getLeather() + buySellItem.getBase_price());
                                                playerService.updatePlayerLeather(player);
                                                currentPlayer.setLeather(currentPlayer.getLeather() - buySellItem.getBase_price());
                                                playerService.updatePlayerLeather(currentPlayer);

                                                //Mark the item as sold
                                                buySellInventoryArrayList.get(position).setInventoryStatus("sell");
                                                Constant.buySellListReference.child(buySellItem.getId()).child("inventoryStatus").setValue("sell");
                                            }
                                        } else if (ConstantValues.BuyForBaseRate[3].toLowerCase().equalsIgnoreCase(buySellItem.getBase_InventoryName().toLowerCase())) {
                                            if (currentPlayer.getBerries() - buySellItem.getBase_price() < 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.tradepost_items_validation3) + " berries to purchase this!",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                player.setBerries(player.getBerries() + buySellItem.getBase_price());
                                                playerService.updatePlayerBerries(player);
                                                currentPlayer.setBerries(currentPlayer.getBerries() - buySellItem.getBase_price());
                                                playerService.updatePlayerBerries(currentPlayer);

                                                //Mark the item as sold
                                                buySellInventoryArrayList.get(position).setInventoryStatus("sell");
                                                Constant.buySellListReference.child(buySellItem.getId()).child("inventoryStatus").setValue("sell");
                                            }
                                        } else if (ConstantValues.BuyForBaseRate[4].toLowerCase().equalsIgnoreCase(buySellItem.getBase_InventoryName().toLowerCase())) {
                                            if (currentPlayer.getMana() - buySellItem.getBase_price() < 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.tradepost_items_validation3) + " mana to purchase this!",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                player.setMana(player.getMana() + buySellItem.getBase_price());
                                                playerService.updatePlayerMana(player);
                                                currentPlayer.setMana(currentPlayer.getMana() - buySellItem.getBase_price());
                                                playerService.updatePlayerMana(currentPlayer);

                                                //Mark the item as sold
                                                buySellInventoryArrayList.get(position).setInventoryStatus("sell");
                                                Constant.buySellListReference.child(buySellItem.getId()).child("inventoryStatus").setValue("sell");
                                            }
                                        } else if (ConstantValues.BuyForBaseRate[5].toLowerCase().equalsIgnoreCase(buySellItem.getBase_InventoryName().toLowerCase())) {
                                            // The coins branch also adds the price to the buyer's
                                            // spent-gold total. For example, 100 spent plus a
                                            // price of 25 gives 125, which is then pushed to the
                                            // leaderboard.
                                            if (currentPlayer.getCoins() - buySellItem.getBase_price() < 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.tradepost_items_validation3) + " to purchase this!",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                player.setCoins(player.getCoins() + buySellItem.getBase_price());
                                                playerService.updatePlayerCoins(player);
                                                currentPlayer.setCoins(currentPlayer.getCoins() - buySellItem.getBase_price());
                                                currentPlayer.setSpentGold(currentPlayer.getSpentGold() + buySellItem.getBase_price());
                                                playerService.updatePlayerCoins(currentPlayer);
                                                playerService.updatePlayerSpentCoins(currentPlayer);
                                                // Passes the buyer, whose spent-gold total was just
                                                // raised, so their leaderboard entry can be written
                                                // or updated.
                                                updateLeaderboard(currentPlayer);


                                                //Mark the item as sold
                                                buySellInventoryArrayList.get(position).setInventoryStatus("sell");
                                                Constant.buySellListReference.child(buySellItem.getId()).child("inventoryStatus").setValue("sell");
                                            }
                                        }


                                        // Reached only when a payment branch did not return, or
                                        // when no currency entry matched. It reads the seller's
                                        // inventory list under the listing's root key.
                                        Constant.playerInventoriesRef.child(player.getUid()).child(buySellItem.getRootKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {
                                                    List<Inventory> inventoryList = new ArrayList<>();
                                                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                                                        // A child that fails to convert to Inventory is
                                                        // logged and left out. It is then missing from the
                                                        // list written back to the seller below.
                                                        try {
                                                            inventoryList.add(d.getValue(Inventory.class));
                                                        }catch (Exception e){
                                                            Log.e(TAG, e.getMessage());
                                                        }
                                                    }
                                                    // i is declared outside the loop so that after the
                                                    // loop it either points at the match or equals the
                                                    // list size.
                                                    int i;
                                                    for (i = 0; i < inventoryList.size(); i++) {
                                                        if (inventoryList.get(i).getUniqueId().equalsIgnoreCase(buySellItem.getInventoryId())) {
                                                            currentInventory = inventoryList.get(i);
                                                            break;
                                                        }
                                                    }
                                                    // No entry with the listing's inventory id means
                                                    // both inventory lists are left untouched, although
                                                    // payment has already been made.
                                                    if (i == inventoryList.size()) {
                                                        return;
                                                    }

                                                    // The matched entry leaves the seller's list; the
                                                    // same object, held in currentInventory, is changed
                                                    // and added to the buyer's list below.
                                                    inventoryList.remove(i);
                                                    currentInventory.setInventoryStatus("open");
                                                    // Builds the comma-separated ownership history. An
                                                    // empty history becomes just the current main owner,
                                                    // for example "A"; a history "A" with main owner "B"
                                                    // becomes "A,B".
                                                    if (currentInventory.getPreviousOwnersUIds().equalsIgnoreCase("")) {
                                                        currentInventory.setPreviousOwnersUIds(currentInventory.getMainOwnerUId());
                                                    } else {
                                                        currentInventory.setPreviousOwnersUIds(currentInventory.getPreviousOwnersUIds() + "," + currentInventory.getMainOwnerUId());
                                                    }
                                                    // The buyer becomes the main owner only after the
                                                    // old owner has been added to the history above.
                                                    currentInventory.setMainOwnerUId(currentPlayer.getUid());

                                                    // Writes the seller's shortened list before the
                                                    // buyer's list is read and written, so for a moment
                                                    // the item is in neither list.
                                                    Constant.playerInventoriesRef.child(player.getUid()).child(buySellItem.getRootKey()).setValue(inventoryList);
                                                    Constant.playerInventoriesRef.child(currentPlayer.getUid()).child(buySellItem.getRootKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot snapshot) {
                                                            // A buyer with no list under this root key starts
                                                            // from an empty list, so the bought item becomes its
                                                            // first entry.
                                                            List<Inventory> inventoryList = new ArrayList<>();
                                                            if (snapshot.exists()) {
                                                                for (DataSnapshot d : snapshot.getChildren()) {
                                                                    inventoryList.add(d.getValue(Inventory.class));
                                                                }
                                                            }
                                                            // The item is appended to the end of the buyer's
                                                            // list as "open" and the whole list is written back.
                                                            currentInventory.setInventoryStatus("open");
                                                            inventoryList.add(currentInventory);
                                                            Constant.playerInventoriesRef.child(currentPlayer.getUid()).child(buySellItem.getRootKey()).setValue(inventoryList);
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }

                                        });
                                    }


                                    // For stackable items, payment works exactly as for equippable
                                    // ones. The bought quantity is then added to the buyer's
                                    // matching resource instead of moving an inventory entry.
                                    private void setChangesOnStackable(Player player, PlayerService playerService) {
                                        if (ConstantValues.BuyForBaseRate[0].toLowerCase().equalsIgnoreCase(buySellItem.getBase_InventoryName().toLowerCase())) {
                                            if (currentPlayer.getWood() - buySellItem.getBase_price() < 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.tradepost_items_validation3) + " wood to purchase this!",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                player.setWood(player.getWood() + buySellItem.getBase_price());
                                                playerService.updatePlayerWood(player);
                                                currentPlayer.setWood(currentPlayer.getWood() - buySellItem.getBase_price());
                                                playerService.updatePlayerWood(currentPlayer);

                                                //Mark the item as sold
                                                buySellInventoryArrayList.get(position).setInventoryStatus("sell");
                                                Constant.buySellListReference.child(buySellItem.getId()).child("inventoryStatus").setValue("sell");
                                            }
                                        } else if (ConstantValues.BuyForBaseRate[1].toLowerCase().equalsIgnoreCase(buySellItem.getBase_InventoryName().toLowerCase())) {
                                            if (currentPlayer.getStone() - buySellItem.getBase_price() < 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.tradepost_items_validation3) + " stone to purchase this!",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                player.setStone(player.getStone() + buySellItem.getBase_price());
                                                playerService.updatePlayerStone(player);
                                                currentPlayer.setStone(currentPlayer.getStone() - buySellItem.getBase_price());
                                                playerService.updatePlayerStone(currentPlayer);

                                                //Mark the item as sold
                                                buySellInventoryArrayList.get(position).setInventoryStatus("sell");
                                                Constant.buySellListReference.child(buySellItem.getId()).child("inventoryStatus").setValue("sell");
                                            }
                                        } else if (ConstantValues.BuyForBaseRate[2].toLowerCase().equalsIgnoreCase(buySellItem.getBase_InventoryName().toLowerCase())) {
                                            if (currentPlayer.getLeather() - buySellItem.getBase_price() < 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.tradepost_items_validation3) + " leather to purchase this!",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                player.setLeather(player.getLeather() + buySellItem.getBase_price());
                                                playerService.updatePlayerLeather(player);
                                                currentPlayer.setLeather(currentPlayer.getLeather() - buySellItem.getBase_price());
                                                playerService.updatePlayerLeather(currentPlayer);

                                                //Mark the item as sold
                                                buySellInventoryArrayList.get(position).setInventoryStatus("sell");
                                                Constant.buySellListReference.child(buySellItem.getId()).child("inventoryStatus").setValue("sell");
                                            }
                                        } else if (ConstantValues.BuyForBaseRate[3].toLowerCase().equalsIgnoreCase(buySellItem.getBase_InventoryName().toLowerCase())) {
                                            if (currentPlayer.getBerries() - buySellItem.getBase_price() < 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.tradepost_items_validation3) + " berries to purchase this!",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                player.setBerries(player.getBerries() + buySellItem.getBase_price());
                                                playerService.updatePlayerBerries(player);
                                                currentPlayer.setBerries(currentPlayer.getBerries() - buySellItem.getBase_price());
                                                playerService.updatePlayerBerries(currentPlayer);

                                                //Mark the item as sold
                                                buySellInventoryArrayList.get(position).setInventoryStatus("sell");
                                                Constant.buySellListReference.child(buySellItem.getId()).child("inventoryStatus").setValue("sell");
                                            }
                                        } else if (ConstantValues.BuyForBaseRate[4].toLowerCase().equalsIgnoreCase(buySellItem.getBase_InventoryName().toLowerCase())) {
                                            if (currentPlayer.getMana() - buySellItem.getBase_price() < 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.tradepost_items_validation3) + " mana to purchase this!",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                player.setMana(player.getMana() + buySellItem.getBase_price());
                                                playerService.updatePlayerMana(player);
                                                currentPlayer.setMana(currentPlayer.getMana() - buySellItem.getBase_price());
                                                playerService.updatePlayerMana(currentPlayer);

                                                //Mark the item as sold
                                                buySellInventoryArrayList.get(position).setInventoryStatus("sell");
                                                Constant.buySellListReference.child(buySellItem.getId()).child("inventoryStatus").setValue("sell");
                                            }
                                        } else if (ConstantValues.BuyForBaseRate[5].toLowerCase().equalsIgnoreCase(buySellItem.getBase_InventoryName().toLowerCase())) {
                                            // The gold branch here names "gold" in its toast,
                                            // while the equippable coins branch leaves the
                                            // resource name out.
                                            if (currentPlayer.getCoins() - buySellItem.getBase_price() < 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.tradepost_items_validation3) + " gold to purchase this!",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                player.setCoins(player.getCoins() + buySellItem.getBase_price());
                                                playerService.updatePlayerCoins(player);
                                                currentPlayer.setCoins(currentPlayer.getCoins() - buySellItem.getBase_price());
                                                currentPlayer.setSpentGold(currentPlayer.getSpentGold() + buySellItem.getBase_price());
                                                playerService.updatePlayerCoins(currentPlayer);
                                                playerService.updatePlayerSpentCoins(currentPlayer);
                                                updateLeaderboard(currentPlayer);


                                                //Mark the item as sold
                                                buySellInventoryArrayList.get(position).setInventoryStatus("sell");
                                                Constant.buySellListReference.child(buySellItem.getId()).child("inventoryStatus").setValue("sell");
                                            }
                                        }


                                        // Reached only if payment did not return early. The item's
                                        // own name, not its currency, picks which buyer resource
                                        // gets the quantity; for example, 10 stone bought adds 10
                                        // to the buyer's stone.
                                        if (ConstantValues.BuyForBaseRate[0].toLowerCase().equalsIgnoreCase(buySellItem.getInventoryName().toLowerCase())) {
                                            currentPlayer.setWood(currentPlayer.getWood() + buySellItem.getQuantity());
                                            playerService.updatePlayerWood(currentPlayer);
                                        } else if (ConstantValues.BuyForBaseRate[1].toLowerCase().equalsIgnoreCase(buySellItem.getInventoryName().toLowerCase())) {
                                            currentPlayer.setStone(currentPlayer.getStone() + buySellItem.getQuantity());
                                            playerService.updatePlayerStone(currentPlayer);
                                        } else if (ConstantValues.BuyForBaseRate[2].toLowerCase().equalsIgnoreCase(buySellItem.getInventoryName().toLowerCase())) {
                                            currentPlayer.setLeather(currentPlayer.getLeather() + buySellItem.getQuantity());
                                            playerService.updatePlayerLeather(currentPlayer);
                                        } else if (ConstantValues.BuyForBaseRate[3].toLowerCase().equalsIgnoreCase(buySellItem.getInventoryName().toLowerCase())) {
                                            currentPlayer.setBerries(currentPlayer.getBerries() + buySellItem.getQuantity());
                                            playerService.updatePlayerBerries(currentPlayer);
                                        } else if (ConstantValues.BuyForBaseRate[4].toLowerCase().equalsIgnoreCase(buySellItem.getInventoryName().toLowerCase())) {
                                            currentPlayer.setMana(currentPlayer.getMana() + buySellItem.getQuantity());
                                            playerService.updatePlayerMana(currentPlayer);
                                        } else if (ConstantValues.BuyForBaseRate[5].toLowerCase().equalsIgnoreCase(buySellItem.getInventoryName().toLowerCase())) {
                                            // When coins are the item bought, the leaderboard
                                            // update is called with the seller's record before the
                                            // buyer is credited. The buyer's spent-gold total is
                                            // not changed here.
                                            updateLeaderboard(player);
                                            currentPlayer.setCoins(currentPlayer.getCoins() + buySellItem.getQuantity());
                                            playerService.updatePlayerCoins(currentPlayer);
                                        }


                                    }

                                });

                                // The dialog closes as soon as the seller read has started; the
                                // purchase then runs in the background callbacks.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();


            }
        });

        // The same row view is returned whether it was just inflated or recycled.
        return convertView;
    }

    /**
     * Swaps in the caller's new list by reference and redraws; later edits from the row listeners
     * go to this new list.
     */
    public void updateData(ArrayList<BuySellInventory> buySellInventories) {
        this.buySellInventoryArrayList = buySellInventories;
        notifyDataSetChanged();
    }


    /**
     * Maps an item or resource name to its icon with exact, case-sensitive matches. For example,
     * "Wood" falls through to the sword image while "wood" gets the wood image.
     */
    public Drawable getDrawable(String name) {
        Drawable drawable;
        // A switch on a String throws NullPointerException if the name is null.
        switch (name) {
            case "Sword":
                drawable = ContextCompat.getDrawable(context, R.drawable.sword);
                break;
            case "Shield":
                drawable = ContextCompat.getDrawable(context, R.drawable.shield);
                break;
            case "Dagger":
                drawable = ContextCompat.getDrawable(context, R.drawable.dagger);
                break;
            case "Axe":
                drawable = ContextCompat.getDrawable(context, R.drawable.axe);
                break;
            case "Tunic":
                drawable = ContextCompat.getDrawable(context, R.drawable.tunic);
                break;
            case "Helmet":
                drawable = ContextCompat.getDrawable(context, R.drawable.helmet);
                break;
            case "Wizz Staff":
                drawable = ContextCompat.getDrawable(context, R.drawable.staff_wizard);
                break;
            case "Chest":
                drawable = ContextCompat.getDrawable(context, R.drawable.chest);
                break;
            case "Staff":
                drawable = ContextCompat.getDrawable(context, R.drawable.staff);
                break;
            case "wood":
                drawable = ContextCompat.getDrawable(context, R.drawable.wood);
                break;
            case "stone":
                drawable = ContextCompat.getDrawable(context, R.drawable.stone1);
                break;
            case "leather":
                drawable = ContextCompat.getDrawable(context, R.drawable.gazuk);
                break;
            case "berries":
                drawable = ContextCompat.getDrawable(context, R.drawable.berries);
                break;
            // Any name not listed, including other letter cases, shows the sword image.
            default:
                drawable = ContextCompat.getDrawable(context, R.drawable.sword);
        }
        return drawable;
    }

    /**
     * Removes the whole node under the given player id and key, for example one full inventory
     * list.
     */
    public void dropItem(String playerId, String key) {
        Constant.playerInventoriesRef.child(playerId).child(key)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // onComplete runs on success and on failure alike, and the result is not
                        // checked before logging.
                        Log.d("drop item", "item dropped");
                    }
                });
    }


    private void compare_price_market() {

    }


    /**
     * Keeps the player's entry under "MaxSpentGold" current. "CommonLeaderBoard" holds a minimum
     * spent-gold value that a player without an entry must beat to get in once the board has 10
     * entries.
     */
    void updateLeaderboard(final Player player) {
        // All reads are single-shot, so this runs once per call and does not keep listening.
        Constant.leaderBoardReference.child("CommonLeaderBoard").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot commonSnapshot) {
                // A missing common node is created with this player's spent gold as the minimum,
                // and their entry is then written.
                if (commonSnapshot != null && commonSnapshot.exists()) {
                    final CommonLeaderBoard leaderBoard = commonSnapshot.getValue(CommonLeaderBoard.class);
                    // Checks whether this player already has a spent-gold entry.
                    Constant.leaderBoardReference.child("MaxSpentGold").child(player.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot maxGoldSnapshot) {
                            // An existing entry is updated in place with the new total, name and
                            // image, and the stored minimum is left as it is.
                            if (maxGoldSnapshot.exists()) {
                                Leaderboard leaderboard = maxGoldSnapshot.getValue(Leaderboard.class);
                                leaderboard.setSpentGold(player.getSpentGold());
                                leaderboard.setPlayerName(player.getUserName());
                                leaderboard.setPlayerProfileImage(player.getProfileImage());
                                Constant.leaderBoardReference.child("MaxSpentGold").child(player.getUid()).setValue(leaderboard);
                            } else {
                                // Firebase returns children ordered by spentGold ascending, so the
                                // first child is the lowest entry.
                                Query query = Constant.leaderBoardReference.child("MaxSpentGold").orderByChild("spentGold");
                                query.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        // Only the first one or two children are looked at. count
                                        // tells whether this is the first child or the second.
                                        if (snapshot.exists() && snapshot.getChildrenCount() > 0) {
                                            int count = 0;
                                            for (DataSnapshot d : snapshot.getChildren()) {
                                                // The child count is read from the snapshot and
                                                // stays 10 during the loop even after a removal, so
                                                // the second child falls through to the else-if
                                                // because count is then 1.
                                                if (snapshot.getChildrenCount() == 10 && count == 0) {
                                                    // A full board admits the player only if the stored
                                                    // minimum is below their spent gold. For example,
                                                    // with minimum 70 and player 55 the loop stops and
                                                    // nothing is written.
                                                    if (leaderBoard.getMinimum_SpentGold() >= player.getSpentGold()) {
                                                        break;
                                                    }
                                                    // Otherwise the lowest entry is deleted to make
                                                    // room, and the loop moves to the next-lowest child.
                                                    d.getRef().removeValue();
                                                } else if (count == 0 || count == 1) {
                                                    // On a board with fewer than 10 entries this is the
                                                    // lowest entry. After a removal it is the
                                                    // next-lowest.
                                                    Leaderboard lowestEntry = d.getValue(Leaderboard.class);

                                                    // The new minimum is the smaller of this entry and
                                                    // the player's total. For example, lowest 40
                                                    // removed, next 60, player 55 gives 55; next 50 and
                                                    // player 55 gives 50.
                                                    if (lowestEntry.getSpentGold() > player.getSpentGold()) {
                                                        leaderBoard.setMinimum_SpentGold(player.getSpentGold());
                                                    } else {
                                                        leaderBoard.setMinimum_SpentGold(lowestEntry.getSpentGold());
                                                    }
                                                    Constant.leaderBoardReference.child("CommonLeaderBoard").setValue(leaderBoard);

                                                    // The player's entry is written only after the
                                                    // minimum has been updated, and the loop then stops.
                                                    setLeaderBoardSpentGoldValue(player);
                                                    break;
                                                }

                                                // Counts children so only the first two are looked
                                                // at.
                                                count++;
                                            }
                                        } else {
                                            // An empty board takes the player's total as its
                                            // minimum and adds their entry.
                                            leaderBoard.setMinimum_SpentGold(player.getSpentGold());
                                            Constant.leaderBoardReference.child("CommonLeaderBoard").setValue(leaderBoard);
                                            setLeaderBoardSpentGoldValue(player);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // If the query is cancelled, the player's entry is still
                                        // written, but the minimum is not updated.
                                        setLeaderBoardSpentGoldValue(player);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled read of the player's own entry also ends in writing that
                            // entry fresh.
                            setLeaderBoardSpentGoldValue(player);

                        }
                    });
                } else {
                    // The new common node records this player's uid as its id.
                    CommonLeaderBoard leaderBoard = new CommonLeaderBoard();
                    leaderBoard.setId(player.getUid());
                    leaderBoard.setMinimum_SpentGold(player.getSpentGold());
                    Constant.leaderBoardReference.child("CommonLeaderBoard").setValue(leaderBoard);
                    setLeaderBoardSpentGoldValue(player);
                }
            }

            // If the common node read is cancelled, nothing is written at all.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Builds a new entry and overwrites the player's node, so any other fields there are replaced.
     */
    private void setLeaderBoardSpentGoldValue(Player p) {
        Leaderboard leaderboard = new Leaderboard();
        leaderboard.setId(p.getUid());
        leaderboard.setSpentGold(p.getSpentGold());
        leaderboard.setPlayerName(p.getUserName());
        // Concatenating with an empty string stores the uid as text, the same value as the id
        // above.
        leaderboard.setPlayerUid(p.getUid() + "");
        leaderboard.setPlayerProfileImage(p.getProfileImage());
        // Entries are keyed by player uid, so a player has at most one entry.
        Constant.leaderBoardReference.child("MaxSpentGold").child(p.getUid()).setValue(leaderboard);
    }
}
