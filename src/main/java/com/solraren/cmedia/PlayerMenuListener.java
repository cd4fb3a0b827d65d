/*
 * Callbacks for choices made in the player control menu, plus a boolean flag change.
 */
package com.solraren.cmedia;

public interface PlayerMenuListener {
    void onEpisodeSelected(int i);

    void onFlagChanged(boolean z);

    void onQualitySelected(int i);

    void onResourceSelected(String str);

    void onScreenModeSelected(int i);
}
