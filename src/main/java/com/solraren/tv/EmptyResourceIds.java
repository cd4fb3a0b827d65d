/*
 * Declares an empty public final class with no members at all.
 */
package com.solraren.tv;

public final class EmptyResourceIds { 
}
