// Part of the stand-in for the AMap search SDK (the served jars carry native libraries that can't
// load on this host): the place list that answers the searches instead of the AMap servers. It is
// the JSON file named by the system property amap.places.file, an array of
// {"name", "address", "lat", "lng"} objects.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalPlaces {

    public static final class Place {
        public final String name;
        public final String address;
        public final double lat;
        public final double lng;

        Place(String name, String address, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private LocalPlaces() {
    }

    /**
     * Reads the list again on every call, so a changed file is seen by the next search.
     *
     * @throws AMapException when the property is unset or the file is missing or malformed
     */
    public static List<Place> load() throws AMapException {
        String path = System.getProperty("amap.places.file");
        if (path == null || path.trim().isEmpty()) {
            throw new AMapException("amap.places.file is not set");
        }
        try {
            String json = new String(Files.readAllBytes(new File(path.trim()).toPath()), StandardCharsets.UTF_8);
            JSONArray array = new JSONArray(json);
            List<Place> places = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                places.add(new Place(o.optString("name"), o.optString("address"),
                        o.getDouble("lat"), o.getDouble("lng")));
            }
            return Collections.unmodifiableList(places);
        } catch (IOException | JSONException e) {
            throw new AMapException("cannot read " + path + ": " + e.getMessage());
        }
    }

    /**
     * Great-circle distance in metres.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000D * Math.atan2(Math.sqrt(h), Math.sqrt(Math.max(0D, 1 - h)));
    }
}
