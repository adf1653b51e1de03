// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): content
// shared to 新浪微博.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {

	public SinaShareContent() {
		super("新浪微博");
	}
}
