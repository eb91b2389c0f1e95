package com.garnerel.start;

import android.provider.Settings;

import com.garnerel.stub.StubServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Test-only accounts on the server stand-in (src/test/resources/paid-accounts.json): a VIP user
 * (device "vip-device"), a user who bought book 502 ("buyer-device") and redeem codes. The
 * stand-in's own data holds none of them; they last until the next Device resets the server.
 */
public final class PaidAccounts {
    private PaidAccounts() {}

    public static void add() {
        try (InputStream in = PaidAccounts.class.getResourceAsStream("/paid-accounts.json")) {
            StubServer.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the accounts and makes this device the given one, as the app reads its id. */
    public static void useDevice(Device device, String dev) {
        add();
        Settings.System.putString(device.app.getContentResolver(), Settings.Secure.ANDROID_ID, dev);
    }
}
