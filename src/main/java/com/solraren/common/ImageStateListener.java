/*
 * Empty marker interface, held as XImageView's focusListener and read by its validity check.
 */
package com.solraren.common;

public abstract interface ImageStateListener
{
}
