/*
 * Callbacks tracing message playback: start, a start with a position and path, percentage
 * progress, and stop.
 */
package com.taldelor.api.listener;

import com.taldelor.api.TaldelorMessage;

public interface PlayListener extends TaldelorListener {

	void onPlayStart(int code, TaldelorMessage message);

	void onPlayStartReal(int code, long current, String path);

	void onPlaying(int code, int percent);

	void onPlayStop(int code);
}
