package com.teltedor.measure.model;

/**
 * Latest release as the version check reports it; if_update 1 makes the update compulsory.
 */
public class ApkInfo {
    public String last_version;
    public String update_URL;
    public String update_instruction;
    public int if_update;
}
