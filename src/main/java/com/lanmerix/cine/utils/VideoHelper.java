/*
 * Extracts an 11-character YouTube video id from a link and builds embed-autoplay and thumbnail
 * URLs from it. validateUrl must run first because the other methods read the videoId it stores.
 * Before a successful call they build URLs with an empty id.
 */
package com.lanmerix.cine.utils;

public class VideoHelper {

	private String url="";
	private String embed = "https://www.youtube.com/embed/";
	private String videoId="";
	private String autoplay = "?autoplay=1";
	private String image =  "https://img.youtube.com/vi/";
	private String jpg = "/0.jpg";
	private String cutUrl="";
	private String[] linkList = { "youtube.com/v/", "youtube.com/vi/", "youtube.com/?v=", "youtube.com/?vi=", "youtube.com/watch?v=", "youtube.com/watch?vi=","youtu.be/", "youtube.com/embed/", "youtube.com/watch?dev=inprogress&v="};
	String[] protocolList = { "https://", "http://", "www.", "m." };

	public String validateUrl(String url) {
		if (url != null && !url.isEmpty()) {
			this.url = url;
			for (String protocol: protocolList) {
				if (this.url.contains(protocol)) {
					this.url = this.url.replace(protocol, "");
				}
			}
			for (String nextLinkList: linkList) {
				if (this.url.contains(nextLinkList)) {
					cutUrl = this.url.substring(nextLinkList.length(), this.url.length());
					System.out.println("CUT -> " + cutUrl);
					// Accepts exactly 11 characters, or 11 followed by '?', '&' or '#', so
					// trailing parameters are dropped.
					if (cutUrl.length() == 11 || (cutUrl.length() > 11 && "?&#".indexOf(cutUrl.charAt(11)) >= 0)) {
						return this.videoId = cutUrl.substring(0, 11);

					}
				}
			}
		}


		return null;
	}

	public String getUrlPlay() {
		return embed + this.videoId + autoplay;
	}


	public String getPreviewImage() {
		return image + this.videoId + jpg;
	}

}
