package com.lormetro.pfgamelibsx;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

//-----------------------------------------------------------------
// An instance of PFAppConfiguration holds the configuration of the 
// current instance of the app. 
//-----------------------------------------------------------------
public class PFAppConfiguration {
	/**
	 * Tag used by the instance getters and the locale helpers in this class. The Android ID and
	 * install ID methods log under "PLAYFIRST" instead.
	 */
	private static final String LOG_TAG = "PFAppConfiguration";
	
	/**
	 * Preference key under which the generated install ID is kept. Renaming it or PF_PREFERENCES
	 * makes every existing install generate a new ID.
	 */
	public static final String PREFERENCE_DEVICE_INSTALL_ID = "com.lormetro.INSTALL_ID";
	public static final String PF_PREFERENCES = "com.lormetro.PREFERENCES";
	
	// The context used by the shared configuration. 
	private Context mContext = null;
	
	// This is the instance of the private configuration.
	private static PFAppConfiguration sSharedConfiguration = new PFAppConfiguration();
	
	//------------------------------------------
	// Initializers
	//------------------------------------------
	
	// The app configuration is a singleton; only the static accessors are public.
    private PFAppConfiguration(){
    }
    
    //------------------------------------------
    // Set Context / Instance Initializers
    //------------------------------------------
    
    // Set the context on our shared configuration instance.
    private void setInstanceContext(Context context) {
    	// The singleton keeps this context for good. Until it is set, the getters return their
    	// fallbacks: an empty string, false, or the all-zero MAC.
    	mContext = context;
    }
    
    //------------------------------------------
    // Instance Getters
    //------------------------------------------
    
    // Return the 'full' version number of the app.  If there is no 
    // context, show an error and return an empty string.
    private String getInstanceAppVersion() {
    	if (mContext == null) {
    		Log.e(LOG_TAG, "Tried to get app version from null context.");	
    	} else {
	    	try {
	    		PackageInfo pInfo;
		    	// Flags 0 asks for no extra package details, since only versionName is read.
		    	pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		    	return pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Log.e(LOG_TAG, "Failed to get package info.");
			}
    	}
    	// Both a missing context and a failed package lookup end here.
    	return "";
    }
    
    // The device identifier is the install ID.
    private String getInstanceDeviceIdentifier() {
    	return getInstanceInstallId();
    }
    
    // The advertising ID is the generated UDID/Install ID.
    private String getInstanceAdvertisingId() {
    	return getInstanceUDID();
    }
    
    // Our implementation does not allow the user to opt-out.
    private boolean getInstanceAdvertisingTrackingEnabled() {
    	// Tracking is reported as enabled exactly when a context has been set. No opt-out setting
    	// is consulted.
    	if (mContext != null) {
    		return true;	
    	} else {
    		return false;
    	}
    }
    
    private String getInstanceAndroidId() {
    	String deviceID = "";
    	
    	try {
	    	// With no context this call throws. The catch then leaves the result as the empty
	    	// string.
	    	deviceID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
	    	// Settings can return null. It is normalized so callers only ever see a string.
	    	if (deviceID == null) {
	    		deviceID = "";
	    	}
    	} catch (Throwable e) {
    		Log.d("PLAYFIRST", "Failed to retrive Android ID in PFAppConfiguration.getInstanceAndroidId()");
    	}
    	
    	return deviceID;
    }
    
    // Return the device identifier in use. 
    private String getInstanceInstallId() {
    	// We generate the Install ID via getInstanceUDID().
    	String installID = null;
    	
    	try {
    		// The device identifier, advertising ID, install ID and UDID all resolve to this one
    		// stored value.
    		installID = getInstanceUDID();
    	} catch (Throwable e) {
    		Log.d("PLAYFIRST", "Failed to retrive Android ID in PFAppConfiguration.getInstanceInstallId()");
    	}
    	
    	// Never return null.
    	if (installID == null) {
    		installID = "";
    	}
    	
    	return installID;
    }
    
