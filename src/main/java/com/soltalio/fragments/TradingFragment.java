package com.soltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.BuySellInventory;
import com.soltalio.models.Inventory;
import com.soltalio.models.Player;
import com.soltalio.service.PlayerService;
import com.soltalio.utils.ConstantValues;
import com.soltalio.utils.KeyNames;

import java.util.ArrayList;

/**
 * The trading post's sell screen. The player picks a resource and a quantity, or one of their
 * open, unequipped items, and a price in one of the base resources, and the offer is added with
 * status "pending" to the trading post list, which is stored whole as a list (the buy side writes
 * it back with setValue). An offered item is marked "sell" in the player's inventory, and an
 * offered resource is taken from the player at once, as the buy side only credits the buyer. It
 * must be hosted by MapsActivity.
 */
public class TradingFragment extends Fragment {

    private static final String TAG = TradingFragment.class.getSimpleName();

    /**
     * The resources that can be offered, under the names the buy side credits and draws.
     */
    private static final String[] RESOURCES = {KeyNames.wood, KeyNames.stone, KeyNames.leather, KeyNames.berries};

    /**
     * One choice of the item spinner: a resource (inventory null) or an inventory entry, with its
     * item key and its key in that item's list.
     */
    private class SellChoice {
        private String name;
        private Inventory inventory;
        private String rootKey;
        private String listKey;
        private int position;

        @Override
        public String toString() {
            return name;
        }
    }

