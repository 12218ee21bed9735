/*
 * Represents a city with a name, description and location, and shows a bottom-anchored dialog for
 * it inside a MapsActivity. listDialogForCity inflates the city layout, titles it with the
 * description and stores the built dialog on the activity, so both button handlers dismiss
 * whatever dialog the activity holds at click time. The visit button calls visit, which turns the
 * LatLngRT location into a Maps LatLng and hands it to the activity's movePlayerMarkers with
 * false.
 */
package com.soltalio.models;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;

public class City extends BaseModel {

    /**
     * Used by visit; the view-info handler logs under its own tag instead.
     */
    static final String logTag = City.class.getSimpleName();

    public City() {
    }

    public City(String name, String description, LatLngRT location) {
        super();
        this.name = name;
        this.location = location;
        this.description = description;

    }

    /**
     * Must run on the UI thread with a live activity, since it shows a dialog; calling it again
     * replaces the dialog the activity holds.
     */
    public void listDialogForCity(final MapsActivity activity) {

        final AlertDialog.Builder listCityBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View cityViewLayout = inflater.inflate( R.layout.city_view_dialog,null);
        final Button viewInfoBtn = cityViewLayout.findViewById( R.id.ViewInfoButton);
        final Button visitBtn = cityViewLayout.findViewById( R.id.VisitButton );
        TextView cityTitleView = cityViewLayout.findViewById( R.id.CityTitle );
        cityTitleView.setText(description);
        listCityBuilder.setView( cityViewLayout );
        visitBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visit(activity);
                // Dismiss runs after visit, so the markers move before the dialog closes; it goes
                // through the activity because the dialog is only created after this listener is
                // built.
                activity.getAlertDialog().dismiss();

            }
        } );
        viewInfoBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("view info",description);
                activity.getAlertDialog().dismiss();

            }
        });
        activity.setAlertDialog(listCityBuilder.create());
        // Window.FEATURE_NO_TITLE has to be requested before the dialog is shown.
        activity.getAlertDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The gravity is set on the window attributes before show, so the dialog opens at the
        // bottom of the screen.
        activity.getAlertDialog().getWindow().getAttributes().gravity = Gravity.BOTTOM;
        activity.getAlertDialog().show();
    }

    /**
     * Moves player markers to the city location
     */

    public void visit(MapsActivity activity) {
        Log.d(logTag, "visit city " + this.name);
        // Needs a location; a null getLocation() throws NullPointerException here.
        LatLng loc = new LatLng(this.getLocation().getLatitude(), this.getLocation().getLongitude());
        activity.movePlayerMarkers(loc, false);

    }
}