    // The version of the app but only including the major & minor number. 
    private String getInstanceAppVersionMajorMinor() {
    	String versionString = "";
    	
    	if (mContext == null) {
    		Log.e(LOG_TAG, "Tried to get app version major/minor from null context.");	
    	} else {
    		// For example, "3.12.7" gives "3.12". "3" or "" splits into a single part and gives
    		// "".
    		versionString = getInstanceAppVersion();
    		
	    	// Split the version string on the '.' string.
	    	String[] versionParts = versionString.split("\\.");
	    	
	    	// Parts[0] is the major, [1] is the minor.
	    	if (versionParts.length >= 2) {
	    		versionString = versionParts[0] + ".";
	    		versionString += versionParts[1];
	    	} else {
	    		versionString = "";
	    	}
    	}
    	
    	return versionString;
    }
    
    // The game ID is simply the package name of the app. 
    private String getInstanceGameID() {
    	String packageName;
    	
    	if (mContext == null) {
    		Log.e(LOG_TAG, "Tried to get package name from null context.");
    		packageName = "";
    	} else {
    		packageName =  mContext.getPackageName();
    	}
    	
    	return packageName;
    }
    
	// The disk space of the data directory according to Android, or -1 on failure. 
    private long getInstanceFreeDiskSpace() {
    	// -1 stays as the result if StatFs or the data directory lookup throws.
    	long FreeDiskSpaceInBytes = -1L;
    	
    	try {
    		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
    		int blockSize = 0;
    		int availableBlocks = 0;
    		
    		availableBlocks = stat.getAvailableBlocks();
    		blockSize = stat.getBlockSize();
    		
    		// Cast before multiplying so the product is not computed in int. For example,
    		// 1,000,000 blocks of 4096 bytes is 4,096,000,000, past the int range.
    		FreeDiskSpaceInBytes = (long)availableBlocks * blockSize;
    	} catch (Throwable t) {
    		Log.e(LOG_TAG, "Failed to get free disk space!", t); 
    	}
    	
    	return FreeDiskSpaceInBytes;    	
    }
    
	// Get the UDID/Install ID, synthesizing one using UUID.randomUUID() if it does not exist. 
    private String getInstanceUDID() {
    	String UDIDString = "";
    	
   		if (mContext == null) {
    		Log.e(LOG_TAG, "Failed to get instance UDID due to no context!");
    	}else {
    		try {
	    		// The generated UDID is saved to the preferences so it stays the same.
	    		SharedPreferences settings = mContext.getSharedPreferences(PF_PREFERENCES, Context.MODE_PRIVATE);
	    		// A null default tells "never stored" apart from a stored value.
	    		UDIDString = settings.getString(PREFERENCE_DEVICE_INSTALL_ID, null);
	    		// A stored empty string is treated as missing, so a fresh ID replaces it.
	    		if (UDIDString == null || UDIDString.isEmpty()) {
	    			UDIDString = UUID.randomUUID().toString();
	    			
	        		SharedPreferences.Editor editor = settings.edit();
	        		editor.putString(PREFERENCE_DEVICE_INSTALL_ID, UDIDString);
	        		// commit writes synchronously, so the new ID is on disk before it is returned.
	        		editor.commit();
	    		}
    		} catch (Throwable t) {
    			Log.e(LOG_TAG, "Failed to get instance UDID!", t);
    			// Any failure yields an empty string, never null.
    			UDIDString = "";
    		}
    	}
    	
    	return UDIDString;
    }
    
	// Get the Wi-Fi MAC Address, returning "00:00:00:00:00:00" if there is
	// no context or Android can't provide one.
    private String getInstanceMACAddress() {
		String mac = "00:00:00:00:00:00";
		
		// Check for null context.
		if (mContext == null) {
			return mac;
		}
		
		try {
			WifiManager wimanager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
    		// If this chain throws, mac is never reassigned and keeps the all-zero fallback.
    		mac = wimanager.getConnectionInfo().getMacAddress();
    		if (mac == null) {
    			mac = "00:00:00:00:00:00";
    		}
		} catch (Throwable t) {
    		Log.e(LOG_TAG, "Failed to get instance MAC Address!", t); 
		}
		
		return mac;
	}
    
    //------------------------------------------
    // Static Getters / Accessors
    //------------------------------------------
    
    // The version name of the app.
    public static String getAppVersion() {
    	return sSharedConfiguration.getInstanceAppVersion();
    }
    
