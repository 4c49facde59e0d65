package com.teltedor.measure.model.quotation;

/**
 * Price list download: available "1" when there is one, chargelist_data its JSON.
 */
public class ChargeListResp {
    public String available;
    public String chargelist_data;
}
