package com.lanmerix.cine.utils.deepLink;

/**
 * Web deep link.
 * Holds the web urls to be received as Deep Links.
 * <p>
 * For native deep links please use {@link AppDeepLink}
 */
public @interface WebDeepLink {
  String[] value();

}