    // The identifier of this device (the install ID).
    public static String getDeviceIdentifier() {
    	return sSharedConfiguration.getInstanceDeviceIdentifier();
    }
    
	// The advertising ID (the generated UDID/Install ID).
    public static String getAdvertisingId() {
    	return sSharedConfiguration.getInstanceAdvertisingId();
    }
    
	// Whether advertising tracking is enabled (true whenever a context is set).
    public static boolean getAdvertisingTrackingEnabled() {
    	return sSharedConfiguration.getInstanceAdvertisingTrackingEnabled();
    }
	
    // The version of the app but only including the major & minor number. 
    public static String getAppVersionMajorMinor() {
    	return sSharedConfiguration.getInstanceAppVersionMajorMinor();
    }
    
    // The game ID is simply the package name of the app. 
    public static String getGameID() {
    	return sSharedConfiguration.getInstanceGameID();
    }

    // The disk space of the data directory according to Android. 
    public static long getFreeDiskSpace() {
    	return sSharedConfiguration.getInstanceFreeDiskSpace();
    }
    
	// Get the UDID/Install ID, synthesizing one using UUID.randomUUID() if it does not exist. 
    public static String getUDID() {
    	return sSharedConfiguration.getInstanceUDID();
    }
    
    // Return the install ID, which is really just the UDID/Install ID
    // we generate with uuid identifiers.
    public static String getInstallId() {
    	return sSharedConfiguration.getInstanceInstallId();
    }
    
    // Return the android ID for the current device.
    public static String getAndroidId() {
    	return sSharedConfiguration.getInstanceAndroidId();
    }
    
	/**
	 * Only the first character is upper-cased and the rest is kept as is. For example, "acme"
	 * gives "Acme". Null or empty input gives "".
	 */
	private static String capitalize(String str) {
	    if(str == null || str.length() == 0) {
	        return "";
	    }
	    
	    char first = str.charAt(0);
	    if(Character.isUpperCase(first)) {
	        return str;
	    } else {
	        return Character.toUpperCase(first) + str.substring(1);
	    }
	}
	
	/**
	 * Builds "Manufacturer Model". For example, "acme" and "x1" give "Acme X1". A model that
	 * already begins with the manufacturer is used alone.
	 */
	public static String getDeviceModelName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (manufacturer == null || model == null) {
			return "";
		}
		
		// The prefix check is case-sensitive. A manufacturer "acme" with a model "Acme X1" still
		// yields "Acme Acme X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			String devicemodel = capitalize(manufacturer);
			devicemodel += " ";
			devicemodel += capitalize(model);
			
			return devicemodel;
		}
	}
	
	public static String getDeviceSystemVersion() {
		String platformSystemVersion = Build.VERSION.RELEASE;
		if (platformSystemVersion == null) {
			// A null release is reported as "0.0.0" so callers never receive null.
			platformSystemVersion = "0.0.0";
		}
		
		return platformSystemVersion;
	}

	public static String getCountryCode() {
		String countryCode = Locale.getDefault().getCountry();
		// An empty country, as returned when the locale has none, falls back to "en", the same
		// value getLanguage() falls back to.
		if (countryCode == null || countryCode.compareTo("") == 0) {
			Log.e(LOG_TAG, "No locale returned, default to English.\n");
			countryCode = "en";
		}
		return countryCode;
	}
	
	public static String getLanguage() {
		String lang = Locale.getDefault().getLanguage();
		if (lang == null || lang.compareTo("") == 0) {
			Log.e(LOG_TAG, "No locale returned, default to English.\n");
			lang = "en";
		}
		return lang;
	}
	
	// See the comments on getInstanceMACAddress().
	public static String getMACAddress() {
		return sSharedConfiguration.getInstanceMACAddress();
	}
	
	// Returns an ODIN, the SHA1 of the MAC address.
	public static String getODIN() {
		// When no MAC is available, this hashes the all-zero fallback, so every such device gets
		// the same ODIN.
		return PFUtils.getStringSHA1(getMACAddress());
	}
   
    // Sets the context used by the shared configuration.
	public static void setContext(Context context) {
		// Call this before any getter that needs a context. Otherwise the getters return their
		// fallbacks.
		sSharedConfiguration.setInstanceContext(context);
	}
}
