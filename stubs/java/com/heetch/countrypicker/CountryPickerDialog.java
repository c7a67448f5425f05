// Replacement for the heetch country picker's dialog: lists the countries that java.util.Locale
// knows, by name, and calls back with the one chosen and its "<iso>_flag" mipmap.
package com.heetch.countrypicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPickerDialog extends Dialog {

    public CountryPickerDialog(Context context, final CountryPickerCallbacks callbacks) {
        super(context);
        final List<Locale> countries = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) {
            countries.add(new Locale("", iso));
        }
        Collections.sort(countries, new Comparator<Locale>() {
            public int compare(Locale a, Locale b) {
                return a.getDisplayCountry().compareToIgnoreCase(b.getDisplayCountry());
            }
        });
        List<String> names = new ArrayList<>();
        for (Locale country : countries) {
            names.add(country.getDisplayCountry());
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String iso = countries.get(position).getCountry();
                dismiss();
                callbacks.onCountrySelected(new Country(iso),
                        Utils.getMipmapResId(getContext(), iso.toLowerCase(Locale.US) + "_flag"));
            }
        });
        setContentView(list);
    }
}
