/*
 * Shows the player's character in the tower room, drawn from the "PlayerData" intent extra. Exit
 * pops the fragment back stack. Touching the background moves the character's top-left corner to
 * the touch point and redraws its bitmap.
 */
package com.soltalio.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.models.Player;

public class CityTowerRoomFragment extends Fragment {
    private Player myPlayer;
    /**
     * City tower Room Page view Statements
     */
    ImageView characterImage;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_city_tower_room, container, false);
        /*
            back press
         */
        TextView txt_Back = (TextView) rootView.findViewById(R.id.text_Exit);
        txt_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack undoes the last transaction that was added to it, instead
                // of asking MapsActivity for a replacement screen.
                getFragmentManager().popBackStack();
            }
        });


        // The activity intent must carry a "PlayerData" extra, because the result is dereferenced
        // below without a check.
        myPlayer = (Player) getActivity().getIntent().getExtras().getParcelable("PlayerData");

        characterImage = (ImageView)rootView. findViewById(R.id.myCharacter);


        characterImage.setImageBitmap(resizeMapIcons("character_" + myPlayer.getAppearance(), 90, 134));

        ImageView img_Back = (ImageView) rootView.findViewById(R.id.img_Back);
        // The handler returns true, so it receives the whole gesture, and each move event
        // repositions the figure.
        img_Back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int mainCharacterPosition_X_My = (int) characterImage.getX();
                int mainCharacterPosition_Y_My = (int) characterImage.getY();
                int finalPosition_X = (int) event.getX();
                int finalPosition_Y = (int) event.getY();
                Log.d("back click event", String.valueOf(finalPosition_X) + "," + String.valueOf(finalPosition_Y));
                Log.d("mycharacter position", String.valueOf(mainCharacterPosition_X_My) + "," + String.valueOf(mainCharacterPosition_Y_My));
                characterImage.setX(finalPosition_X);
                characterImage.setY(finalPosition_Y);
                // Each touch event decodes and scales the character drawable again at 90×134.
                characterImage.setImageBitmap(resizeMapIcons("character_" +myPlayer.getAppearance(), 90, 134));
                return true;
            }
        });

        return rootView;
    }

    /*
    * Resize images for proper icons
* */
    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        // The name is resolved to a drawable id in the app package and then scaled to the given
        // width and height without filtering.
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return resizedBitmap;
    }

}
