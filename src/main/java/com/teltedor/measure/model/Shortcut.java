package com.teltedor.measure.model;

/**
 * Version-check reply: code "10000" carries the latest release in data, "11111" means the login
 * has expired.
 */
public class Shortcut {
    public String code;
    public ApkInfo data;
}
