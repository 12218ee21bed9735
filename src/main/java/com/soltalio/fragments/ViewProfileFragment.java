/*
 * Builds the profile screen from a Player passed in the fragment arguments and handles its
 * actions. The account age comes from getDate, which compares the join date with today's date
 * taken from TimeUtil; the other fields are copied from the Player. The More menu writes a friend
 * request, a private message or an updated block list through Constant references and
 * PlayerService, with MapsActivity's own player as the sender. The block list it writes is the one
 * TradingChatFragment checks to hide messages.
 */
package com.soltalio.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.FriendRequestModel;
import com.soltalio.models.Player;
import com.soltalio.models.PrivateMessage;
import com.soltalio.service.PlayerService;
import com.soltalio.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Read-only profile of the player passed in the arguments under "PlayerProfile", with a link to
 * that player's friends. Its More menu sends that player a friend request or a private message,
 * or blocks them.
 */
public class ViewProfileFragment extends android.support.v4.app.Fragment {
    /**
     * Holds getDate's result. If parsing fails, getDate returns whatever this field last held,
     * which is null before any success.
     */
    String dateDifference;
    TextView accountAgeView;
    TextView lastOnlineView;
    TextView genderView;
    TextView goldView;
    TextView flagsView;
    TextView levelView;
    TextView reputationView;
    TextView playerNameView;

    MapsActivity mapsActivity;

    Button friendsButton;

    private ImageButton imgBtnBackMenu;
    private ImageButton imgBtnMoreMenu;

