/*
 * Marker interface with no methods, so implementing it adds no obligations.
 */
package com.lanmerix.cine.interfaces;

public interface ISyncClient {
}
