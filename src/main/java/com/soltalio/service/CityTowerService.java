/*
 * Loads city towers around a point through a GeoFire query and places a tower marker on the
 * activity's map for each tower key found. loadCityTowersInVicinity stores the query on the
 * activity. For each key that enters the query, it reuses a tower model cached in the activity's
 * tower map, or fetches the model by uid once and caches it with its database reference. It then
 * calls loadMarkerForCityTower. The query's ready callback counts this service as loaded once per
 * activity.
 */
package com.soltalio.service;

import android.util.Log;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.soltalio.Constant;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.fragments.City_TowerModel;

public class CityTowerService {
    private int towerCount;

    final static String cityTowerServiceTag = CityTowerService.class.getSimpleName();

    private void loadMarkerForCityTower(City_TowerModel cityTower, MapsActivity activity, GeoLocation location) {
        // Anchor (0.5, 0.95) puts the icon's horizontal centre, just above its bottom edge, on the
        // tower's position.
        Marker marker = activity.getMap().addMarker(new MarkerOptions().position(new LatLng(location.latitude, location.longitude)).title("CityTower")
                .anchor(0.5f, 0.95f).icon(BitmapDescriptorFactory.fromResource(R.drawable.city_tower)));
        // The tag carries the tower model so code reading the marker later can reach its data; the
        // marker is stored under the tower uid in the activity's marker map.
        marker.setTag(cityTower);
        activity.getDottedCircleMarkerMap().put(cityTower.uid, marker);
    }

    public void loadCityTowersInVicinity(LatLng location, final MapsActivity activity) {
        // GeoFire takes the radius in kilometres, so this covers 100 km around the point; the new
        // query replaces the one stored on the activity.
        activity.setCity_TowerGeoQuery(activity.city_towerGeo.queryAtLocation(new GeoLocation(location.latitude, location.longitude), 100.0));
        activity.getCity_TowerGeoQuery().addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(final String key, final GeoLocation location) {
                // A tower cached by an earlier entry is drawn at once, with no database read.
                if (activity.getCityTowerMap().containsKey(key)) {
                    loadMarkerForCityTower(activity.getCityTowerMap().get(key), activity, location);
                } else {
                    // GeoFire keys are tower uids, so the tower record is found by matching its
                    // uid child.
                    final Query query = Constant.cityTowerRef.orderByChild("uid").equalTo(key);
                    Log.d(cityTowerServiceTag, key);
                    query.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
                            City_TowerModel tempCityTower = dataSnapshot.getValue(City_TowerModel.class);
                            activity.getCityTowerMap().put(key, tempCityTower);
                            // Cached now, so later entries need no listener.
                            query.removeEventListener(this);
                            // The database reference is kept on the model so later writes can go
                            // straight to this record.
                            tempCityTower.selectedRef = dataSnapshot.getRef();
                            loadMarkerForCityTower(tempCityTower, activity, location);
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
                }
            }

            @Override
            public void onKeyExited(String key) {
                Log.d(cityTowerServiceTag, "in onKeyExited with key "+key);
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                Log.d(cityTowerServiceTag, "in onKeyMoved with key "+key);

            }

            @Override
            public void onGeoQueryReady() {
                // Ready fires after the initial keys have been reported; the flag lets only the
                // first ready add to the loaded-service count.
                if(activity.firstTimeLoadingCityTowerService) {
                    activity.firstTimeLoadingCityTowerService = false;
                    activity.setNumServicesLoaded(activity.getNumServicesLoaded()+1);
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                Log.d(cityTowerServiceTag, "in onGeoQueryError with error: "+error.getDetails());
            }
        });
    }
}
