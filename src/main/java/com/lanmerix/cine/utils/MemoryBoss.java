/*
 * Reacts to system memory callbacks by shutting down the Firebase helper once: when the UI is
 * hidden or memory runs low, a stored flag read through ApplicationData is checked and cleared,
 * and a new DBFirebaseUtil on the stored context is terminated.
 */
package com.lanmerix.cine.utils;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.lanmerix.cine.data.ApplicationData;

public class MemoryBoss implements ComponentCallbacks2 {

    private Context mContext;

    /**
     * Must be called before the callbacks fire, since both of them read the flag through mContext.
     */
    public void setContext(Context contextApp){
        mContext = contextApp;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration){

    }

    @Override
    public void onTrimMemory(int level) {
        if(level == TRIM_MEMORY_UI_HIDDEN){
            if(ApplicationData.getCreateFunctions(mContext)){
                Log.e("onTrimMemory=====>","Seteo Variable Firebase");
                ApplicationData.setCreateFunctions(mContext,false);
                DBFirebaseUtil mDBUtil = new DBFirebaseUtil(mContext);
                mDBUtil.terminate();
            }
        }

    }

    @Override
    public void onLowMemory() {
        Log.e("onLowMemory=====>","Apps Elimina por falta de memoria");
        if(ApplicationData.getCreateFunctions(mContext)){
            ApplicationData.setCreateFunctions(mContext,false);
            DBFirebaseUtil mDBUtil = new DBFirebaseUtil(mContext);
            mDBUtil.terminate();
        }
    }
}
