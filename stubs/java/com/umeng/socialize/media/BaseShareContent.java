// Stand-in for the Umeng share SDK (a share and sign-in service that can't be had here): what is
// shared to one platform: title, text, link and image.
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	private final String platform;
	private String title;
	private String shareContent;
	private String targetUrl;
	private UMImage shareImage;

	protected BaseShareContent(String platform) {
		this.platform = platform;
	}

	public String getPlatform() {
		return platform;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}
}
