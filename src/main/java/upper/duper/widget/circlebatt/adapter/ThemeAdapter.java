/*
 * Renders the theme string array as list rows, each with a text label and a selection mark. The
 * mark is visible only on the first row.
 */
package upper.duper.widget.circlebatt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import upper.duper.widget.circlebatt.R;


public class ThemeAdapter extends ArrayAdapter<String>{
	Context context;
    int layoutResourceId;   
    /**
     * Kept alongside the superclass's copy so that getView can index the strings directly by
     * position.
     */
    String[] dataArray;
    
	    public ThemeAdapter(Context context, int layoutResourceId,
	            String[] dataArray) {
	        super(context, layoutResourceId, dataArray);
	        this.context = context;
	        this.layoutResourceId = layoutResourceId;
	        this.dataArray = dataArray;
	    }
	 
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
	        // Inflates a new row on every call instead of reusing convertView, and casts the
	        // context to Activity, so a context that is not an activity throws ClassCastException.
	        View rowView = ((Activity)context).getLayoutInflater().inflate(layoutResourceId, parent, false);
	        TextView tvListItem = rowView.findViewById(R.id.textGeneral);
	        ImageView iv_selected = rowView.findViewById(R.id.ivSelected);
	        tvListItem.setText(dataArray[position]);
	        
	        if (position == 0){ //Only the first item shows the selected mark
	        	iv_selected.setVisibility(View.VISIBLE);
	        } else {
	        	iv_selected.setVisibility(View.GONE);	        	
	        }
	        
	         
	        return rowView;
	   }
}
