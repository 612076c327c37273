/*
 * Callback that delivers a ComplexConfiguration, or a Throwable through onFailure, each paired
 * with a boolean flag.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.ComplexConfiguration;

public interface ISyncComplexConfiguration {
    void onResponseComplexConfiguration(boolean b, ComplexConfiguration complexConfiguration);
    
    void onFailure(boolean b, Throwable t);
}
