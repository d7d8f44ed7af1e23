package com.lanmerix.soft.route_new.Login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.lanmerix.soft.route_new.R;

import java.util.Arrays;

/**
 * Country dial-code picker: a dialog listing the dial codes the app offers. The code tapped is
 * passed to the listener's itemCode and the dialog closes; the code set by setCountryId is shown
 * checked.
 */
public class MCountryPager {

    /**
     * The dial codes offered, e.g. "+86".
     */
    static final String[] CODES = {"+86", "+852", "+853", "+886", "+1", "+44", "+49", "+33", "+81", "+82", "+61"};

    public interface CountryCodeListener {
        void itemCode(String code);
    }

    private final CountryCodeListener listener;
    private String countryId;

    public MCountryPager(CountryCodeListener listener) {
        this.listener = listener;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    /**
     * Opens the picker over the given screen. The intent carries nothing the picker reads
     * (callers pass null).
     */
    public void show(Context context, Intent intent) {
        int checked = Arrays.asList(CODES).indexOf(countryId);
        new AlertDialog.Builder(context)
                .setTitle(R.string.country_code)
                .setSingleChoiceItems(CODES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        countryId = CODES[which];
                        dialog.dismiss();
                        if (listener != null) {
                            listener.itemCode(countryId);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
