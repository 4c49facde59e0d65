package com.teltedor.measure.model.quotation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A house's quotation as stored in its quotation_data column: the priced services per room, the
 * discount or buyout price, the tax and the service charges.
 */
public class QuoDataModel implements Serializable {
    public ArrayList<QuotationModel> details;
    public float discount;
    public float buyout_price;
    public ChargeListData.Discount tax;
    public ServiceCharge service_charge;

    /**
     * The services of one room (id is the room's name, category its kind); area_list holds the
     * room's measured areas the counts come from.
     */
    public static class QuotationModel implements Serializable {
        public String id;
        public String category;
        public ArrayList<ServiceModel> services;
        public float[] area_list;
    }

    /**
     * Platform fee, supervisor rate (a fraction) and supervision fee.
     */
    public static class ServiceCharge implements Serializable {
        public float platform;
        public float supervisor;
        public float supervision;
    }
}
