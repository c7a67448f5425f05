// Stand-in for the CountryPicker library class: the app only names it as a field type.
package com.countrypicker;

public class CountryPicker {
}
