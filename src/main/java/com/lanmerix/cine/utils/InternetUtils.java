/*
 * Reports a connection only when Connectivity finds the network both connected and fast.
 */
package com.lanmerix.cine.utils;

import android.content.Context;

public class InternetUtils {

   public static boolean connected(final Context context){
      return  Connectivity.isConnected(context) && Connectivity.isConnectedFast(context);
   }

}
