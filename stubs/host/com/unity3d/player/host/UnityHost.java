/*
 * Stand-in for the Unity host, which no registry serves: it loads the plug-in the way the game
 * does, under Robolectric (Android's host here). main runs Game, which launches SpecialPurchase as
 * the game's activity, creates AmazonGameServices and BedrockSupport on it and plays the calls file
 * named by the system property "calls", one call a line:
 *   activity|services|bedrock Method arg…   (ints, longs, floats, booleans, strings; byte[] as
 *                                             text:… or hex:…; the last string takes the rest)
 *   activity result <resultCode>            (the popup's result, with the popup's request code)
 *   network wifi [ip [mac]] | mobile | none (the device's network)
 * After each call it runs the queued UI-thread and AsyncTask work, printing the call, its return
 * value and, through UnityPlayer, every message to the game. A deals file named by "deals" starts
 * the deal service stand-in on loopback.
 */
package com.unity3d.player.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.misatix.AmazonGameServicesUnity.AmazonGameServices;
import com.misatix.bedrocktest.amazonpurchasing.SpecialPurchase;
import com.misatix.cp.bedrock.BedrockSupport;
import com.sun.net.httpserver.HttpServer;

import dealservice.DealService;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

public class UnityHost {
    private static final Queue<Runnable> background = new ConcurrentLinkedQueue<Runnable>();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Game.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Launches the game's activity (create, start, resume), with AsyncTasks kept for settle. */
    public static ActivityController<SpecialPurchase> launch() {
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        return Robolectric.buildActivity(SpecialPurchase.class).setup();
    }

    /** Runs queued UI-thread and AsyncTask work until none is left. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idle();
            for (Runnable task; (task = background.poll()) != null; ) task.run();
        } while (!main.isIdle());
    }

    /** Sets the device's network: "wifi" (with its address and MAC when given), "mobile" or "none". */
    public static void network(Activity activity, String state, String ip, String mac) throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean on = state.equals(type == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
            NetworkInfo.DetailedState detail = on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detail, type, 0, true, on));
        }
        if (ip != null) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
            if (mac != null) shadowOf(info).setMacAddress(mac);
            shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(info);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Game {
        @Test
        public void play() throws Exception {
            String deals = System.getProperty("deals", "");
            HttpServer dealService = deals.isEmpty() ? null : DealService.start(new File(deals));
            ActivityController<SpecialPurchase> controller = launch();
            SpecialPurchase activity = controller.get();
            Map<String, Object> targets = new HashMap<String, Object>();
            targets.put("activity", activity);
            targets.put("services", new AmazonGameServices(activity));
            targets.put("bedrock", new BedrockSupport(activity));
            settle();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                String[] words = line.split("\\s+");
                if (words[0].equals("network")) {
                    network(activity, words[1], words.length > 2 ? words[2] : null, words.length > 3 ? words[3] : null);
                } else if (words[0].equals("activity") && words[1].equals("result")) {
                    ShadowActivity.IntentForResult popup = shadowOf(activity).getNextStartedActivityForResult();
                    if (popup == null) System.out.println("(no popup was started)");
                    else activity.onActivityResult(popup.requestCode, Integer.parseInt(words[2]), null);
                } else {
                    call(targets.get(words[0]), line.split("\\s+", 3));
                }
                settle();
            }
            controller.pause().stop().destroy();
            if (dealService != null) dealService.stop(0);
        }
    }

    private static void call(Object target, String[] words) throws Exception {
        Method method = null;
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(words[1])) method = candidate;
        }
        if (method == null) throw new IllegalArgumentException("No method " + words[1]);
        Class<?>[] types = method.getParameterTypes();
        String[] texts = types.length == 0 ? new String[0] : words[2].split("\\s+", types.length);
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) args[i] = convert(types[i], texts[i]);
        Object value = method.invoke(target, args);
        if (method.getReturnType() != void.class) {
            System.out.println("= " + (value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value));
        }
    }

    private static Object convert(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type != byte[].class) return text;
        if (!text.startsWith("hex:")) return text.replaceFirst("^text:", "").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[(text.length() - 4) / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(4 + 2 * i, 6 + 2 * i), 16);
        return bytes;
    }
}
