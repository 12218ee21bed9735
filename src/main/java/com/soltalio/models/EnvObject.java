/*
 * Models a map object that the player can act on, and runs those actions on screen. listDialog
 * chooses a tree or stone dialog from the type text and wires its buttons to harvestBerry,
 * chopTree or extractStone. Each action first calls movePlayerMarkers with the object's position.
 * It then posts timed steps on a Handler that swap the marker icon, ending with a step that sets
 * state, saves the object through EnvObjSpawnService and adds one resource to the player, saved
 * through PlayerService.
 */
package com.soltalio.models;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.maps.android.SphericalUtil;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.service.EnvObjSpawnService;
import com.soltalio.service.PlayerService;

import java.util.Collection;
import java.util.Date;

@IgnoreExtraProperties
public class EnvObject extends BaseModel {
    static final String tag = EnvObject.class.getSimpleName();
    private String envObjSpawnUid;
    protected EnvObjType envObjType;
    protected String imageName;
    protected State state;
    protected Date timeLastAction;
    /**
     * Kept only in memory. The marker cannot be stored and is null on any object loaded from the
     * database.
     */
    @Exclude
    protected Marker progressMarker;

    /**
     * Each EnvObject, including each one Firebase builds, gets its own PlayerService. The action
     * steps use it to save the player's counters.
     */
    @Exclude
    private PlayerService playerService = new PlayerService();

    public enum State {
        FULL, PICKED, CHOPPED, EXTRACTED
    }

    /**
     * Firebase needs this no-argument constructor to build objects from stored data before it
     * fills fields through the setters.
     */
    public EnvObject() {}

    /**
     * Copies only name, spawn uid, type, image name and state. timeLastAction and progressMarker
     * stay null on the copy.
     */
    public EnvObject(EnvObject envObject) {
        this(envObject.getName(), envObject.getEnvObjSpawnUid(), envObject.getEnvObjType(),
                envObject.getImageName(), envObject.getState());
    }

    public EnvObject(String name, String envObjSpawnUid, EnvObjType envObjType, String imageName, State state) {
        this.name = name;
        this.envObjSpawnUid = envObjSpawnUid;
        this.envObjType = envObjType;
        this.imageName = imageName;
        this.state = state;
    }

