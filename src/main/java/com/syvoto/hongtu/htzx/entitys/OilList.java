/*
 * Holds one oil product offered at a store, filled by Gson from JSON whose keys are given in each
 * @SerializedName and exposed through getters and setters. Implementing Serializable lets an
 * instance go through Java serialization as a whole. Every getter returns its field as stored
 * except getDistance, which formats manual_distance as a one-decimal string.
 */
package com.syvoto.hongtu.htzx.entitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 油品列表项
 */
public class OilList implements Serializable {

    @SerializedName("party_id")
    private int party_id;//门店ID
    @SerializedName("name")
    private String name;//油品名称
    @SerializedName("oil_price")
    private String oil_price;//商户折扣油品零售标价，已展示油品品类价格

    @SerializedName("merchant_name")
    private String merchant_name;//门店名称
    @SerializedName("business_address")
    private String business_address;//门店地址
    @SerializedName("district")
    private String district;//区域
    @SerializedName("location")
    private String location;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOil_price() {
        return oil_price;
    }

    public void setOil_price(String oil_price) {
        this.oil_price = oil_price;
    }

    /**
     * 1自营门店 2 非自营门店
     */
    @SerializedName("merchant_type")
    private String merchant_type;

    /**
     * price is a double, while oil_price keeps the text the JSON sends, so only price can be used
     * in arithmetic without parsing first.
     */
    @SerializedName("price")
    private double price;//返回价格

    //失效时间
    @SerializedName("invalid_date")
    private long invalid_date;

    @SerializedName("logo_image")
    private String logo_image;


    /**
     * payable, retail_price, discount and limit_discount are ints; Gson rejects a JSON number with
     * a fractional part for an int field, so the whole object fails to parse if the server sends
     * one.
     */
    @SerializedName("payable")
    private int payable;

    @SerializedName("retail_price")
    private int retail_price;

    @SerializedName("discount")
    private int discount;

    @SerializedName("limit_discount")
    private int limit_discount;

    @SerializedName("distance")
    private double distance;

    /**
     * getManual_distance returns this value unrounded, and getDistance returns the same value
     * rounded for display.
     */
    @SerializedName("manual_distance")
    private double manual_distance;

    /**
     * The BigDecimal is built from String.valueOf rather than from the double itself, so rounding
     * starts from the digits as printed. For 2.35, new BigDecimal(2.35) would sit slightly below
     * 2.35 and round to 2.3, while the string form rounds half up to 2.4. A value of 0 gives
     * "0.0".
     */
    public String getDistance() {
        // 保留一位小数，四舍五入
        BigDecimal bg = new BigDecimal(String.valueOf(manual_distance));
        return bg.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getParty_id() {
        return party_id;
    }

    public void setParty_id(int party_id) {
        this.party_id = party_id;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getBusiness_address() {
        return business_address;
    }

    public void setBusiness_address(String business_address) {
        this.business_address = business_address;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMerchant_type() {
        return merchant_type;
    }

    public void setMerchant_type(String merchant_type) {
        this.merchant_type = merchant_type;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getInvalid_date() {
        return invalid_date;
    }

    public void setInvalid_date(long invalid_date) {
        this.invalid_date = invalid_date;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public void setLogo_image(String logo_image) {
        this.logo_image = logo_image;
    }

    public int getPayable() {
        return payable;
    }

    public void setPayable(int payable) {
        this.payable = payable;
    }

    public int getRetail_price() {
        return retail_price;
    }

    public void setRetail_price(int retail_price) {
        this.retail_price = retail_price;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getLimit_discount() {
        return limit_discount;
    }

    public void setLimit_discount(int limit_discount) {
        this.limit_discount = limit_discount;
    }

    public double getManual_distance() {
        return manual_distance;
    }

    public void setManual_distance(double manual_distance) {
        this.manual_distance = manual_distance;
    }
}
