// Stand-in for the ONE store IAP plugin, written for this SDK so its code runs here; not the real library.
package com.skplanet.dodo;

public class IapResponse {
	private final String content;

	public IapResponse(String content) { this.content = content; }
	public int getContentLength() { return content == null ? 0 : content.getBytes(java.nio.charset.StandardCharsets.UTF_8).length; }
	public String getContentToString() { return content; }
}
