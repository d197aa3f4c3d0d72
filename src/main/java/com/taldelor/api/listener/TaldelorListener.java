/*
 * Empty marker type extended by the download, login, notify and play listeners.
 */
package com.taldelor.api.listener;

public interface TaldelorListener {

}
