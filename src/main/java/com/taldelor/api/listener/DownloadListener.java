/*
 * Callback reporting a media download with a result code, local path and source url.
 */
package com.taldelor.api.listener;

public interface DownloadListener extends TaldelorListener {
	void onDownloadMedia(int code, String path, String url);
}
