package com.example.appupdate;

/**
 * What the update XML tells of the newest build: its version name and where the APK lies.
 */
public class UpdataInfo {
	/**
	 * Both fields stay null until the parser finds their element.
	 */
	private String version;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
