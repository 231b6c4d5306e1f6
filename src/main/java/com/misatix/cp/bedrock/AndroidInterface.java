/*
 * The device side of BedrockSupport: network state from the ConnectivityManager, the Wi-Fi address
 * and MAC from the WifiManager, byte files in the activity's files folder, and messages shown to
 * the player as a Toast.
 */
package com.misatix.cp.bedrock;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AndroidInterface {

	private Activity m_Activity;

	public AndroidInterface(Activity currentActivity) {
		m_Activity = currentActivity;
	}

	private boolean IsConnected(int networkType) {
		ConnectivityManager manager = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(networkType);
		return info != null && info.isConnected();
	}

	public boolean CheckWifi() {
		return IsConnected(ConnectivityManager.TYPE_WIFI);
	}

	public boolean CheckMobile() {
		return IsConnected(ConnectivityManager.TYPE_MOBILE);
	}

	public boolean CheckWifiMobile() {
		return CheckWifi() || CheckMobile();
	}

	private WifiManager Wifi() {
		return (WifiManager) m_Activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The Wi-Fi IPv4 address as dotted text; Android keeps it with the first byte lowest. */
	public String GetIPAddress() {
		int ip = Wifi().getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public String GetWifiMacAddress() {
		return Wifi().getConnectionInfo().getMacAddress();
	}

	public void DisplayMessage(final String messagestr) {
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(m_Activity, messagestr, Toast.LENGTH_LONG).show();
			}
		});
	}

	private File FileNamed(String Filename) {
		return new File(m_Activity.getFilesDir(), Filename);
	}

	/** Writes the first bytelength bytes of bytearray, after the file's content when append is set. */
	public boolean WriteByteArray(String Filename, int bytelength, byte[] bytearray, boolean append) {
		try {
			FileOutputStream out = new FileOutputStream(FileNamed(Filename), append);
			try {
				out.write(bytearray, 0, bytelength);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Reads up to bytelength bytes from the start of the file; null when it can't be read. */
	public byte[] ReadByteArray(String Filename, int bytelength) {
		try {
			FileInputStream in = new FileInputStream(FileNamed(Filename));
			try {
				byte[] buffer = new byte[bytelength];
				int total = 0;
				int read;
				while (total < bytelength && (read = in.read(buffer, total, bytelength - total)) > 0) total += read;
				return Arrays.copyOf(buffer, total);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public long GetFileSize(String Filename) {
		return FileNamed(Filename).length();
	}

	/** Leaves an empty file under that name, emptying one that is there. */
	public boolean CreateEmptyFile(String Filename) {
		return WriteByteArray(Filename, 0, new byte[0], false);
	}
}
