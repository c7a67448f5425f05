package com.talneno.dao;

import java.io.Serializable;

/**
 * The address fields shown on an order. Field names are the JSON keys.
 */
public class Address implements Serializable {
    protected String name;
    protected String phone;
    protected String email;
    protected String address;
    protected String city;
    protected String country;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
