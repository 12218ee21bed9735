/*
 * Holds a fixed table of cities in memory, uploads it to the Firebase "City" node, and draws the
 * stored cities on a MapsActivity map. The constructor fills cityMap, which createCityBuildings
 * and the getters read. initCitiesOnMap listens on "City" and puts a marker and a gray circle for
 * each record into the activity's maps, and removeCitiesFromMap detaches that listener. Once the
 * listener field is set, later initCitiesOnMap calls return at once. listDialogForCity shows a
 * dialog for one city, and its Visit button hands off to City.visit.
 */
package com.soltalio.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.components.DraggableCircle;
import com.soltalio.models.City;
import com.soltalio.models.LatLngRT;

import java.util.HashMap;
import java.util.Map;

public class CityService {
    /**
     * Keyed by the same string given as each City's name, so getCityForName needs the exact
     * spelling used in the constructor.
     */
    private Map<String, City> cityMap = new HashMap<>();
    /**
     * Passed to DraggableCircle as the radius of each city's gray circle.
     */
    public static final int CITY_CIRCLE_RADIUS = 800;

    final static String cityServiceTag = CityService.class.getSimpleName();

    /**
     * The child listener on "City" that draws the cities on this service's map; added once.
     */
    private ChildEventListener citiesListener;

    /**
     * Fills the table with fifteen entries, each keyed by the name given to its City.
     */
    public CityService() {
        cityMap.put("Tokoyo", new City("Tokoyo", "Tokyo, Japan", new LatLngRT(35.689487, 139.691706)));
        cityMap.put("Jakarta", new City("Jakarta", "Jakarta, Indonesia", new LatLngRT(-6.174465, 106.822745)));
        cityMap.put("Delhi", new City("Delhi", "Delhi, India", new LatLngRT(28.704059, 77.102490)));
        cityMap.put("Shanghai", new City("Shanghai", "Shanghai, China", new LatLngRT(31.230416, 121.473701)));
        cityMap.put("New York City", new City("New York City", "New York City, New York", new LatLngRT(40.712784, -74.005941)));
        cityMap.put("Mexico City", new City("Mexico City", "Mexico City, Mexico", new LatLngRT(19.432608, -99.133208)));
        cityMap.put("Moscow", new City("Moscow", "Moscow, Russia", new LatLngRT(55.755826, 37.617300)));
        cityMap.put("Los Angeles", new City("Los Angeles", "Los Angeles, California", new LatLngRT(34.052234, -118.243685)));
        cityMap.put("Atlanta", new City("Atlanta", "Atlanta, Georgia", new LatLngRT(33.748995, -84.387982)));
        cityMap.put("Istanbul", new City("Istanbul", "Istanbul, Turkey", new LatLngRT(41.008238, 28.978359)));
        cityMap.put("Seoul", new City("Seoul", "Seoul, South Korea", new LatLngRT(37.566535, 126.977969)));
        cityMap.put("Alexandria", new City("Alexandria", "Alexandria, Egypt", new LatLngRT(31.200092, 29.918739)));
        cityMap.put("Jackson", new City("Jackson", "Jackson, Mississippi", new LatLngRT(32.298757, -90.184810)));
        cityMap.put("Mcmurdo Station", new City("Mcmurdo Station", "Mcmurdo Station, Antartica", new LatLngRT(-77.841878, 166.686345)));
        cityMap.put("Honolulu", new City("Honolulu", "Honolulu, Hawaii", new LatLngRT(21.306944, -157.858333)));
    }

