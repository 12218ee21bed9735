/*
 * Lists mana top-up options and turns a tap into a mana grant for the host's player. The tapped
 * row's position picks a fixed amount. The map screen's mana label and level-up controls are
 * updated directly, the new mana is saved through PlayerService, and the host is sent back to
 * screen code 1.
 */
package com.soltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.adapters.PortionAdapter;
import com.soltalio.models.Player;
import com.soltalio.service.PlayerService;

public class PortionFragment extends Fragment {

    private ListView listview;
    private PortionAdapter adapter;
    private ImageButton imgBtnBackMenu;
    private PlayerService playerService = new PlayerService();
    MapsActivity mapsActivity;




    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_portion, container, false);
        mapsActivity = (MapsActivity)getActivity();
        adapter = new PortionAdapter(v.getContext());
        listview = (ListView) v.findViewById(R.id.listview_portion);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions 0 to 4 give 80, 500, 1000, 2500 and 7500. Any other position gives 0
                // but still runs the update, save and toast below.
                int amount =0;
                if(position ==0){
                    amount = 80;
                }
                else if(position == 1){
                    amount =  500;
                }
                else if(position == 2){
                    amount = 1000;
                }
                else if(position == 3){
                    amount = 2500;
                }
                else if(position==4){
                    amount = 7500;
                }

                // The label is computed before addMana runs, so it adds the amount itself. For
                // example, 120 mana and row 1 shows "620 Mana".
                Player p=  mapsActivity.getMyPlayer();

                // update mana on map
                mapsActivity.text_Mana.setText(String.valueOf(p.getMana() + amount) + " Mana");
                // Level-up is offered when exp reaches (level + 1) × 1000 and the level is below
                // 19. For example, level 2 with 3000 exp hides the progress bar and shows the
                // level-up button. Mana does not affect this check.
                if (p.getExp() >= (p.getLevel() + 1) * 1000 && p.getLevel() < 19){
                    mapsActivity.expProgressBar.setVisibility(View.GONE);
                    mapsActivity.btn_levelup.setVisibility(View.VISIBLE);
                }


                // The local model is updated first, so the value updatePlayerMana saves already
                // includes the amount.
                p.addMana(amount);
                playerService.updatePlayerMana(p);
                ((MapsActivity) getActivity()).setReplace(1);

                Toast.makeText(getActivity(), "You have charged Mana "+ String.valueOf(amount),
                        Toast.LENGTH_SHORT).show();
            }
        });

        imgBtnBackMenu = (ImageButton) v.findViewById(R.id.imgBtnBackMenu);

        // Back returns to screen code 1 without any purchase.
        imgBtnBackMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MapsActivity) getActivity()).setReplace(1);
            }
        });

        return v;

    }
}