    /**
     * Both strings must be in yyyy-MM-dd form. They are parsed as midnight UTC, so the difference
     * is a whole number of days with no daylight-saving hour to truncate, and Math.abs makes the
     * argument order irrelevant. For example, dates three days apart give 259,200,000 ms, and
     * 259,200,000 / 86,400,000 = 3.
     */
    public String getDate(String startdate, String enddate) {
        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date1 = myFormat.parse(startdate);
            Date date2 = myFormat.parse(enddate);
            long diff = Math.abs(date1.getTime() - date2.getTime());
            Long dayDiff = diff / (24 * 60 * 60 * 1000);
            dateDifference = dayDiff.toString();
        } catch (Exception e) {
            Log.e("DIDN'T WORK", "exception " + e);
        }
        return dateDifference;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_view_profile, container, false);
        Bundle bundle = this.getArguments();
        // The caller must supply the Player under "PlayerProfile"; every field and menu action
        // below reads it.
        final Player player = bundle.getParcelable("PlayerProfile");
        mapsActivity = (MapsActivity) getActivity();

        accountAgeView = (TextView) rootView.findViewById(R.id.tvAccountAge);
        lastOnlineView = (TextView) rootView.findViewById(R.id.tvLastOnline);
        genderView = (TextView) rootView.findViewById(R.id.tvGender);
        goldView = (TextView) rootView.findViewById(R.id.tvGold);
        flagsView = (TextView) rootView.findViewById(R.id.tvFlags);
        levelView = (TextView) rootView.findViewById(R.id.tvLevel);
        reputationView = (TextView) rootView.findViewById(R.id.tvReputation);
        playerNameView = (TextView) rootView.findViewById(R.id.tvPlayerName);
        friendsButton = (Button) rootView.findViewById(R.id.view_friends);
        imgBtnBackMenu = (ImageButton) rootView.findViewById(R.id.imgBtnBackMenu);
        imgBtnMoreMenu = (ImageButton) rootView.findViewById(R.id.imgBtnMoreMenu);


        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });

        imgBtnMoreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popup = new PopupMenu(getActivity(), imgBtnMoreMenu);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.view_profile, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Fetched at click time, so the sender is the player MapsActivity holds at
                        // that moment.
                        final Player me = mapsActivity.getMyPlayer();
                        if (item.getItemId() == R.id.view_profile_add_friend) {
                            // Stored at FriendRequestRef/<target uid>/<sender uid>, so repeated
                            // requests from the same sender overwrite the same entry.
                            Constant.FriendRequestRef.child(player.getUid()).child(me.getUid())
                                    .setValue(new FriendRequestModel(me.getUid(), me.getUserName(), player.getUid()));
                            Toast.makeText(mapsActivity, "Friend request sent", Toast.LENGTH_SHORT).show();
                        } else if (item.getItemId() == R.id.view_profile_send_message) {
                            final EditText messageArea = new EditText(mapsActivity);
                            new AlertDialog.Builder(mapsActivity)
                                    .setTitle(R.string.send_message)
                                    .setView(messageArea)
                                    .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only exactly empty text is refused. The dialog still
                                            // closes, because AlertDialog buttons dismiss it after
                                            // the click handler returns.
                                            if (messageArea.getText().toString().equals("")) {
                                                Toast.makeText(mapsActivity, "Please add a message", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // The key is generated before writing so the message
                                            // can store its own key.
                                            DatabaseReference messageRef = Constant.PrivateMessageReference.push();
                                            messageRef.setValue(new PrivateMessage(me.getUid(), player.getUid(), messageArea.getText().toString(),
                                                    TimeUtil.getCurrentTimeWithOffset(mapsActivity), me.getUserName(), player.getUserName(), messageRef.getKey()));
                                            Toast.makeText(mapsActivity, "Message sent", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                        } else if (item.getItemId() == R.id.view_profile_block) {
                            // A player with no block list gets an empty one before the add.
                            if (me.getBlockedPlayers() == null) {
                                me.setBlockedPlayers(new ArrayList<String>());
                            }
                            // The uid is added only once, but the list is saved through
                            // PlayerService even when the uid was already there.
                            if (!me.getBlockedPlayers().contains(player.getUid())) {
                                me.getBlockedPlayers().add(player.getUid());
                            }
                            new PlayerService().updateBlockedPlayers(me);
                            Toast.makeText(mapsActivity, "Player blocked", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });

                popup.show();//showing popup menu
            }
        });

        friendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the viewed player's friends list, passing the player under
                // "PlayerFriends"; adding the transaction to the back stack lets Back return to
                // this profile.
                Bundle bundle = new Bundle();
                FragmentTransaction transaction;
                FriendsFragment friendsFragment = new FriendsFragment();
                bundle.putParcelable("PlayerFriends",player);
                friendsFragment.setArguments(bundle);
                transaction = getActivity().getSupportFragmentManager().beginTransaction();

                transaction.replace(R.id.content_fragment_layout, friendsFragment);
                transaction.addToBackStack(friendsFragment.getClass().getName());
                transaction.commit();

            }
        });


        String startDate = player.getJoinDate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date as yyyy-MM-dd, from TimeUtil's time in the device time zone; getDate then
        // compares it with the join date.
        String endDate = simpleDateFormat.format(TimeUtil.getCurrentTimeWithOffset(mapsActivity));
        String AccountAge = getDate(startDate, endDate);
        // A null last-login time shows "unknown"; otherwise the millisecond value is formatted as
        // yyyy-MM-dd.
        Long lastLoggedInDate = player.getLastLoggedInDate();
        if (lastLoggedInDate != null) {
            String lastLoggedInDateTime = simpleDateFormat.format(lastLoggedInDate);
            lastOnlineView.setText(lastLoggedInDateTime);
        } else {
            lastOnlineView.setText("unknown");
        }

        // Shows getDate's day count followed by " days", for example "3 days".
        accountAgeView.setText(AccountAge + " days");
        genderView.setText(player.getGender());
        flagsView.setText(String.valueOf(player.getNumFlags()));
        goldView.setText(String.valueOf(player.getCoins()));
        playerNameView.setText(player.getUserName());
        // Shown as the stored level plus one, so a stored 4 displays as 5.
        levelView.setText(String.valueOf(player.getLevel() + 1));

        return rootView;
    }
}
