/*
 * Builds the tower hall screen from the tower held in MapsActivity.tempTower. It fills one name
 * label per tower side when that side is "Online", and always fills the local user's own side;
 * tapping the label that shows your own name calls setReplace(26). It draws the character from the
 * "PlayerData" intent extra and lays the equipped armor, weapon, shield and helmet over it, using
 * MapsActivity's equip and inventory maps. Touching the background moves the character and every
 * overlay to the touch point. Exit marks the user's side Offline, both in the database and in the
 * shared tempTower object, before calling setReplace(1).
 */
package com.soltalio.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltalio.CityTowerDetails;
import com.soltalio.R;
import com.soltalio.UserDetails;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.Inventory;
import com.soltalio.models.MainCharacter;
import com.soltalio.models.Player;

import java.util.ArrayList;

public class CityTowerHallFragment extends Fragment {
    View rootView;
    MapsActivity mapsActivity;
    /**
     * Tower Hall Page view Statements
     */
    private Player myPlayer;
    private MainCharacter mainCharacter;

    private static int mainCharacterHealth = 0;
    private static int mainCharacterDamage = 0;
    /**
     * The four equipment views stay null when their slot has nothing equipped, so the touch
     * handler null-checks each one before moving it.
     */
    ImageView myCharacterImage;
    ImageView armorImage;
    ImageView weaponImage;
    ImageView shieldImage;
    ImageView helmetImage;
    TextView myNameText;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_city_tower_hall, container, false);
        mapsActivity = (MapsActivity) getActivity();
        /**
         * Players
         */
        myNameText = (TextView) rootView.findViewById(R.id.txt_myname);

        /**
         * Exit
         */

        TextView txt_Exit = (TextView) rootView.findViewById(R.id.txt_exit);
        txt_Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sides are tested in the order Top, Down, Left, Right, and only the first side
                // that holds the username is written. If the user sits on no side, nothing is
                // written and setReplace(1) still runs. Writing the status node and the local
                // tempTower field together keeps the in-memory tower in step without waiting for a
                // database read.
                if (mapsActivity.tempTower.Top.equals(UserDetails.username)) {
                    CityTowerDetails.statusRef.child("Top_status").setValue("Offline");
                    mapsActivity.tempTower.Top_status="Offline";
                } else if (mapsActivity.tempTower.Down.equals(UserDetails.username)) {
                    CityTowerDetails.statusRef.child("Down_status").setValue("Offline");
                    mapsActivity.tempTower.Down_status = "Offline";

                } else if (mapsActivity.tempTower.Left.equals(UserDetails.username)) {
                    CityTowerDetails.statusRef.child("Left_status").setValue("Offline");
                    mapsActivity.tempTower.Left_status="Offline";
                } else if (mapsActivity.tempTower.Right.equals(UserDetails.username)) {
                    CityTowerDetails.statusRef.child("Right_status").setValue("Offline");
                    mapsActivity.tempTower.Right_status="Offline";
                }

                ((MapsActivity) getActivity()).setReplace(1);

            }
        });

        // Every side and status field of tempTower is dereferenced with equals below, so none of
        // them may be null when this view is built.
        City_TowerModel tower = mapsActivity.tempTower;
        final TextView player1 = (TextView) rootView.findViewById(R.id.txt_player1);
        if (tower.Top_status.equals("Online"))
            player1.setText(tower.Top);
        final TextView player2 = (TextView) rootView.findViewById(R.id.txt_player2);
        if (tower.Down_status.equals("Online"))
            player2.setText(tower.Down);
        final TextView player3 = (TextView) rootView.findViewById(R.id.txt_player3);
        if (tower.Left_status.equals("Online"))
            player3.setText(tower.Left);

        // The Right side is shown in myNameText rather than in a fourth player label. For example,
        // Right "bob" with Right_status "Online" puts "bob" in myNameText.
        if (tower.Right_status.equals("Online"))
            myNameText.setText(tower.Right);

        // This fills the user's own label even when its status is not "Online". For example, if
        // the user sits on Down and Down_status is "Offline", the check above skips player2, but
        // this branch still sets it to the user's name.
        if (tower.Top.equals(UserDetails.username)) {
            player1.setText(tower.Top);
        } else if (tower.Down.equals(UserDetails.username)) {
            player2.setText(tower.Down);
        } else if (tower.Left.equals(UserDetails.username)) {
            player3.setText(tower.Left);
        } else if (tower.Right.equals(UserDetails.username)) {
            myNameText.setText(tower.Right);
        }


        player1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A label only reacts when its text equals the local username, so tapping another
                // player's name or an empty label does nothing.
                if (UserDetails.username.equals(player1.getText())) {
                    mapsActivity.setReplace(26);
                }
            }
        });
        player2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserDetails.username.equals(player2.getText())) {
                    mapsActivity.setReplace(26);
                }
            }
        });
        player3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserDetails.username.equals(player3.getText())) {
                    mapsActivity.setReplace(26);
                }
            }
        });

        myNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserDetails.username.equals(myNameText.getText())) {
                    mapsActivity.setReplace(26);
                }
            }
        });

        // The hosting activity's intent must carry a "PlayerData" extra, because both getExtras()
        // and the parcelable are dereferenced without a check.
        myPlayer = (Player) getActivity().getIntent().getExtras().getParcelable("PlayerData");

         /*
         *Player's Character Image

          */
        myCharacterImage = (ImageView) rootView.findViewById(R.id.myCharacter);
        // The drawable name is built from the appearance value: an appearance of 3 looks up
        // character_3. The base image and every overlay are scaled to the same 90×134 size so they
        // line up when stacked at one position.
        myCharacterImage.setImageBitmap(resizeMapIcons("character_" + myPlayer.getAppearance(), 90, 134));

        /**
         * equipped elements
         */
        if (!mapsActivity.getEquipMap().get(Inventory.InventoryType.ARMOR).isEmpty()) {
            // The equip map must hold an entry for each of the four slot types, because its result
            // is dereferenced. A non-empty entry is used as a key into the inventory map, and the
            // first item of the list that key returns is the one drawn.
            Inventory armor = mapsActivity.getInventoryMap().get(mapsActivity.getEquipMap().get(Inventory.InventoryType.ARMOR)).get(0);

            armorImage = (ImageView) rootView.findViewById(R.id.characterArmor);
            armorImage.setImageBitmap(resizeMapIcons(armor.getImageName(), 90, 134));
        }
        if (!mapsActivity.getEquipMap().get(Inventory.InventoryType.WEAPON).isEmpty()) {
            Inventory weapon = mapsActivity.getInventoryMap().get(mapsActivity.getEquipMap().get(Inventory.InventoryType.WEAPON)).get(0);

            weaponImage = (ImageView) rootView.findViewById(R.id.characterWeapon);
            weaponImage.setImageBitmap(resizeMapIcons(weapon.getImageName(), 90, 134));
        }
        if (!mapsActivity.getEquipMap().get(Inventory.InventoryType.SHIELD).isEmpty()) {
            Inventory shield = mapsActivity.getInventoryMap().get(mapsActivity.getEquipMap().get(Inventory.InventoryType.SHIELD)).get(0);
            shieldImage = (ImageView) rootView.findViewById(R.id.characterShield);
            shieldImage.setImageBitmap(resizeMapIcons(shield.getImageName(), 90, 134));
        }
        if (!mapsActivity.getEquipMap().get(Inventory.InventoryType.HELMET).isEmpty()) {
            Inventory helmet = mapsActivity.getInventoryMap().get(mapsActivity.getEquipMap().get(Inventory.InventoryType.HELMET)).get(0);
            helmetImage = (ImageView) rootView.findViewById(R.id.characterHelmet);
            helmetImage.setImageBitmap(resizeMapIcons(helmet.getImageName(), 90, 134));
        }

        /**
         * Back screen listener
         */


        @SuppressLint("ClickableViewAccessibility") ImageView img_Back = (ImageView) rootView.findViewById(R.id.img_Back);
        // onTouch runs for every motion event (down, moves, up), so the figure follows a drag.
        // Returning true consumes the gesture, which keeps later events coming to this view. The
        // view's top-left corner is placed at the touch coordinates, and the earlier position is
        // read only for the log line.
        img_Back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Handler handler = new Handler();
                long start = SystemClock.uptimeMillis();
                int mainCharacterPosition_X_My = (int) myCharacterImage.getX();
                int mainCharacterPosition_Y_My = (int) myCharacterImage.getY();
                int finalPosition_X = (int) event.getX();
                int finalPosition_Y = (int) event.getY();
                Log.d("back click event", String.valueOf(finalPosition_X) + "," + String.valueOf(finalPosition_Y));
                Log.d("mycharacter position", String.valueOf(mainCharacterPosition_X_My) + "," + String.valueOf(mainCharacterPosition_Y_My));
                myCharacterImage.setX(finalPosition_X);
                myCharacterImage.setY(finalPosition_Y);
                if (armorImage != null) {
                    armorImage.setX(finalPosition_X);
                    armorImage.setY(finalPosition_Y);
                }
                if (weaponImage != null) {
                    weaponImage.setX(finalPosition_X);
                    weaponImage.setY(finalPosition_Y);
                }
                if (shieldImage != null) {
                    shieldImage.setX(finalPosition_X);
                    shieldImage.setY(finalPosition_Y);
                }
                if (helmetImage != null) {
                    helmetImage.setX(finalPosition_X);
                    helmetImage.setY(finalPosition_Y);
                }
                return true;
            }
        });


        return rootView;
    }

    /*
    * Resize images for proper icons
* */
    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        // getIdentifier resolves the name against the drawables of the app's own package, so
        // iconName must match an existing drawable. Scaling with filter set to false resizes the
        // image without bilinear smoothing.
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return resizedBitmap;
    }


}
