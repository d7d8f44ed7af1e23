package com.lanmerix.soft.route_new.utils.view;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lanmerix.soft.common.utils.loadingDialog.DialogFrame;

/**
 * A dialog choosing one of the given items from a drop-down, built with chained calls:
 * new SpinnerDialog(ctx, items).builder().setTitle(..).setCancelable(..).setNegativeButton(..)
 * .setPositiveButton(..).show().
 * The first item is selected at first; getMsg returns the selected item. Each button runs its
 * listener and then closes the dialog; a button that is not set stays hidden (see DialogFrame).
 */
public class SpinnerDialog {
    private final Context context;
    private final String[] items;
    private final DialogFrame frame;
    private Spinner spinner;

    public SpinnerDialog(Context context, String[] items) {
        this.context = context;
        this.items = items;
        this.frame = new DialogFrame(context);
    }

    public SpinnerDialog builder() {
        spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        frame.build(spinner);
        return this;
    }

    public SpinnerDialog setTitle(String title) {
        frame.setTitle(title);
        return this;
    }

    public SpinnerDialog setCancelable(boolean cancelable) {
        frame.getDialog().setCancelable(cancelable);
        return this;
    }

    /**
     * The selected item, or null when there are no items.
     */
    public String getMsg() {
        Object selected = spinner.getSelectedItem();
        return selected == null ? null : selected.toString();
    }

    public SpinnerDialog setPositiveButton(String text, View.OnClickListener listener) {
        frame.setPositiveButton(text, listener);
        return this;
    }

    public SpinnerDialog setNegativeButton(String text, View.OnClickListener listener) {
        frame.setNegativeButton(text, listener);
        return this;
    }

    public void show() {
        frame.show();
    }
}
