/*
 * Shows a ColorPickerView in the preference dialog, starting at the stored PREF_FONT_COLOR (or a
 * default when unset). When the dialog closes, it writes the last picked color back under that
 * key.
 */
package ru.evrerex.abadzhev.wtlwp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class ColorPreference extends DialogPreference {

    private final Context context;
    private SharedPreferences sPrefs;
    private int color = 0;

    public ColorPreference(Context c, AttributeSet a) {
        super(c, a);
        context = c;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        sPrefs = getSharedPreferences();
        // Read each time the dialog is built, so the picker opens at the currently saved color.
        color = sPrefs.getInt("PREF_FONT_COLOR", 0xffcc8899);
        ColorPickerView cpv = new ColorPickerView(context, color, new ColorPickerView.OnColorChangedListener() {
            @Override public void colorChanged(int c) {
                // Only keeps the choice in the field; nothing is stored until onDialogClosed.
                color = c;
            }
        });
        LinearLayout ll = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.color_picker, null, false);
        ll.addView(cpv);
        builder.setView(ll);
    }

    @Override protected void onDialogClosed(boolean positiveResult) {
        // Uses the sPrefs set in onPrepareDialogBuilder, which runs when the dialog is built.
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putInt("PREF_FONT_COLOR", color);
        editor.apply();
        super.onDialogClosed(positiveResult);
    }
}
