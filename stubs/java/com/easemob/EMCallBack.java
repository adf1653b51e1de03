// Stand-in for the Easemob chat SDK (a chat server and sign-in service that can't be had here):
// the callback a login answers through.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
