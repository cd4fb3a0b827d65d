/*
 * Receives the committed number from ChannelNumberInput; NumberInputHandler ignores the returned
 * boolean.
 */
package com.solraren.live;

public interface ChannelNumberListener {
    boolean onChannelNumber(int number);
}
