/*
 * Declares no methods, so implementing it adds no behavior.
 */
package com.solraren.common;

public interface CollectionListener {
}
