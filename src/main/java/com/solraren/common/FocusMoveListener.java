/*
 * Method-less interface; FocusMover only stores an instance passed to setMoveListener.
 */
package com.solraren.common;

public interface FocusMoveListener {
}
