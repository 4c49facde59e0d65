package com.teltedor.measure.model.quotation;

/**
 * Service suits download: servicesuit is the JSON of a list of ServiceSuit.
 */
public class ServicesuitResp {
    public String servicesuit;

    /**
     * The services (by no) that a room of room_type gets by default.
     */
    public static class ServiceSuit {
        public String room_type;
        public String[] services;
    }
}
