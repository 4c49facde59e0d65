package com.teltedor.measure.model.quotation;

/**
 * Time the server's price list last changed, in seconds as text ("0": never).
 */
public class QuoSyncRespModel {
    public String timestamp;
}
