/*
 * Checks BedrockSupport against the Android pieces it works with: network state and Wi-Fi details
 * set through UnityHost.network, byte files in the activity's files folder, the SQLite key/value
 * cache, and the event, Toast, OS and native-init calls. Each test launches a fresh activity and
 * builds a new BedrockSupport on it, clearing UnityPlayer.messages so only its own messages are
 * compared.
 */
package com.misatix.cp.bedrock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.host.UnityHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BedrockSupportTest {
    private Activity activity;
    private BedrockSupport bedrock;

    @Before
    public void launch() {
        activity = UnityHost.launch().get();
        bedrock = new BedrockSupport(activity);
        UnityPlayer.messages.clear();
    }

    /**
     * UTF-8 keeps each ASCII character to one byte, so the lengths passed below equal character
     * counts.
     */
    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void networkChecksAddressAndMac() throws Exception {
        // With Wi-Fi on, CheckWifi, CheckMobile and CheckWifiMobile are expected to give true,
        // false, true.
        UnityHost.network(activity, "wifi", "192.168.1.20", "02:00:00:aa:bb:cc");
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(bedrock.CheckWifi(), bedrock.CheckMobile(), bedrock.CheckWifiMobile()));
        assertEquals("192.168.1.20", bedrock.GetIPAddress());
        assertEquals("02:00:00:aa:bb:cc", bedrock.GetWifiMacAddress());
        // With mobile on, only the mobile and either-network checks are true.
        UnityHost.network(activity, "mobile", null, null);
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(bedrock.CheckWifi(), bedrock.CheckMobile(), bedrock.CheckWifiMobile()));
        UnityHost.network(activity, "none", null, null);
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(bedrock.CheckWifi(), bedrock.CheckMobile(), bedrock.CheckWifiMobile()));
    }

    @Test
    public void filesWriteAppendReadSizeAndEmpty() {
        // Only the first 3 bytes, "AMP", are written; appending the 2 bytes "01" then makes the
        // 5-byte "AMP01".
        assertTrue(bedrock.WriteByteArray("amp.bin", 3, bytes("AMP!!"), false));
        assertTrue(bedrock.WriteByteArray("amp.bin", 2, bytes("01"), true));
        // Asking for 10 bytes returns only the 5 there; asking for 2 returns the first 2.
        assertArrayEquals(bytes("AMP01"), bedrock.ReadByteArray("amp.bin", 10));
        assertArrayEquals(bytes("AM"), bedrock.ReadByteArray("amp.bin", 2));
        assertEquals(5, bedrock.GetFileSize("amp.bin"));
        // Writing without append replaces the content, leaving 1 byte; CreateEmptyFile then leaves
        // 0.
        assertTrue(bedrock.WriteByteArray("amp.bin", 1, bytes("Z"), false));
        assertEquals(1, bedrock.GetFileSize("amp.bin"));
        assertTrue(bedrock.CreateEmptyFile("amp.bin"));
        assertEquals(0, bedrock.GetFileSize("amp.bin"));
        // A missing file gives null, not an empty array.
        assertNull(bedrock.ReadByteArray("missing.bin", 4));
    }

    @Test
    public void cacheDbStoresReplacesAndDeletes() {
        assertTrue(bedrock.OpenDb("savegame"));
        // Only the first 8 bytes, "castle-3", are stored, and the read returns the whole stored
        // value.
        bedrock.setCachedValueAsString("level", bytes("castle-3 and more"), 8);
        assertArrayEquals(bytes("castle-3"), bedrock.getCachedValueAsString("level", 8));
        // Storing again under the same key replaces the earlier value.
        bedrock.setCachedValueAsString("level", bytes("tower-1"), 7);
        assertArrayEquals(bytes("tower-1"), bedrock.getCachedValueAsString("level", 7));
        assertTrue(bedrock.hasCachedValue("level", 7));
        assertTrue(bedrock.deleteCachedValue("level", 7));
        assertFalse(bedrock.hasCachedValue("level", 7));
        assertNull(bedrock.getCachedValueAsString("level", 7));
        // Deleting a key that is no longer there returns false.
        assertFalse(bedrock.deleteCachedValue("level", 7));

        bedrock.setCachedValueAsString("a", bytes("1"), 1);
        bedrock.setCachedValueAsString("b", bytes("2"), 1);
        // Clears every key at once.
        assertTrue(bedrock.DeleteAllRecords(1));
        assertFalse(bedrock.hasCachedValue("a", 1) || bedrock.hasCachedValue("b", 1));
        // TestingDb writes, reads back and deletes its probe key, leaving nothing behind.
        assertTrue(bedrock.TestingDb("probe"));
        assertFalse(bedrock.hasCachedValue("probe", 1));

        bedrock.CloseDb();
        // Closing keeps the database file on disk; only DeleteDb removes it.
        assertTrue(activity.getDatabasePath("savegame").exists());
        assertTrue(bedrock.DeleteDb("savegame"));
        assertFalse(activity.getDatabasePath("savegame").exists());
    }

    @Test
    public void cacheDbCallsFailBeforeOpenAndAfterClose() {
        // The same calls are checked before any open and after a close: the store does nothing,
        // the reads give null or false, and TestingDb fails.
        for (boolean opened : new boolean[] {false, true}) {
            if (opened) {
                assertTrue(bedrock.OpenDb("savegame"));
                bedrock.CloseDb();
            }
            bedrock.setCachedValueAsString("level", bytes("x"), 1);
            assertNull(bedrock.getCachedValueAsString("level", 1));
            assertFalse(bedrock.hasCachedValue("level", 1));
            assertFalse(bedrock.deleteCachedValue("level", 1));
            assertFalse(bedrock.DeleteAllRecords(1));
            assertFalse(bedrock.TestingDb("probe"));
        }
    }

    @Test
    public void eventMessageOsAndNativeInit() {
        bedrock.BedrockEvent("chest_opened");
        // The event name is sent as the payload of Bedrock.BedrockEventNotice; the Toast is shown
        // from the UI thread, so settle must run before its text can be read.
        assertEquals(Arrays.asList("Bedrock.BedrockEventNotice: chest_opened"), UnityPlayer.messages);
        bedrock.DisplayMessage("A special offer awaits!");
        UnityHost.settle();
        assertEquals("A special offer awaits!", ShadowToast.getTextOfLatestToast());
        assertEquals(35, bedrock.Get_Android_OS());

        // InitialTasks shows its result only on standard output, so that is captured into a
        // buffer, and restored in finally even if the call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            bedrock.InitialTasks();
        } finally {
            System.setOut(out);
        }
        // trim drops the line ending of the single printed line.
        assertEquals("Bedrock native library: InitNative ran", printed.toString().trim());
    }
}
