/*
 * Home screen that shows a resource panel and, when the map button is pressed, swaps a menu
 * fragment into the content area. onCreate loads the stored user fields from MyPrefs, building
 * drawable-style names for the flag and the gender-prefixed character, then shows the panel
 * through setReplace(1). The map helpers draw ground overlays, marker circles and polygon circles
 * on the map field, which must be assigned before any of them run. resizeMapIcons scales a
 * drawable looked up by its name.
 */
package com.soltalio.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.soltalio.R;
import com.soltalio.fragments.MenuBuildFragment;
import com.soltalio.fragments.MenuFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Mean Earth radius in metres, used by getPoint to turn metre offsets into degrees.
     */
    private static int                       EARTH_RADIUS         = 6371000;
    private Boolean                          m_bMapDisplayFlag     = false;
    private List<Marker>                     markers				= new ArrayList<>();
    private GoogleMap map;
    private LatLng                           NewLoc;
    private String                           m_sUserName;
    private String                           m_sUserID;
    private String                           m_sGender;
    private String                           m_sEmail;
    private String                           m_sPassword;
    private String                           m_sFlagColor;
    private String                           m_sCharacterName;
    private Button btnMap;

    public static final String MyPREFERENCES = "MyPrefs" ;

    private LinearLayout resourcePan;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setupDrawer();

        resourcePan = findViewById(R.id.resourcePan);

        SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        m_sUserID = sharedPref.getString("UserID", "default");
        m_sUserName = sharedPref.getString("UserName", "default");
        m_sPassword = sharedPref.getString("Password", "default");
        m_sGender = sharedPref.getString("Gender", "default");
        m_sEmail = sharedPref.getString("Email", "default");
        // With nothing stored these become flag_default and default_character_default. The gender
        // comes first, so gender Male and character 2 give Male_character_2.
        m_sFlagColor = "flag_" + sharedPref.getString("FlagColor", "default");
        m_sCharacterName = m_sGender + "_character_" + sharedPref.getString("CharacterName", "default");

        btnMap = findViewById(R.id.btnMap);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReplace(2);
            }
        });

        setReplace(1);
    }

    /**
     * Codes other than 1, 2 and 7 do nothing. Code 1 only shows the panel and leaves any current
     * fragment in place. Codes 2 and 7 hide the panel and replace the content fragment with
     * MenuFragment or MenuBuildFragment.
     */
    public void setReplace(int sta){
        switch(sta){
            case 1:
                resourcePan.setVisibility(View.VISIBLE);
                break;
            case 2:
                resourcePan.setVisibility(View.INVISIBLE);
                MenuFragment menuFragment = new MenuFragment();
                FragmentManager fragmentManager2 = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                fragmentTransaction2.replace(R.id.content_fragment_layout, menuFragment);
                fragmentTransaction2.commit();
                break;
            case 7:
                resourcePan.setVisibility(View.INVISIBLE);
                MenuBuildFragment menuBuildFragment = new MenuBuildFragment();
                FragmentManager fragmentManager7 = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction7 = fragmentManager7.beginTransaction();
                fragmentTransaction7.replace(R.id.content_fragment_layout, menuBuildFragment);
                fragmentTransaction7.commit();
                break;
        }
    }

    /**
     * Paints a green filled circle of radius 40 on an 80 by 80 pixel bitmap and lays it on the map
     * as a ground overlay. position takes width and height in metres, so the same numbers give an
     * 80 m by 80 m patch centred on the point, drawn at 40 percent transparency.
     */
    private void addCircleToMap(double dLatitiude, double dLongitude){
        LatLng position = new LatLng(dLatitiude, dLongitude);
        int width = 80;
        int height = 80;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Draw
        Paint paint = new Paint();
        paint.setColor(this.getResources().getColor(R.color.green));
        canvas.drawCircle(width/2, width/2, width/2, paint);

        BitmapDescriptor sampleMarker = BitmapDescriptorFactory.fromBitmap(output);
        map.addGroundOverlay(new GroundOverlayOptions().
                image(sampleMarker).
                position(position, width, height).
                transparency(0.4f));
    }


    /**
     * Draw Radius for Map Markers
     */
    private void drawMap(final LatLng location,
            final List<LatLng> markerLocations) {

        // Each location gets an invisible marker, kept in the markers list. The 400 m circle is
        // centred on location, not on the markers.
        for (LatLng latLng : markerLocations) {
            Marker marker = map.addMarker(new MarkerOptions().position(latLng)
                    .visible(false));
            markers.add(marker);
        }
        map.addCircle(new CircleOptions().center(location).radius(400)
                .strokeColor(Color.rgb(0, 136, 255)).fillColor(Color.argb(20, 0, 136, 255)));
    }

    // Create point at a specified distance (meters)
    // and bearing (radians) from this point
    private LatLng getPoint(LatLng origin, int distance, double bearing){
        // Flat-earth approximation with bearing 0 pointing east: cos gives the x (longitude) part
        // and sin the y (latitude) part. The longitude offset is divided by cos(latitude) because
        // meridians converge. For example, 1000 m east at latitude 60 gives 1000/(6371000*0.5)
        // radians, about 0.018 degrees.
        double disX = distance * Math.cos(bearing);
        double disY = distance * Math.sin(bearing);
        double fLat = origin.latitude;
        double fLng = origin.longitude;
        double dLng = (disX / (EARTH_RADIUS * Math.cos((fLat / 180 * Math.PI)))) ;
        final double dLat = (disY / EARTH_RADIUS);
        final double nLat = ((dLat / Math.PI) * 180) + fLat;
        final double nLng = ((dLng / Math.PI) * 180) + fLng;
        return new LatLng(nLat, nLng);
    }

    public Polygon drawCircle(LatLng center, int radius) {
        // Clears everything on the map first, including markers and overlays. It then approximates
        // the circle with 30 points spaced 12 degrees apart, starting due east.
        map.clear();
        List<LatLng> points = new ArrayList<LatLng>();
        for(int i = 0; i < 30; i++){
            LatLng point = getPoint(center, radius, i * 2 * Math.PI / 30);
            points.add(point);
        }
        return map.addPolygon(new PolygonOptions().addAll(points).strokeWidth(2).strokeColor(0x700a420b));
    }

    /**
     * Resize Map Icons
     */
    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        // iconName must name a drawable in this package. The bitmap is scaled to exactly width by
        // height, ignoring aspect ratio, with filtering turned off.
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier(iconName, "drawable", getPackageName()));
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }

}
