/*
 * Holds a city code and coordinates, which are assigned directly.
 */
package net.pririnor.app.models;

import org.json.JSONObject;

public class LocationModel extends ModelBase {
    public String cityCode;
    public double longitude;
    public double latitude;
    @Override
    public void bind(JSONObject obj) {

    }
}
