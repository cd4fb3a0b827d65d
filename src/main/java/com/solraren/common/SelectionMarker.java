/*
 * Empty marker interface. When XImageView's scrollListener holds one, the focus frame is not
 * placed directly.
 */
package com.solraren.common;

public abstract interface SelectionMarker
{
}
