package com.lanmerix.cine.utils.deepLink;

/**
 * Deep link module class.
 */
public class AppDeepLinkModule {
}
