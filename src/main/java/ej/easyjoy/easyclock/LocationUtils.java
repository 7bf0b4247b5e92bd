/*
 * Saves the device's last known position for later use, without starting any location request.
 */
package ej.easyjoy.easyclock;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

public class LocationUtils {

    /**
     * Keeps the last known location in DataShare ("latitude", "longitude") when location
     * permission is granted.
     */
    public static void location(Context context) {
        // Either fine or coarse permission is enough; with neither, nothing is read or written.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked, in the order the system lists them.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null) {
                DataShare.putValue("latitude", String.valueOf(l.getLatitude()));
                DataShare.putValue("longitude", String.valueOf(l.getLongitude()));
                // The first provider with a fix wins; when no provider has one, the stored values
                // stay as they were.
                return;
            }
        }
    }
}
