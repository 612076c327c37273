/*
 * Reads a version string from the first entry of the configTv array in a JSON reply.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VersionResponse
{
    @Expose
    @SerializedName("configTv")
    protected ArrayList<Version> version;

    /**
     * Only the first entry is read; a null list throws NullPointerException and an empty one
     * throws IndexOutOfBoundsException.
     */
    public String getVersion()
    {
        return version.get(0).getVersion();
    }

    private class Version
    {
        @Expose
        @SerializedName("VERSION")
        private String version;

        public String getVersion()
        {
            return version;
        }
    }
}
