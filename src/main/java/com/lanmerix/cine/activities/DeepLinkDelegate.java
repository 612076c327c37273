package com.lanmerix.cine.activities;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;
import com.lanmerix.cine.utils.deepLink.AppDeepLinkModuleRegistry;

import java.util.Arrays;
import java.util.Map;

/**
 * Extends the base delegate with the app's deep link registry.
 * Custom logic for the project can be overridden here.
 */
public final class DeepLinkDelegate extends BaseDeepLinkDelegate {
  /**
   * Wraps the single registry in a one-element list, the form the base delegate takes for its
   * registries.
   */
  public DeepLinkDelegate(AppDeepLinkModuleRegistry registry) {
    super(Arrays.asList(new AppDeepLinkModuleRegistry[]{registry}));
  }

  /**
   * Same single registry, plus a string map handed on to the base delegate unchanged.
   */
  public DeepLinkDelegate(AppDeepLinkModuleRegistry registry, Map<String, String> mapping) {
    super(Arrays.asList(new AppDeepLinkModuleRegistry[]{registry}), mapping);
  }
}
