package com.cydarex.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.RemoteException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TrackMyDeviceUtils {

	/**
	 * Returns the lowercase hex MD5 digest of the given text (the server's token).
	 */
	public static String generateTokenUsingMd5Encrypt(String text)
			throws RemoteException, IOException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes("UTF-8"));
			StringBuilder token = new StringBuilder();
			for (byte b : digest) {
				token.append(String.format("%02x", b & 0xff));
			}
			return token.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * True when the GPS or the network location provider is enabled.
	 */
	public static boolean isLocationProviderAvailable(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
