package com.talneno.dao;

import java.util.LinkedHashMap;

/**
 * An address-book entry (one row of the address table), also the shipping and billing address
 * of an order. Field names are the JSON keys.
 */
public class AddressItem extends Address {
    private String id;
    private String dist_code;
    private String zip_code;
    private String dist;
    private String state;
    private String country_code;
    private String province;
    public String shipping_way;

    public AddressItem(String id, String dist_code, String zip_code, String dist, String name,
                       String city, String state, String country_code, String province,
                       String address, String email, String phone, String country,
                       String shipping_way) {
        this.id = id;
        this.dist_code = dist_code;
        this.zip_code = zip_code;
        this.dist = dist;
        this.name = name;
        this.city = city;
        this.state = state;
        this.country_code = country_code;
        this.province = province;
        this.address = address;
        this.email = email;
        this.phone = phone;
        this.country = country;
        this.shipping_way = shipping_way;
    }

    public String getProvince() {
        return province;
    }

    public String getZip_code() {
        return zip_code;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getDist_code() {
        return dist_code;
    }

    public String getShippingWay() {
        return shipping_way;
    }

    /**
     * The address as the API takes it in billing_info and shipping_info: every address key but
     * the local id. Gson leaves out the null values.
     */
    public LinkedHashMap<String, String> getFormatedAddress() {
        LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
        info.put("shipping_way", shipping_way);
        info.put("name", name);
        info.put("phone", phone);
        info.put("email", email);
        info.put("address", address);
        info.put("city", city);
        info.put("province", province);
        info.put("state", state);
        info.put("dist", dist);
        info.put("dist_code", dist_code);
        info.put("zip_code", zip_code);
        info.put("country", country);
        info.put("country_code", country_code);
        return info;
    }
}
