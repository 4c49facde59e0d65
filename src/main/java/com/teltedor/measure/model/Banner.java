package com.teltedor.measure.model;

/**
 * One picture of the home page banner; link opens in a web page titled title.
 */
public class Banner {
    public String link;
    public String pic_url;
    public String title;
}
