/*
 * Main menu screen. onCreateView inflates the menu, looks up twelve image buttons and gives each
 * its own listener. Most listeners just ask the hosting MapsActivity to swap screens through
 * setReplace with a fixed code. The help button instead opens a dialog whose sell and buy choices
 * set the static MapsActivity.isSell flag before switching screens. The setting button deletes the
 * stored login through DBHelper and starts FirstScreenActivity.
 */
package com.soltalio.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.soltalio.DBHelper;
import com.soltalio.R;
import com.soltalio.activities.FirstScreenActivity;
import com.soltalio.activities.MapsActivity;

public class MenuFragment extends Fragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_menu,container,false);
        // All twelve lookups happen before any listener is attached. An id missing from
        // fragment_new_menu would leave a null field and throw at its setOnClickListener call.
        imgBtnBackMenu = (ImageButton)view.findViewById(R.id.imgBtnBackMenu);
        imgBtnBuild = (ImageButton)view.findViewById(R.id.imgBtnMenuHammer);
        imgBtnMessenger = (ImageButton)view.findViewById(R.id.imgBtnMenuMessage);
        imgBtnProfile = (ImageButton)view.findViewById(R.id.imgBtnMenuProfile);
        imgBtnTravel = (ImageButton)view.findViewById(R.id.imgBtnMenuMap);
        imgBtnPortion = (ImageButton)view.findViewById(R.id.imgBtnMenuPortions);
        imgBtnChats = (ImageButton)view.findViewById(R.id.imgBtnMenuChat);
        imgBtnWeapons = (ImageButton)view.findViewById(R.id.imgBtnMenuShield);
        imgBtnSkills = (ImageButton)view.findViewById(R.id.imgBtnMenuExperienceBook);
        imgBtnLeaderboard = (ImageButton)view.findViewById(R.id.imgBtnMenuLeaderboard);
        imgMenuSetting = (ImageButton)view.findViewById(R.id.imgMenuSetting);
        imgBtnMenuHelp=(ImageButton)view.findViewById(R.id.imgBtnMenuHelp);

        // The fixed codes wired below are: back 1, build 17, messenger 19, profile 14, travel 11,
        // portion 13, chats 18, weapons 5, skills 8 and leaderboard 10.
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });

        imgBtnBuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity) getActivity()).setReplace(17);
            }
        });

        imgBtnMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity) getActivity()).setReplace(19);
            }
        });

        imgBtnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity) getActivity()).setReplace(14);
            }
        });

        imgBtnTravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity) getActivity()).setReplace(11);
            }
        });

        imgBtnPortion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity) getActivity()).setReplace(13);
            }
        });

        imgBtnChats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity) getActivity()).setReplace(18);
            }
        });

        imgBtnWeapons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity)getActivity()).setReplace(5);
            }
        });
        imgBtnSkills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity)getActivity()).setReplace(8);
            }
        });

        imgBtnLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapsActivity)getActivity()).setReplace(10);

            }
        });
        imgBtnMenuHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Dialog is built on every help press, using the tradepost options layout
                // with an empty title; nothing is kept between presses.
                final Dialog dialog = new Dialog(MenuFragment.this.getContext());
                dialog.setContentView(R.layout.tradepost_options_dialog);
                dialog.setTitle("");
                // These buttons come from the dialog's own content view, so setContentView must
                // run first or the lookups return null.
                Button btnsell=(Button)dialog.findViewById(R.id.tradepost_btn_sell);
                Button btnBuy=(Button)dialog.findViewById(R.id.tradepost_btn_buy);
                Button btnCancel=(Button)dialog.findViewById(R.id.tradepost_btn_cancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                btnsell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the screen switch is requested. isSell is
                        // a static field on MapsActivity and is set to true before setReplace(31)
                        // is called.
                        dialog.dismiss();
                        MapsActivity.isSell=true;
                        ((MapsActivity) getActivity()).setReplace(31);
                    }
                });
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Mirror of the sell path: isSell is set to false, then code 32 is
                        // requested.
                        MapsActivity.isSell=false;
                        ((MapsActivity) getActivity()).setReplace(32);
                    }
                });
                dialog.show();
            }
        });

        // Logs out: clears the stored login and returns to the first screen
        imgMenuSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh DBHelper is created on every press and kept in mydb. deleteLogin is
                // called before FirstScreenActivity is started.
                mydb = new DBHelper(MenuFragment.this.getContext());
                mydb.deleteLogin();
                Intent intent = new Intent(MenuFragment.this.getContext(), FirstScreenActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Holds the helper from the latest settings press and is null until then.
     */
    private DBHelper mydb;
    private MenuFragment _instance = null;
    private View view;
    private ImageButton imgBtnBackMenu;
    private ImageButton imgBtnBuild;
    private ImageButton imgBtnMessenger;
    private ImageButton imgBtnProfile;
    private ImageButton imgBtnTravel;
    private ImageButton imgBtnPortion;
    private ImageButton imgBtnChats;
    private ImageButton imgBtnWeapons;
    private ImageButton imgBtnSkills;
    private ImageButton imgBtnLeaderboard;
    private ImageButton imgMenuSetting;
    private ImageButton imgBtnMenuHelp;


}
