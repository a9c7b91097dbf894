package com.obrira.pduman.bean;

/**
 * Reply of the check server, {"result":true|false}.
 */
public class CheckBean {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
