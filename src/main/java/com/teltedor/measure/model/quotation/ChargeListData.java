package com.teltedor.measure.model.quotation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A price list: the services with their prices, the city it is for, and the discounts and taxes
 * a quotation may apply.
 */
public class ChargeListData {
    public ArrayList<ServiceModel> service_package;
    public String city_id;
    public ArrayList<Discount> discounts;
    public ArrayList<Discount> taxes;

    /**
     * A named rate (0.9 is 10% off, 0.1 a 10% tax); state "1" marks the one in use.
     */
    public static class Discount implements Serializable {
        public String name;
        public float rate;
        public String state;
    }
}
