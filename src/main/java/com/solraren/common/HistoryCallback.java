/*
 * Empty interface with no methods, so implementing it requires nothing.
 */
package com.solraren.common;

public abstract interface HistoryCallback {
}
