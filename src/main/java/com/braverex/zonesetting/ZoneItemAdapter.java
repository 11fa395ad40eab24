/*
 * Binds a list of ZoneItem entries to row views, showing each zone's name, its IP and an icon
 * chosen by whether the item is selected. A row layout is inflated only when no recycled view is
 * passed in. Its child views are cached in a ViewHolder kept as the view's tag.
 */
package com.braverex.zonesetting;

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

public class ZoneItemAdapter extends ArrayAdapter<ZoneItem> {
    private Context context;
    private int layoutId;
    private ArrayList<ZoneItem> zoneItems;
    /**
     * Holds only the holder of the row bound last, since every getView call overwrites it.
     */
    private ViewHolder viewHolder;
    
    class ViewHolder {
        private ImageView checkZone;
        private TextView zoneName;
        private TextView zoneIP;
        
        public ViewHolder(View view) {
            this.checkZone = (ImageView) view.findViewById(R.id.checkZone);
            this.zoneName = (TextView) view.findViewById(R.id.zoneName);
            this.zoneIP = (TextView) view.findViewById(R.id.zoneIP);
            
            // getView reads this tag back when a row is reused, so no child-view lookups are
            // needed on reuse.
            view.setTag(this);
        }
    }
    

    
    public ZoneItemAdapter(Context context, int layoutId, ArrayList<ZoneItem> zoneItems) {
        super(context, layoutId, zoneItems);

        this.context = context;
        this.layoutId = layoutId;
        this.zoneItems = zoneItems;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            convertView = inflater.inflate(this.layoutId, parent, false); 
            
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Reads the list given to the constructor, which is also the superclass's list, so
        // position must be below its size.
        ZoneItem zoneItem = zoneItems.get(position);
        viewHolder.zoneName.setText(zoneItem.getDeviceItem().getZoneName());
        viewHolder.zoneIP.setText(zoneItem.getDeviceItem().getZoneIP());
        
        // Both branches set the background, so a reused row never keeps the previous item's icon.
        if (zoneItem.isSelected()) {
            viewHolder.checkZone.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_select_on_repeat"));
        } else {
            viewHolder.checkZone.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_check_off_setting_blue"));
        }

        return convertView;
    }
}
