/*
 * Binds a list of EffectItem to rows of the given layout, showing each name and choosing a themed
 * background from the item's selected flag. Rows are recycled: a new row gets a ViewHolder stored
 * as its tag, and a reused row reads that holder back, so view lookups happen once per row.
 */
package com.braverex.soundeffect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

public class EffectItemAdapter extends ArrayAdapter<EffectItem> {

    private Context context;
    private int layoutId;
    /**
     * Holds only the holder of the row most recently bound.
     */
    private ViewHolder viewHolder;
    private ArrayList<EffectItem> effectItems;

    public EffectItemAdapter(Context context, int resource,
            ArrayList<EffectItem> objects) {
        super(context, resource, objects);
        this.context = context;
        this.layoutId = resource;
        this.effectItems = objects;
    }

    /**
     * Both branches set the background because a recycled row may still show the look of the item
     * it showed before. THEME_MANAGER.getUI turns each key into the resource id that is applied.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final EffectItem effect = effectItems.get(position);
        viewHolder.effectNameTextView.setText(effect.getEffectName());

        if (effect.isSelected()) {
            viewHolder.backgroundEffectItem
                    .setBackgroundResource(InitActivity.THEME_MANAGER
                            .getUI("effect_item_hover_background"));
        } else {
            viewHolder.backgroundEffectItem
                    .setBackgroundResource(InitActivity.THEME_MANAGER
                            .getUI("effect_item_background"));
        }
        return convertView;
    }

    class ViewHolder {
        private TextView effectNameTextView;
        private ImageView backgroundEffectItem;

        public ViewHolder(View convertView) {
            effectNameTextView = (TextView) convertView
                    .findViewById(R.id.effectNameTextView);
            backgroundEffectItem = (ImageView) convertView
                    .findViewById(R.id.backgroundEffectItem);
            convertView.setTag(this);
        }
    }
}
