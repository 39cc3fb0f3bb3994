/*
 * Holds one place as Gson reads it, with its name, its address and a location string, and turns
 * that string into coordinates. getLat and getLng split location on commas and take the second and
 * first parts. An empty location, or one that does not split into exactly two parts, gives -1,
 * which the activity treats as unknown.
 */
package com.syvoto.hongtu.installPlace;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.app.sdk.util.NumberUtils;

import java.io.Serializable;

//内装机构实体类
public class InstallPlaceEntity implements Serializable {
    @SerializedName("address")
    private String address;
    @SerializedName("location")
    private String location;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    @SerializedName("org_name")
    private String org_name;


    /**
     * For "120.31,31.92" this returns 31.92 and getLng returns 120.31; "120.31" splits into one
     * part, so both return -1.
     */
    public double getLat(){
        //字符串分割转换，格式为"经度,纬度"
        if(TextUtils.isEmpty(getLocation())){
            return -1;
        }

        String[] loc = getLocation().split(",");
        if(loc!=null&&loc.length==2){
            double lng = NumberUtils.parseDouble(loc[0],-1);
            double lat = NumberUtils.parseDouble(loc[1],-1);
            return lat;
        }
        return -1;
    }
    public double getLng(){
        //字符串分割转换，格式为"经度,纬度"
        if(TextUtils.isEmpty(getLocation())){
            return -1;
        }

        String[] loc = getLocation().split(",");
        if(loc!=null&&loc.length==2){
            double lng = NumberUtils.parseDouble(loc[0],-1);
            double lat = NumberUtils.parseDouble(loc[1],-1);
            return lng;
        }
        return -1;
    }
}