    /**
     * Delays count from this call, not from each other. The icons change at 2000, 2200 and 2400
     * ms, and the final step runs at 2600 ms, so the whole chop takes about 2.6 seconds.
     */
    public void chopTree(final Marker envMarker, final MapsActivity activity) {
        final Player player = activity.getMyPlayer();
        // new Handler() binds to the Looper of the calling thread, so every posted step runs
        // there. When called from the dialog's click listeners, that is the UI thread, which the
        // marker calls need.
        Handler handler = new Handler();
        activity.movePlayerMarkers(envMarker.getPosition(), true);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                envMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.tree7a));
            }
        }, 2000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                envMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.tree7b));
            }
        }, 2200);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                envMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.tree7c));
            }
        }, 2400);

        // Captured here because inside the anonymous Runnable, this refers to the Runnable and not
        // to the EnvObject.
        final EnvObject  envObject = this;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // remove the dotted circle drawn at the same position as this object
                Collection<Marker> collection = activity.getDottedCircleMarkerMap().values();
                // Matches on exact position. A circle even slightly off the object's position is
                // left on the map.
                for (Marker m : collection){
                    if (SphericalUtil.computeDistanceBetween(m.getPosition(), envMarker.getPosition()) == 0){
                        m.remove();
                        // Removing through the values view also drops the map entry. The break
                        // leaves the loop before the iterator is used again on the changed map.
                        activity.getDottedCircleMarkerMap().values().remove(m);
                        break;
                    }
                }

                // After removal the marker is gone from the map, so later code must not reuse
                // envMarker.
                envMarker.remove();
                // Set before the save, so the stored copy carries CHOPPED. This writes the outer
                // object's field, not a Runnable field.
                state = State.CHOPPED;
                EnvObjSpawnService.updateEnvObjInEnvObjSpawn(envObject, activity);
                // Uses the player fetched when chopTree was called. A wood count of 4 becomes 5,
                // and the new value is then written through updatePlayerWood.
                player.setWood(player.getWood() + 1);
                playerService.updatePlayerWood(player);
            }
        }, 2600);
    }

    /**
     * Follows the same 2000/2200/2400/2600 ms timeline as chopTree, but with stone icons, ending
     * in EXTRACTED and one more stone.
     */
    public void extractStone(final Marker envMarker, final MapsActivity activity) {
        final Player player = activity.getMyPlayer();
        Handler handler = new Handler();
        activity.movePlayerMarkers(envMarker.getPosition(), true);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                envMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.stone3));
            }
        }, 2000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                envMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.stone4));
            }
        }, 2200);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                envMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.stone5));
            }
        }, 2400);

        final EnvObject  envObject = this;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // remove the dotted circle drawn at the same position as this object
                Collection<Marker> collection = activity.getDottedCircleMarkerMap().values();
                for (Marker m : collection){
                    if (SphericalUtil.computeDistanceBetween(m.getPosition(), envMarker.getPosition()) == 0){
                        m.remove();
                        activity.getDottedCircleMarkerMap().values().remove(m);
                        break;
                    }
                }

                envMarker.remove();
                state = State.EXTRACTED;
                EnvObjSpawnService.updateEnvObjInEnvObjSpawn(envObject, activity);
                player.setStone(player.getStone() + 1);
                playerService.updatePlayerStone(player);
            }
        }, 2600);
    }

    public String getEnvObjSpawnUid() {
        return envObjSpawnUid;
    }

    public EnvObjType getEnvObjType() {
        return envObjType;
    }

    public String getImageName() {
        return imageName;
    }

    public Marker getProgressMarker() {
        return progressMarker;
    }

    public State getState() {
        return state;
    }

    public Date getTimeLastAction() {
        return timeLastAction;
    }

    /**
     * Uses a single step at 2000 ms. Unlike chopping, the marker stays on the map and only its
     * icon changes.
     */
    public void harvestBerry(final Marker envMarker, final MapsActivity activity) {
        final Player player = activity.getMyPlayer();

        Handler handler = new Handler();
        activity.movePlayerMarkers(envMarker.getPosition(), true);
        final EnvObject envObject = this;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                envMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.tree7));
                // Once PICKED is stored, listDialog hides the harvest button for this object, so
                // the same object gives berries once until its state changes.
                state = EnvObject.State.PICKED;
                EnvObjSpawnService.updateEnvObjInEnvObjSpawn(envObject, activity);
                player.setBerries(player.getBerries() + 1);
                playerService.updatePlayerBerries(player);
            }
        }, 2000);
    }

    /**
     * The two type checks are separate ifs, not else-if. A type containing both words opens both
     * dialogs, and a type containing neither opens none.
     */
    public void listDialog(final MapsActivity activity, String type, final Marker envMarker) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (type.contains("tree")) {
            View alertLayout = li.inflate(R.layout.tree_dialog, null);

            builder.setView(alertLayout);
            final AlertDialog dialog = builder.create();

            Button harvestButton = (Button) alertLayout.findViewById(R.id.HarvestBerryButton);
            harvestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    harvestBerry(envMarker, activity);
                }
            });

            // Only the harvest button depends on state. Chop, info and cancel are always shown in
            // the tree dialog.
            if (state == State.PICKED){
                harvestButton.setVisibility(View.GONE);
            }

            // Each action button dismisses the dialog before starting the timed action, so the
            // dialog is closed while the animation runs.
            Button chopButton = (Button) alertLayout.findViewById(R.id.ChopDownButton);
            chopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    chopTree(envMarker, activity);
                }
            });

            View infoButton = alertLayout.findViewById(R.id.info_button);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(activity.getApplicationContext(), "Info coming soon...", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });

            View cancelButton = alertLayout.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        // The stone dialog has no state check, so the extract button is shown whatever the state.
        if (type.contains("stone")) {
            View alertLayout = li.inflate(R.layout.stone_dialog, null);

            builder.setView(alertLayout);
            final AlertDialog dialog = builder.create();

            Button extractButton = (Button) alertLayout.findViewById(R.id.ExtractStoneButton);
            extractButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    extractStone(envMarker, activity);
                }
            });

            View infoButton = alertLayout.findViewById(R.id.info_button);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(activity.getApplicationContext(), "Info coming soon...", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });

            View cancelButton = alertLayout.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    public void setEnvObjSpawnUid(String envObjSpawnUid) {
        this.envObjSpawnUid = envObjSpawnUid;
    }

    public void setEnvObjType(EnvObjType envObjType) {
        this.envObjType = envObjType;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * progressMarker is excluded from Firebase, so a value set here lasts only as long as this
     * in-memory object.
     */
    public void setProgressMarker(Marker progressMarker) {
        this.progressMarker = progressMarker;
    }

    /**
     * The action methods assign state directly. This setter serves Firebase mapping and outside
     * callers.
     */
    public void setState(State state) {
        this.state = state;
    }

    public void setTimeLastAction(Date timeLastAction) {
        this.timeLastAction = timeLastAction;
    }
}
