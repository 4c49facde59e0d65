package com.teltedor.measure.model.design;

import java.util.ArrayList;

/**
 * Images of a finished design. images is the JSON of a DesignPic: the plan, the HD renderings,
 * the panoramas and the panoramas per room.
 */
public class DesignImagesResp {
    public String images;

    public class DesignPic {
        public ImageData plan;
        public ArrayList<ImageData> hds;
        public ArrayList<ImageData> panoramas;
        public ArrayList<ImageData> room_panoramas;
    }

    public class ImageData {
        public String url;
        public String thumbnail;
    }
}
