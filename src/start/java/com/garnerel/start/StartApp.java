package com.garnerel.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): runs the app under Robolectric from the launcher, as a first-time user
 * who agrees to the terms, with the server stand-in running, and shows each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Device device = new Device();
        device.home();
        device.follow();
    }
}
