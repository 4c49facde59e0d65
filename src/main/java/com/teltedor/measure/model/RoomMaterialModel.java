/*
 * Holds a room's areas and material list, and works out each item's quantity and cost from the
 * floor or wall area and the item's format string.
 */
package com.teltedor.measure.model;

import com.teltedor.measure.codec.IdGenerator;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomMaterialModel implements Serializable {

    public String roomNo;
    public String roomName;

    public float ground_area;
    public float wall_area;
    public float top_perimeter;
    public ArrayList<MaterialItemModel> itemModels;

    public static class MaterialItemModel implements Serializable {

        public String mark;
        public String project;
        public String format;
        public String unit;
        public float count;
        public float unitPrice;
        public float totalPrice;
        /**
         * Each instance calls IdGenerator.randomUuid() once, when it is created.
         */
        public String no = IdGenerator.randomUuid();

        public float loss;

        /**
         * Chooses a formula by whether project is a substring of one of two fixed labels. The
         * first label uses wallArea, the second uses groundArea, and anything else treats format
         * as a plain count. For area items, format is "A*B" and pieces = floor(area × (1 + loss) ÷
         * (A × B ÷ 1,000,000)) + 1. Example: "600*300" with wallArea 20 and loss 0.05 gives 21 ÷
         * 0.18 ≈ 116.7, so 117 pieces. If format cannot be parsed, the error is printed and count,
         * unitPrice and totalPrice stay unchanged.
         */
        public void execCal(String format, float unitPrice, float loss, float groundArea, float wallArea, float topPerimeter) {
            try {
                if ("壁纸墙砖".contains(project)) {
                    //面积/单个==份数
                    String[] splits = format.split("\\*");
                    float flat_area = wallArea * (loss + 1);
                    float single_area = (Float.valueOf(splits[0]) * Float.valueOf(splits[1])) / 1000000f;
                    int count_int = (int) (flat_area / single_area);
                    count_int += 1;
                    // count_int * 10 is an int, so rounding it and dividing by 10 returns
                    // count_int, and count is always the whole number of pieces.
                    this.count = Math.round(count_int * 10) / 10;
                    this.unitPrice = unitPrice;
                    // The total is rounded to two decimals; for example, 117 pieces at unitPrice
                    // 12.5 give 1462.5.
                    this.totalPrice = Math.round((count_int * this.unitPrice) * 100) / 100f;
                } else if ("地砖地板扣板".contains(project)) {
                    String[] splits = format.split("\\*");
                    float flat_area = groundArea * (loss + 1);
                    float single_area = (Float.valueOf(splits[0]) * Float.valueOf(splits[1])) / 1000000f;
                    int count_int = (int) (flat_area / single_area);

                    count_int += 1;
                    this.count = Math.round(count_int * 10) / 10;
                    this.unitPrice = unitPrice;
                    this.totalPrice = Math.round((count_int * this.unitPrice) * 100) / 100f;
                } else {
                    // format is the quantity itself, so "3.5" at unitPrice 20 gives a total of
                    // 70.0. The format and loss parameters never update the fields of the same
                    // name.
                    float count = Float.valueOf(format);
                    this.totalPrice = Math.round((count * unitPrice) * 100) / 100f;
                    this.count = count;
                    this.unitPrice = unitPrice;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
