/*
 * Serialisable holder for one step of the reservation flow. api can be set but has no getter here,
 * while step, method and url can also be read back.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * One step the reservation answers with: what comes next (step), through which API and method,
 * and at which URL.
 */
public class Step implements Serializable {

    private String step;
    private String api;
    private String method;
    private String url;

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
