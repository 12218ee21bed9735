/*
 * Shows the trade post's buy list and a balance popup for the current player. While a user is
 * signed in, onCreateView attaches a value listener to Constant.buySellListReference. Each change
 * rebuilds the list from the pending entries and passes it to BuySellInventoryAdapter through
 * notifyInventoryAdapter, and onDestroyView detaches that listener. The info button builds a
 * dialog of six resource rows from getBalanceModel. It reads the amounts from MapsActivity's
 * player when the dialog opens and takes the icons from the same adapter. The hosting activity
 * must be a MapsActivity, because every player read casts getActivity() to it.
 */
package com.soltalio.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.BuySellInventoryAdapter;
import com.soltalio.interfaces.EquipCheck;
import com.soltalio.models.BuySellInventory;

import java.util.ArrayList;

public class TradingBuyFragment extends android.support.v4.app.Fragment  implements EquipCheck {
    private static final String TAG = TradingBuyFragment.class.getSimpleName();
    private ListView listViewBuySell;
    /**
     * Backing list for the adapter. onDataChange replaces it with a new list on every update
     * instead of editing it, so the adapter sees new entries only through updateData.
     */
    private ArrayList<BuySellInventory> arrayListBuySellInventory;
    private BuySellInventoryAdapter adapter;
    /**
     * Kept so onDestroyView can detach it. It stays null when no user was signed in, because the
     * listener is then never added.
     */
    private ValueEventListener buySellListener;

    private ImageButton imgbtn_infoBalance ;
    @Override
    public String equipCallback(String item) {
        if (!item.equals("")) {

        }
        return null;
    }

    /**
     * One row of the balance dialog: a display name and the amount already turned into text.
     */
    private class BalanceModel {
        private String  itemName  = "";
        private String itemValue = "";
    }
    /**
     * Builds the six balance rows in a fixed order: stone, mana, gold, berries, leather, wood.
     * Each name gets its first letter upper-cased, so "stone" becomes "S" + "tone" = "Stone", and
     * the dialog lower-cases it again to look up the icon. The gold row reads getCoins(). Amounts
     * are read from the player at call time and turned into strings by appending an empty string.
     */
    private ArrayList<BalanceModel> getBalanceModel() {
        ArrayList<BalanceModel> listBalanceModel = new ArrayList<>();
        for( int i = 0 ; i < 6 ; i++ ){
            BalanceModel balanceModel = new BalanceModel();
            if( i == 0 ){
                balanceModel.itemName = "stone".substring(0, 1).toUpperCase() + "stone".substring(1);
                balanceModel.itemValue = ((MapsActivity) getActivity()).getMyPlayer().getStone() + "";

            }else  if( i == 1 ){
                balanceModel.itemName = "mana".substring(0, 1).toUpperCase() + "mana".substring(1);
                balanceModel.itemValue = ((MapsActivity) getActivity()).getMyPlayer().getMana() + "";
            }else  if( i == 2 ){
                balanceModel.itemName = "gold".substring(0, 1).toUpperCase() + "gold".substring(1);
                balanceModel.itemValue = ((MapsActivity) getActivity()).getMyPlayer().getCoins() + "";
            }else  if( i == 3 ){
                balanceModel.itemName = "berries".substring(0, 1).toUpperCase() + "berries".substring(1);
                balanceModel.itemValue = ((MapsActivity) getActivity()).getMyPlayer().getBerries() + "";
            }else  if( i ==4 ){
                balanceModel.itemName = "leather".substring(0, 1).toUpperCase() + "leather".substring(1);
                balanceModel.itemValue = ((MapsActivity) getActivity()).getMyPlayer().getLeather() + "";
            }else  if( i == 5 ){
                balanceModel.itemName = "wood".substring(0, 1).toUpperCase() + "wood".substring(1);
                balanceModel.itemValue = ((MapsActivity) getActivity()).getMyPlayer().getWood() + "";
            }
           listBalanceModel.add(balanceModel);
        }
        return listBalanceModel ;
    }

