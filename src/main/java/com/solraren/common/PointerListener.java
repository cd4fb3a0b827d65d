/*
 * Callback contract for pointer events, reported as two action codes plus a double-tap flag.
 */
package com.solraren.common;

public interface PointerListener {

	boolean onPointerEvent(int action1, int action2, boolean doubleTap);
}
