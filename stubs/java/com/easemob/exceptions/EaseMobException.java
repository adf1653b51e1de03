// Stand-in for the Easemob chat SDK (a chat server and sign-in service that can't be had here):
// the checked error of the chat server's calls.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
