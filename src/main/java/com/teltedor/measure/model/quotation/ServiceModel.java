/*
 * Holds one quotation line item as public fields with matching setters and getters: its number,
 * name, type and subtype, pricing unit, a list of quoted prices, remarks, a quantity, auxiliary
 * material names and prices, the chosen material and its price, a custom price and a checked flag.
 * Equality and hashing rest on the number alone, so hash-based collections treat two items with
 * the same number as one item, whatever their other fields. copy builds a new item with every
 * field but the checked flag.
 */
package com.teltedor.measure.model.quotation;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 报价单项目
 */

public class ServiceModel implements Serializable {

    /**
     * Selection state; copy leaves it false in the new item, and equals and hashCode ignore it.
     */
    public boolean isChecked;
    public String no;//编号；
    public String name;
    public String type;
    public String subtype;
    public String unit; //计价单位
    public float[] price_list;//报价；
    public String remarks;//备注；
    /**
     * Stored as a float, while setCount accepts an int, so counts set through the setter are whole
     * numbers.
     */
    public float count;//创建 报价的数量
    public String[] material_list;//辅材名称
    public String material;//选择的材料名称
    public float[] material_price_list;//辅材价格
    public float material_price;//辅项目价格

    public float price;//用户自定义 项目的报价





    @Override
    public String toString() {
        // Arrays go through Arrays.toString so their contents, not their identity hashes, appear
        // in the text.
        return "ServiceModel{" +
                "no='" + no + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", subtype='" + subtype + '\'' +
                ", unit='" + unit + '\'' +
                ", price_list=" + Arrays.toString(price_list) +
                ", remarks='" + remarks + '\'' +
                ", material_list=" + Arrays.toString(material_list) +
                ", material='" + material + '\'' +
                ", material_price_list=" + Arrays.toString(material_price_list) +
                ", material_price=" + material_price +
                ", price=" + price +
                ", count=" + count +
                ", isChecked=" + isChecked +
                '}';
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setPrice_list(float[] price_list) {
        this.price_list = price_list;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String[] getMaterial_list() {
        return material_list;
    }

    public void setMaterial_list(String[] material_list) {
        this.material_list = material_list;
    }

    public float getMaterial_price() {
        return material_price;
    }

    public void setMaterial_price(float material_price) {
        this.material_price = material_price;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public float[] getMaterial_price_list() {
        return material_price_list;
    }

    public void setMaterial_price_list(float[] material_price_list) {
        this.material_price_list = material_price_list;
    }

    //拷贝（不含选中状态）
    public ServiceModel copy (){
        // Reference fields are assigned, not duplicated: the new item shares the same price_list,
        // material_list and material_price_list arrays, so changing an element in one item's array
        // shows in the other.
        ServiceModel sm = new ServiceModel();
        sm.name = this.name;
        sm.no = this.no;
        sm.type = this.type;
        sm.subtype = this.subtype;
        sm.unit = this.unit;
        sm.price = this.price;
        sm.remarks = this.remarks;
        sm.count = this.count;
        sm.price_list = this.price_list;
        sm.material = this.material;
        sm.material_list = this.material_list;
        sm.material_price = this.material_price;
        sm.material_price_list = this.material_price_list;
        return sm;
    }

    /**
     * Returns an item whose number and name are "-1"; since equals compares only the number, all
     * such items are equal to each other.
     */
    public static ServiceModel getEmptyModel(){
        ServiceModel sm = new ServiceModel();
        sm.setNo("-1");
        sm.setName("-1");
        return sm;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return false;
        }
        if (!(obj instanceof ServiceModel)){
            return false;
        }
        // Reaching here with the same object returns true even when no is null, which the next
        // test would reject.
        if (obj == this){
            return true;
        }
        ServiceModel ser = (ServiceModel) obj;
        // Two distinct items whose numbers are both null are never equal; otherwise matching
        // numbers suffice, e.g. two items numbered "A1" with different prices are equal.
        if (this.no != null && this.no.equals(ser.no)){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal numbers give equal hashes, and an item with a null number falls
        // back to identity hashing, since equals then only accepts the same object.
        return no != null ? no.hashCode() : super.hashCode();
    }
}