    private Spinner spinnerItem, spinnerPrice;
    private EditText editQuantity, editPrice, editMessage;
    private ArrayList<SellChoice> choices;
    private ArrayAdapter<SellChoice> choiceAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trading, container, false);
        final MapsActivity mapsActivity = (MapsActivity) getActivity();

        spinnerItem = (Spinner) rootView.findViewById(R.id.trading_spinner_item);
        spinnerPrice = (Spinner) rootView.findViewById(R.id.trading_spinner_price);
        editQuantity = (EditText) rootView.findViewById(R.id.trading_edit_quantity);
        editPrice = (EditText) rootView.findViewById(R.id.trading_edit_price);
        editMessage = (EditText) rootView.findViewById(R.id.trading_edit_message);

        // A resource has no item list; its rootKey is its name rather than "", which would name the
        // player's whole inventory when the offer is withdrawn.
        choices = new ArrayList<>();
        for (String resource : RESOURCES) {
            SellChoice choice = new SellChoice();
            choice.name = resource;
            choice.rootKey = resource;
            choices.add(choice);
        }
        choiceAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, choices);
        spinnerItem.setAdapter(choiceAdapter);
        spinnerPrice.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, ConstantValues.BuyForBaseRate));

        // Adds the player's items that are neither offered already nor equipped (an equipped item
        // has upgradeable false).
        Constant.playerInventoriesRef.child(mapsActivity.getMyPlayer().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot inventory : dataSnapshot.getChildren()) {
                    int position = 0;
                    for (DataSnapshot item : inventory.getChildren()) {
                        Inventory model = item.getValue(Inventory.class);
                        if (model.getType() != null && model.getType() != Inventory.InventoryType.RESOURCE
                                && !KeyNames.inventoryStatus_sell.equalsIgnoreCase(model.getInventoryStatus())
                                && !Boolean.FALSE.equals(model.isUpgradeable())) {
                            SellChoice choice = new SellChoice();
                            choice.name = model.getName();
                            choice.inventory = model;
                            choice.rootKey = inventory.getKey();
                            choice.listKey = item.getKey();
                            choice.position = position;
                            choices.add(choice);
                        }
                        position += 1;
                    }
                }
                choiceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "The read failed: " + databaseError.getCode());
            }
        });

        ImageButton imgBtnBackMenu = (ImageButton) rootView.findViewById(R.id.imgBtnBackMenu);
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapsActivity.setReplace(1);
            }
        });

        Button btnSell = (Button) rootView.findViewById(R.id.trading_btn_sell);
        btnSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sell(mapsActivity);
            }
        });
        return rootView;
    }

    private void sell(MapsActivity mapsActivity) {
        SellChoice choice = (SellChoice) spinnerItem.getSelectedItem();
        String priceText = editPrice.getText().toString();
        String quantityText = editQuantity.getText().toString();
        if (priceText.isEmpty() || (choice.inventory == null && quantityText.isEmpty())) {
            Toast.makeText(getActivity(), "Please enter information.", Toast.LENGTH_SHORT).show();
            return;
        }
        Player player = mapsActivity.getMyPlayer();

        BuySellInventory offer = new BuySellInventory();
        offer.setInventoryStatus(KeyNames.inventoryStatus_pending);
        offer.setSellerUid(player.getUid());
        offer.setPlayerName(player.getUserName());
        offer.setBase_price(Integer.parseInt(priceText));
        offer.setBase_InventoryName((String) spinnerPrice.getSelectedItem());
        offer.setMessage(editMessage.getText().toString());
        offer.setInventoryName(choice.name);
        offer.setRootKey(choice.rootKey);
        if (choice.inventory == null) {
            int quantity = Integer.parseInt(quantityText);
            if (quantity < 1 || !addResource(player, choice.name, -quantity)) {
                Toast.makeText(getActivity(), "You do not have " + quantity + " " + choice.name + ".", Toast.LENGTH_SHORT).show();
                return;
            }
            offer.setInventoryType(KeyNames.inventoryType_stackable);
            offer.setQuantity(quantity);
        } else {
            offer.setInventoryType(KeyNames.inventoryType_equippable);
            offer.setQuantity(1);
            offer.setImageName(choice.inventory.getImageName());
            offer.setInventoryId(choice.inventory.getUniqueId());
            offer.setInventoryPosition(choice.position);
            Constant.playerInventoriesRef.child(player.getUid()).child(choice.rootKey).child(choice.listKey)
                    .child("inventoryStatus").setValue(KeyNames.inventoryStatus_sell);
            choices.remove(choice);
            choiceAdapter.notifyDataSetChanged();
        }
        addOffer(offer);
        Toast.makeText(getActivity(), "Your offer is on the trading post.", Toast.LENGTH_SHORT).show();
        editQuantity.setText("");
        editPrice.setText("");
        editMessage.setText("");
    }

    /**
     * Appends the offer to the stored list and writes the list back whole.
     */
    private void addOffer(final BuySellInventory offer) {
        Constant.buySellListReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<BuySellInventory> offers = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    offers.add(child.getValue(BuySellInventory.class));
                }
                offers.add(offer);
                Constant.buySellListReference.setValue(offers);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "The read failed: " + databaseError.getCode());
            }
        });
    }

    /**
     * Adds amount (taken when negative) of the named resource to the player and saves it; false,
     * with nothing changed, when the player would have less than none or the name is no resource.
     * The buy screen gives a withdrawn resource offer back with it.
     */
    public static boolean addResource(Player player, String resource, int amount) {
        PlayerService playerService = new PlayerService();
        switch (resource) {
            case KeyNames.wood:
                if (player.getWood() + amount < 0) return false;
                player.setWood(player.getWood() + amount);
                playerService.updatePlayerWood(player);
                return true;
            case KeyNames.stone:
                if (player.getStone() + amount < 0) return false;
                player.setStone(player.getStone() + amount);
                playerService.updatePlayerStone(player);
                return true;
            case KeyNames.leather:
                if (player.getLeather() + amount < 0) return false;
                player.setLeather(player.getLeather() + amount);
                playerService.updatePlayerLeather(player);
                return true;
            case KeyNames.berries:
                if (player.getBerries() + amount < 0) return false;
                player.setBerries(player.getBerries() + amount);
                playerService.updatePlayerBerries(player);
                return true;
            default:
                return false;
        }
    }
}
