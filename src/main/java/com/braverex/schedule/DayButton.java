/*
 * Turns a TextView into a toggle for one day, keeping a selected flag and a value string beside
 * the label it shows. Each tap flips the flag and swaps the background between the selected and
 * unselected drawables, and setIsSelected does the same from code.
 */
package com.braverex.schedule;

import android.view.View;
import android.widget.TextView;

import com.braverex.mzaremote.main.R;

public class DayButton {
    private boolean isSelected;
    private TextView textView;
    private String value;

    /**
     * Sets only the label and the click listener, not the background, so the look matches
     * isSelected only after a tap or a call to setIsSelected.
     */
    public DayButton(final TextView textView, boolean isSelected, String value,
            String valueDisplay) {
        this.isSelected = isSelected;
        this.value = value;
        this.textView = textView;
        this.textView.setText(valueDisplay);
        this.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DayButton.this.isSelected = !DayButton.this.isSelected;
                if (DayButton.this.isSelected) {
                    DayButton.this.textView.setBackgroundResource(R.drawable.bg_button_day_true);
                } else {
                    DayButton.this.textView.setBackgroundResource(R.drawable.bg_button_day_false);
                }
            }
        });
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (isSelected) {
            textView.setBackgroundResource(R.drawable.bg_button_day_true);
        } else {
            textView.setBackgroundResource(R.drawable.bg_button_day_false);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