    public void createCityBuildings() {
        // Each call pushes fresh keys, so running it twice stores every city twice under different
        // uids, and the in-memory City objects keep only the latest uid.
        DatabaseReference dbCityRef = FirebaseDatabase.getInstance().getReference("City");
        for (City city : cityMap.values()) {
            try {
                // push() makes the key on the device, so the uid is set on the City before
                // setValue runs and the stored record carries its own key.
                String id = dbCityRef.push().getKey();
                city.setUid(id);
                dbCityRef.child(id).setValue(city)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The write outcome arrives asynchronously and is only logged; the
                                // loop does not wait for it.
                                if (task.isSuccessful()) {
                                    Log.d("Uploading...", "Upload building Success");
                                } else {
                                    Log.d("Uploading...", "Upload building error: " + task.getException().toString());
                                }
                            }
                        });
            } catch (Exception e) {
                // Only errors thrown while starting a write land here; a write that fails later
                // shows up in the completion listener instead.
                Log.e("City upload error: ", e.getMessage());
            }
        }
    }

    public City getCityForName(String cityName) {
        // Returns null for a name that is not in the table.
        return this.cityMap == null ? null : this.cityMap.get(cityName);
    }

    public Map<String, City> getCityMap() {
        // Returns the field itself, so changes a caller makes show in this service.
        return cityMap;
    }

    /**
     * The child listener fires once for each existing city and again for every city added later,
     * and it stays attached until removeCitiesFromMap. A later call adds nothing, as the cities are
     * already on the map.
     * Records without a location or uid are skipped. The circle is keyed by city name, the marker
     * by uid.
     */
    public void initCitiesOnMap(final MapsActivity activity) {
        // A listener is already attached and the cities are already drawn; a second listener would
        // draw every city again.
        if (citiesListener != null) return;
        final DatabaseReference cityRef = FirebaseDatabase.getInstance().getReference("City");
        //Get all cities from DB
        cityRef.addChildEventListener(citiesListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String prevChildKey) {
                try {
                    City city = dataSnapshot.getValue(City.class);
                    // The location is needed to place the marker and circle, and the uid is needed
                    // to key the marker.
                    if (city != null && city.getLocation() != null && city.getUid() != null) {
                        LatLng loc = new LatLng(city.getLocation().getLatitude(), city.getLocation().getLongitude());
                        // The title "city" marks this as a city marker, and the snippet carries
                        // the city's name.
                        Marker marker = activity.getMap().addMarker(new MarkerOptions().position(loc)
                                .title("city").snippet(city.getName())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.myvilla)));
                        DraggableCircle cityCircle = new DraggableCircle(loc, false, activity.getMap(), "gray", CITY_CIRCLE_RADIUS);
                        activity.getCircleMap().put(city.getName(), cityCircle);
                        activity.getDottedCircleMarkerMap().put(city.getUid(), marker);
                    }
                } catch (Exception e) {
                    // A malformed record is only logged, and each record arrives in its own
                    // callback, so one bad city does not stop the others from being drawn.
                    Log.e(cityServiceTag, e.getMessage());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The activity's flag lets only the first load of cities add to its count of loaded
        // services.
        if (activity.firstTimeLoadingCityService) {
            activity.firstTimeLoadingCityService = false;
            // A one-time value read on the same node fires once the current contents of City have
            // been fetched, which marks the cities as loaded.
            cityRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    activity.setNumServicesLoaded(activity.getNumServicesLoaded() + 1);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Removes the cities listener when the map screen that it draws on is destroyed.
     */
    public void removeCitiesFromMap() {
        if (citiesListener != null) {
            FirebaseDatabase.getInstance().getReference("City").removeEventListener(citiesListener);
        }
    }

    public void listDialogForCity(final MapsActivity activity, final City city) {
        AlertDialog.Builder initBldr = new AlertDialog.Builder(activity);

        // inflate the layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the dialog's setView call supplies the view's container.
        View view = inflater.inflate(R.layout.city_view_dialog, null);
        Button buttonViewInfo = (Button) view.findViewById(R.id.ViewInfoButton);
        Button buttonVisit = (Button) view.findViewById(R.id.VisitButton);
        TextView title = (TextView) view.findViewById(R.id.Title);

        //Set title for dialog
        title.setText(city.getDescription());

        //Set view on dialog
        initBldr.setView(view);
        final AlertDialog dialog = initBldr.create();
        dialog.show();

        // The listener is set after show(); no click can reach the button before this method
        // returns.
        buttonVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city's own visit logic runs first, then the dialog closes.
                city.visit(activity);
                dialog.dismiss();
            }
        });
    }
}
