/*
 * Gson target that reads the shortened URL from the reply's id key into shortUrl.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShorternUrlResponse
{
    @Expose
    @SerializedName("id")
    protected String shortUrl;

    public String getShortUrl()
    {
        return shortUrl;
    }
}
