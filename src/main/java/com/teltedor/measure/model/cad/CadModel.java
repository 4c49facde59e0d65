/*
 * Holds six company and producer contact strings for one record and converts it to and from JSON
 * with Gson. toJson writes the public fields under their own names, and getCadModelFromJson reads
 * that form back. Parsing falls back to an empty instance when the input is empty or fails to
 * parse. newDefaultInstance gives a filled sample record, and isContentNull reports whether any of
 * the six fields is blank.
 */
package com.teltedor.measure.model.cad;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

public class CadModel implements Serializable {

    public String companyName;
    public String companyAddress;
    public String companyPhone;
    public String companyWebSite;
    public String producerName;
    public String producerPhone;

    public CadModel() {
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public String getCompanyWebSite() {
        return companyWebSite;
    }

    public void setCompanyWebSite(String companyWebSite) {
        this.companyWebSite = companyWebSite;
    }

    public String getProducerName() {
        return producerName;
    }

    public void setProducerName(String producerName) {
        this.producerName = producerName;
    }

    public String getProducerPhone() {
        return producerPhone;
    }

    public void setProducerPhone(String producerPhone) {
        this.producerPhone = producerPhone;
    }

    @Override
    public String toString() {
        return "CadModel{" +
                "companyName='" + companyName + '\'' +
                ", companyAddress='" + companyAddress + '\'' +
                ", companyPhone='" + companyPhone + '\'' +
                ", companyWebSite='" + companyWebSite + '\'' +
                ", producerName='" + producerName + '\'' +
                ", producerPhone='" + producerPhone + '\'' +
                '}';
    }

    /**
     * A new Gson is built per call, and it writes each field under its Java name (companyName,
     * producerPhone and so on), which is the key set getCadModelFromJson reads back.
     */
    public String toJson() {
        Gson gson=new Gson();
        return gson.toJson(this);
    }


    /**
     * Null or empty input, or any exception from Gson, falls through to a new CadModel with all
     * six fields null. Because the catch is empty, malformed JSON can't be told apart from empty
     * input by the caller.
     */
    public static CadModel getCadModelFromJson(String json) {
       try {
           if (!TextUtils.isEmpty(json)){
               Gson gson = new Gson();
               return gson.fromJson(json, CadModel.class);
           }
       }catch (Exception e){}

        return new CadModel();
    }

    /**
     * 默认值
     * */
    public static CadModel newDefaultInstance(){
        CadModel c=new CadModel();
        c.setCompanyName("示例科技有限公司");
        c.setCompanyAddress("示例路1号");
        c.setCompanyPhone("02100000000");
        c.setCompanyWebSite("www.company.example");
        c.setProducerName("设计师");
        c.setProducerPhone("13800000000");
        return c;
    }

    /**
     * True if at least one field is null or empty, since TextUtils.isEmpty covers both cases; a
     * value of only spaces counts as filled. For example, new CadModel() gives true and
     * newDefaultInstance() gives false.
     */
    public boolean isContentNull(){
        return TextUtils.isEmpty(companyName)||
                TextUtils.isEmpty(companyAddress)||
                TextUtils.isEmpty(companyPhone)||
                TextUtils.isEmpty(companyWebSite)||
                TextUtils.isEmpty(producerName)||
                TextUtils.isEmpty(producerPhone);
    }
}
