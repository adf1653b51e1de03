// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): the
// platforms (their sign-in handlers) added to one share service.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocializeConfig {
	private final Map<String, UMSsoHandler> handlers = new LinkedHashMap<String, UMSsoHandler>();

	/** Adds the handler's platform; a later handler for the same platform replaces the earlier. */
	public void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getPlatform(), handler);
	}

	/** The added handler that uses this request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : handlers.values()) {
			if (handler.getRequestCode() == requestCode) {
				return handler;
			}
		}
		return null;
	}

	boolean hasPlatform(String platform) {
		return handlers.containsKey(platform);
	}
}
