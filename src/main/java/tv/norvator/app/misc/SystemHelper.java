/*
 * Device-level helpers: locale codes, a device identifier, a tablet check, wiping app data and MD5
 * hex digests. The identifier comes either from a network MAC address or from a random ID
 * generated once and persisted in preferences. The tablet flag and the random ID are cached in
 * static fields, so the first value computed holds for the rest of the process.
 */
package tv.norvator.app.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

public class SystemHelper {

	/**
	 * Cache for isTablet; once set, later calls ignore the context and any configuration change.
	 */
	private static boolean mTabletValueSet = false;
	private static boolean mIsTablet = false;
	private static String mCustomAndroidId;

	public static final String getCurrentLocaleAsString() {			
		String locale = java.util.Locale.getDefault().getLanguage();
		return locale;
	}

	public static final String getContextLocale(Context ctx) {
		  return ctx.getResources().getConfiguration().locale.getLanguage();
	}
	
	/**
	 * With useIdx the result is "m" plus the lowercase MAC without colons, e.g.
	 * "AA:BB:CC:00:11:22" gives "maabbcc001122"; wifi is tried first, then the eth0 sysfs file,
	 * then a fixed address. Otherwise the persisted random ID is returned.
	 */
	public static String getDeviceId(Context context, boolean useIdx) {
		String id = null;

		if (useIdx) {
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			String address = info.getMacAddress();

			if (address == null || "".equals(address)) { // Wifi fails
				Log.e("logon", "No wifi on device!");
				try {
					address = SystemHelper.loadFileAsString("/sys/class/net/eth0/address");
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (address == null || "".equals(address)) { // ethernet fail
					Log.e("logon", "No ethernet on device!");
					address = "001ab30c5378"; // no wifi and no ethernet address, use a fixed fallback
					Log.w("logon", "Using a fallback address for IDX");
				}
			}

			Log.d("logon", "Getting wifi-based device ID: " + address);

			address = address.replaceAll(":", "");
			address = address.toLowerCase(Locale.US);
			// Trimming removes whitespace such as a trailing newline read from the sysfs file.
			address = address.trim();
			id = "m" + address;

		} else {
			id = getCustomAndroidId(context);
		}
		return id;
	}

	public static String getDeviceId(Context context) {
		return getDeviceId(context, false);
	}

	public static boolean isTablet(Context context) {
		if (mTabletValueSet) {
			// we already figured it out, just return it
			return mIsTablet;
		} else {
			// unknown, determine if it is tablet or phone
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			final int widthInPixels = metrics.widthPixels;
			final float scaleFactor = metrics.density;
			// Width in density-independent pixels, e.g. 1200 px at density 2.0 gives 600 dp, which
			// counts as a tablet; the width of the current orientation is used.
			final float widthDp = widthInPixels / scaleFactor;

			if (widthDp < 600) {
				// smaller than 600dp is treated as a phone
				mIsTablet = false;
			} else {
				mIsTablet = true;
			}
			mTabletValueSet = true;
			// return
			return mIsTablet;
		}
	}

	/**
	 * Deletes everything under the app data directory, the parent of the cache dir, except entries
	 * whose names contain "norvatorDb" or "kSharedPref" at any depth. Directories holding such
	 * entries are kept too.
	 */
	public static void clearApplicationData(Context ctx) {
		File cache = ctx.getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			// Top-level entries are not name-checked; only entries inside directories are matched
			// against the protected names.
			for (String s : children) {
				deleteDir(new File(appDir, s));
			}
		}
	}

	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				// A skipped entry leaves its directory non-empty, so that directory's delete
				// returns false, and a false result returns at once without visiting the entries
				// listed after it.
				if (children[i].contains("norvatorDb") || children[i].contains("kSharedPref")) {
					continue;
				}
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	public static String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps a signed byte to 0-255, and padding makes each byte two
				// hex digits, e.g. 10 becomes "0a", for 32 characters in all.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String loadFileAsString(String filePath) throws IOException {
		final int BUF_SIZE = 1024;
		StringBuilder fileData = new StringBuilder(BUF_SIZE);
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(filePath));
			char[] buf = new char[BUF_SIZE];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1) {
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return fileData.toString();
	}


	public static String getCustomAndroidId(Context ctx) {
		if (mCustomAndroidId != null) {
			return mCustomAndroidId;
		}
		
		SharedPreferences prefs = ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
		// Read once from preferences and kept in a static field; a new ID is generated and
		// committed only when none is stored.
		mCustomAndroidId = prefs.getString("kGeneratedId", null);
		if (mCustomAndroidId == null) {
			mCustomAndroidId = createAndroidId();
			prefs.edit().putString("kGeneratedId", mCustomAndroidId).commit();
		}
		return mCustomAndroidId;
	}
	private static String createAndroidId() {
		Random rnd = new Random();
		// Each part is a random long in base 36 without its minus sign, at most 13 digits, padded
		// with zeros to exactly 13, so the ID is always 27 characters.
		String s1 = Long.toString(rnd.nextLong(), 36).replace("-", "");
		String s2 = Long.toString(rnd.nextLong(), 36).replace("-", "");
		while (s1.length() < 13) {
			s1 = "0" + s1;
		}
		while (s2.length() < 13) {
			s2 = "0" + s2;
		}
		return "A"+s1+s2;
	}
}
