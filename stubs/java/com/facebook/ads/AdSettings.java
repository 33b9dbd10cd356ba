// Stand-in for the Facebook Audience Network ad SDK (a service these machines cannot reach):
// only the members the app calls; keeps the test devices it is given.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdSettings {

    private static final List<String> testDevices = new ArrayList<String>();

    public static void addTestDevices(Collection<String> devices) {
        testDevices.addAll(devices);
    }
}
