/* Stand-in for the share and sign-in SDK (com.umeng.socialize), which cannot be had here: it keeps
 * the platform settings and what is to be shared, and shares through Android's own chooser. */
package com.umeng.socialize.controller;

import java.util.HashMap;

public class UMServiceFactory {
	private static final HashMap<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	/**
	 * One service per descriptor.
	 */
	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			services.put(descriptor, service);
		}
		return service;
	}
}
