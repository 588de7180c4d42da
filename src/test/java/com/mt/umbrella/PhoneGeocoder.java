/*
 * Stands in for Android's Geocoder in Robolectric runs that list it as a shadow. It reports a
 * geocoder as present and answers every reverse lookup with at most one address, whose locality is
 * the static city and whose coordinates echo the query.
 */
package com.mt.umbrella;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The phone's geocoder: every Geocoder names the city that the host was given (Phone.giveLocation). */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    /**
     * Static, so every Geocoder instance sees the same value.
     */
    static String city;

    @Implementation
    protected static boolean isPresent() {
        // Always true, so code guarded by Geocoder.isPresent(), such as LocationClient.locate,
        // goes on to the lookup.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> result = new ArrayList<>();
        // While city is null the list stays empty, which callers see as no address; maxResults is
        // not read, so one address at most comes back.
        if (city != null) {
            Address address = new Address(Locale.getDefault());
            address.setLocality(city);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            result.add(address);
        }
        return result;
    }
}
