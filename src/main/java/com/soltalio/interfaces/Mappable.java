package com.soltalio.interfaces;

import com.soltalio.models.LatLngRT;

/**
 * Anything placed by a LatLngRT position; BaseModel implements this over its location field.
 */
public interface Mappable {
    LatLngRT getLocation();
    void setLocation(LatLngRT Location);
}
