// Replacement for the heetch country picker's Country: a country by its ISO 3166 code.
package com.heetch.countrypicker;

public class Country {

    private final String isoCode;

    public Country(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getIsoCode() {
        return isoCode;
    }
}
