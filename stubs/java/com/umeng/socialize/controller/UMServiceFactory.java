// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): one share
// service per name, kept for the life of the process.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String name) {
		UMSocialService service = services.get(name);
		if (service == null) {
			service = new UMSocialService();
			services.put(name, service);
		}
		return service;
	}
}
