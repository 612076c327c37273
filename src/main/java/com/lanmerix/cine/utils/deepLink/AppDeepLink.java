/*
 * An annotation that holds one or more deep-link URI strings.
 */
package com.lanmerix.cine.utils.deepLink;

public @interface AppDeepLink {
  String[] value();
}
