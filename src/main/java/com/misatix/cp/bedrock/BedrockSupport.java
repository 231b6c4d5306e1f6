/*
 * A facade that passes file, network and database calls on to an AndroidInterface and a BedRockDb,
 * both built from the same Activity in the constructor. It also forwards events to the Unity
 * object "Bedrock" and starts native code. Loading this class loads the native "Bedrock" library,
 * and InitialTasks calls the native InitNative.
 */
package com.misatix.cp.bedrock;

import android.app.Activity;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class BedrockSupport {

	static {
        // Runs once when the class is initialized; if the library cannot be loaded, an
        // UnsatisfiedLinkError stops the class from initializing and no instance can be created.
        System.loadLibrary("Bedrock");
    }
	
	/**
	 * Both helpers are created in the constructor and used by the delegating methods, which
	 * therefore depend on construction having succeeded.
	 */
	private BedRockDb BedRockDbInstance; 
	private AndroidInterface AndroidInterfaceInstance;
	
	
    // Constructor        
    public BedrockSupport( Activity currentActivity  ) {
    	BedRockDbInstance = new BedRockDb(currentActivity);
    	AndroidInterfaceInstance = new AndroidInterface(currentActivity);
    	
    }
    
    public String GetWifiMacAddress() {
    	return AndroidInterfaceInstance.GetWifiMacAddress();
    }
    
    public String GetIPAddress() {
    	return AndroidInterfaceInstance.GetIPAddress();
    }
    
    
    public void DisplayMessage( String messagestr  ) {
    	AndroidInterfaceInstance.DisplayMessage(messagestr);
    }
    
    public void BedrockEvent( String messagestr  ) {
        // Sent unchanged to the BedrockEventNotice method of the Unity object "Bedrock".
        UnityPlayer.UnitySendMessage("Bedrock", "BedrockEventNotice", messagestr);
    }
    
    public boolean CheckWifi() {
    	return AndroidInterfaceInstance.CheckWifi();	
    }
    public boolean CheckMobile() {
    	return AndroidInterfaceInstance.CheckMobile();	
    }
    
    public boolean CheckWifiMobile() {
    	return AndroidInterfaceInstance.CheckWifiMobile();	
    }
    
    /**
     * Filename, length, data and append flag are passed through unchanged; the helper decides how
     * much of bytearray to write.
     */
    public boolean WriteByteArray(String Filename, int bytelength, byte[] bytearray, boolean append) {
    		return AndroidInterfaceInstance.WriteByteArray(Filename, bytelength, bytearray, append);
    }
    
    public byte[] ReadByteArray(String Filename, int bytelength) {
		return AndroidInterfaceInstance.ReadByteArray(Filename, bytelength);
    }
    
    public long GetFileSize(String Filename) {
		return AndroidInterfaceInstance.GetFileSize(Filename);
    }

    public boolean CreateEmptyFile(String Filename) {
		return AndroidInterfaceInstance.CreateEmptyFile(Filename);
    }
    
    /**
     * Logs the API level and then returns Build.VERSION.SDK_INT.
     */
    public int Get_Android_OS() {
    	
	    System.out.println("(ewh) current Android OS: " + Build.VERSION.SDK_INT);  
    	
	    return Build.VERSION.SDK_INT;
    	
    }


    public boolean OpenDb(String dbname) {
    	return BedRockDbInstance.OpenDb(dbname);	
    }
    
    public void CloseDb() {
    	BedRockDbInstance.CloseDb();	
    }
    
    /**
     * The key, data and length are passed through without checks; the database helper defines
     * their meaning.
     */
    public void setCachedValueAsString( String key, byte[] data, int datalength) {
    	BedRockDbInstance.setCachedValueAsString(key, data, datalength);
    	
    }
    
    public byte[] getCachedValueAsString( String key,  int datalength) {
    	return BedRockDbInstance.getCachedValueAsString(key, datalength);    	    	
    }
    
    
    public boolean DeleteDb(String dbname) {
    	return BedRockDbInstance.DeleteDb(dbname);	
    }
    
    /**
     * Database calls share the one BedRockDb instance, so they act on whatever OpenDb last opened
     * there.
     */
    public boolean DeleteAllRecords(int datalength) {
    	return BedRockDbInstance.DeleteAllRecords(datalength);	
    }
    
    public boolean hasCachedValue( String key, int datalength  ) {
    	return BedRockDbInstance.hasCachedValue(key, datalength);
    }
    public boolean deleteCachedValue( String key, int datalength  ) {
    	return BedRockDbInstance.deleteCachedValue(key, datalength);
    }

    public boolean TestingDb(String key) {
    	
    	return BedRockDbInstance.TestingDb(key);
    	
    }

    /**
     * InitNative is declared native, so this call runs code in the library loaded by the static
     * block.
     */
    public void InitialTasks() {
    	InitNative();
    }
    
    
    // Implemented by the "Bedrock" native library, 
    // which is packaged with this application.
    public native void InitNative();


  	/**
  	 * Calls only super.finalize, so it releases no resources of its own.
  	 */
  	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}


}
