// Replacement for the heetch country picker's callback: told the chosen country and its flag.
package com.heetch.countrypicker;

public interface CountryPickerCallbacks {

    void onCountrySelected(Country country, int flagResId);
}