    private ImageButton imgBtnBackMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buy_tradepost, container, false);
        arrayListBuySellInventory = new ArrayList<>();
        listViewBuySell = (ListView) rootView.findViewById(R.id.tradepost_list_buyitems);
        imgbtn_infoBalance = (ImageButton) rootView.findViewById(R.id.buy_tradepost_info);

        // The adapter is created before any data arrives. It also receives the current player from
        // MapsActivity and later supplies the icons for the balance dialog.
        adapter = new BuySellInventoryAdapter(getActivity(), arrayListBuySellInventory, ((MapsActivity) getActivity()).getMyPlayer());
        listViewBuySell.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // With no signed-in user only the list is set up: no database listener is attached, and
        // neither the back button nor the info button gets a click handler.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Log.wtf(TAG,"In InventoryFragment onCreateView with null user!");
        }
            else {
                buySellListener = Constant.buySellListReference
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A fresh list is built for each snapshot, so entries removed from
                                // the database or no longer pending drop out of the display.
                                arrayListBuySellInventory = new ArrayList<BuySellInventory>();
                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                    String key = child.getKey();
                                    BuySellInventory entry = child.getValue(BuySellInventory.class);
                                    // The child's database key is copied onto the entry with
                                    // setId, so each listed item carries its key.
                                    entry.setId(key);
                                    // Only entries whose status is "pending", in any letter case,
                                    // are listed; entries with any other status are skipped.
                                    if(entry.getInventoryStatus().equalsIgnoreCase("pending")) {
                                        arrayListBuySellInventory.add(entry);

                                    }
                                }
                                notifyInventoryAdapter();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed or cancelled read is only printed; the list keeps
                                // whatever it last showed.
                                System.out.println("The read failed: " + databaseError.getCode());
                            }
                        });

                imgBtnBackMenu = (ImageButton) rootView.findViewById(R.id.imgBtnBackMenu);
                imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MapsActivity) getActivity()).setReplace(1);

                    }
                });

                imgbtn_infoBalance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The screen size in pixels sets both the dialog content size and the icon
                        // size.
                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                        final Dialog dialog = new Dialog(getContext());
                        dialog.setContentView(R.layout.tradepost_balanceinfo_dialog);
                        dialog.setTitle(getResources().getString(R.string.tradepost_items_message3));
                        // Example: on a 1080 x 1920 screen the content area becomes 939 x 1371
                        // (1080 / 1.15 and 1920 / 1.4, truncated), and each icon below becomes 135
                        // x 135 (1080 / 8).
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(size.x/1.15), (int) (size.y/1.4));

                        Button btnCancel = (Button) dialog.findViewById(R.id.tradepost_info_btn_cancel);
                        LinearLayout llBalance = (LinearLayout) dialog.findViewById(R.id.tradepost_info_lin_balance);
                        LinearLayout mainlinlayout = (LinearLayout) dialog.findViewById(R.id.tradepost_info_linmain_balance);
                        // The size is applied to the inner layout found in the dialog, not to the
                        // dialog window.
                        mainlinlayout.setLayoutParams(params);


                        // Read each time the dialog opens, so the amounts are current as of that
                        // click.
                        ArrayList<BalanceModel> listBalanceModel = getBalanceModel();

                        // params1 is shared by every row. params2 is shared by both text views of
                        // each row, each taking weight 1 of the row's weight sum of 2.
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params2.weight = 1;


                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                                size.x/8,
                                size.x/8);


                        // Adds one horizontal row per balance entry (icon, name, amount), followed
                        // by a divider.
                        for( int i = 0 ; i < listBalanceModel.size() ; i++ ){

                            LinearLayout ll1 = new LinearLayout(getContext());
                            ll1.setLayoutParams(params1);
                            ll1.setOrientation(LinearLayout.HORIZONTAL);
                            ll1.setWeightSum(2.0f);
                            ll1.setGravity(Gravity.CENTER_VERTICAL);
                            ll1.setPadding(8,5,0,5);


                            ImageView imgv = new ImageView(getContext());
                            imgv.setLayoutParams(params3);
                            // The icon is looked up by the lower-cased name, so "Mana" becomes
                            // "mana".
                            imgv.setImageDrawable(adapter.getDrawable(listBalanceModel.get(i).itemName.toLowerCase()));
                            ll1.addView(imgv);

                            TextView tvItemName = new TextView(getContext());
                            tvItemName.setLayoutParams(params2);
                            tvItemName.setGravity(Gravity.CENTER_VERTICAL);
                            tvItemName.setPadding(15,11,5,11);
                            tvItemName.setTextSize(19.0F);
                            tvItemName.setTextColor(Color.BLACK);
                            tvItemName.setTypeface(tvItemName.getTypeface(),Typeface.BOLD);
                            tvItemName.setText(listBalanceModel.get(i).itemName);
                            ll1.addView(tvItemName);

                            TextView tvItemValue = new TextView(getContext());
                            tvItemValue.setLayoutParams(params2);
                            tvItemValue.setGravity(Gravity.CENTER_VERTICAL);
                            tvItemValue.setPadding(5,11,5,11);
                            tvItemValue.setTextSize(18.0F);
                            tvItemValue.setTextColor(Color.BLACK);
                            tvItemValue.setText(listBalanceModel.get(i).itemValue);
                            ll1.addView(tvItemValue);

                            View view = new View(getContext());
                            view.setBackgroundColor(Color.BLACK);
                            llBalance.addView(ll1);
                            // The divider is full width and 1 pixel high, added after every row
                            // including the last.
                            llBalance.addView(view, new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, 1));

                        }

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    }
                });


            }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no user was signed in at creation, in which case nothing was attached.
        if (buySellListener != null) {
            Constant.buySellListReference.removeEventListener(buySellListener);
        }
    }

    /**
     * Called from the database callback, which can arrive after the fragment has left its
     * activity.
     */
    private void notifyInventoryAdapter()
    {
        // An empty result shows a short toast, but only while an activity is attached. The adapter
        // is updated either way, so an empty list clears the display.
        if (arrayListBuySellInventory.size() < 1) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), getResources().getString(R.string.tradepost_items_validation4),
                        Toast.LENGTH_SHORT).show();
        }
        adapter.updateData(arrayListBuySellInventory);
    }
}
