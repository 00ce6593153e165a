/*
 * Stores and reads two integer widget settings, calendar visibility and clock type, in the private
 * preferences file USER_PREF. Each getter returns 0 when the key has never been written.
 */
package upper.duper.widget.circlebatt;

import android.content.Context;
import android.content.SharedPreferences;

public class Utility {	
	
	
	public static void setShowCalendar(int value, Context context){
		
		SharedPreferences mPref1 = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPref1.edit();
        ed.putInt("widget_show_calendar", value);
        // commit writes synchronously, so the value is stored before the caller goes on to redraw
        // the widgets.
        ed.commit();
       
	}
	
	public static int getShowCalendar(Context context){
		
		SharedPreferences mPref1 = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
		// The 0 default means the calendar box starts unchecked until a value is saved.
		return mPref1.getInt("widget_show_calendar", 0);
	}
	
	
	
	public static void setClockType(int value, Context context){
		
		SharedPreferences mPref1 = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPref1.edit();
        ed.putInt("widget_clock_type", value);
        ed.commit();
       
	}
	
	public static int getClockType(Context context){
		
		SharedPreferences mPref1 = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
		// The 0 default maps to the analog clock in buildUI.
		return mPref1.getInt("widget_clock_type", 0);
	}
	
}
