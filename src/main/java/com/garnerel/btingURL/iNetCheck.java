/*
 * Decides whether the network is usable by resolving a fixed host name within one second. When the
 * network is not usable, checkIt asks the user in a dialog to open Wi-Fi settings or quit.
 * IsNetworkAvailable and testDNS give the bare check. ping is a separate check through the shell
 * ping command.
 */
package com.garnerel.btingURL;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.garnerel.btingApp;
import com.garnerel.btingPublic.iDialog;
import com.garnerel.coreapp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class iNetCheck {

    /**
     * The context is ignored; the answer comes only from the DNS test.
     */
    public static boolean IsNetworkAvailable(Context context) {
        return testDNS();
    }

    /**
     * Returns false at once without waiting for the user, and the context must be an Activity for
     * the dialog cast. Button 0 opens Wi-Fi settings; any other button exits the app.
     */
    public static boolean checkIt(final Context context) {
        if (IsNetworkAvailable(context)) return true;
        iDialog.showConfirm((Activity) context, context.getString(R.string.NoInternet), new iDialog.onCallback() {
            @Override
            public void click(int btnType) {
                if (btnType == 0) {
                    showWIFISettings(context);
                } else {
                    btingApp.getInstance().ExitApp();
                }
            }
        });
        return false;
    }

    public static void showWIFISettings(Context context) {
        Intent intent = null;
        // Above API 10 the public Wi-Fi settings action is used; older releases get an explicit
        // Settings component.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName componentName = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(componentName);
            intent.setAction("android.intent.action.VIEW");
        }
        context.startActivity(intent);
    }

    /**
     * Sends 3 packets with a 300 wait value and reads output to the end so the process can't stall
     * on a full pipe. Exit status 0 means reachable, any exception gives false, and a started
     * process is destroyed in finally.
     */
    public final static boolean ping() {
        String ipAddr = "";
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ping -c " + 3 + " -W " + 300 + " " + ipAddr);
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            int status = p.waitFor();
            return status == 0;
        } catch (Exception e) {
        } finally {
            if (p != null) p.destroy();
        }
        return false;
    }

    /**
     * The lookup runs on its own thread; synchronized set and get make the worker's result visible
     * to the waiting caller, and a failed lookup leaves it null.
     */
    private static class DNSResolver implements Runnable
    {
        private String domain;
        private InetAddress inetAddr;

        public DNSResolver(String domain) {
            this.domain = domain;
        }
        public void run() {
            try {
                InetAddress addr = InetAddress.getByName(domain);
                set(addr);
            } catch (Exception e) {
            }
        }
        public synchronized void set(InetAddress inetAddr) {
            this.inetAddr = inetAddr;
        }
        public synchronized InetAddress get() {
            return inetAddr;
        }
    }

    public static boolean testDNS() {
        return testDNS("media.example");
    }
    public static boolean testDNS(String domain) {

        try
        {
            DNSResolver dnsRes = new DNSResolver(domain);
            Thread t = new Thread(dnsRes);
            t.start();
            // Waits at most 1000 ms; a lookup still running then leaves get() null and the check
            // fails, while the worker thread keeps going.
            t.join(1000);
            InetAddress inetAddr = dnsRes.get();
            if(inetAddr != null)
            {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
