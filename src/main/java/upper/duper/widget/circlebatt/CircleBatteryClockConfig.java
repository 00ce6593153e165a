/*
 * Runs the widget's settings screen: a ViewPager with a welcome page and a widget settings page.
 * When the settings page's view is created, initUI stores its radio buttons and checkbox in static
 * fields, and buildUI sets them from the values Utility reads from preferences. The click handlers
 * read those same fields, write the choice back through Utility, and then redraw every placed
 * CircleBatteryClock widget. The settings page must therefore be created before onClickClockType
 * or onClickShowCalendar runs. Other handlers open list dialogs, or start a view or email intent
 * and then finish the activity.
 */
package upper.duper.widget.circlebatt;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import upper.duper.widget.circlebatt.adapter.BackgroundAdapter;
import upper.duper.widget.circlebatt.adapter.ThemeAdapter;

/**
 * Extends FragmentActivity so that getSupportFragmentManager can supply the FragmentPagerAdapter
 * with its fragment manager.
 */
public class CircleBatteryClockConfig extends FragmentActivity{

	/**
	 * These are static so that the static initUI and buildUI, called from the nested static
	 * fragment, can fill them, and the activity's click handlers can read them. They hold the
	 * views of the most recently created widget page, until its activity is destroyed.
	 */
	private static RadioButton radioAnalog;
	private static RadioButton radioDigital;
	
	private static CheckBox cb_show_calendar;
	
	/**
	 * The adapter decides which fragment fills each pager position.
	 */
	MainViewPagerAdapter adapter;
	ViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Must run before setContentView, because the platform refuses window feature requests
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.circle_batt_clock_config);
		
		adapter = new MainViewPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        
		// Converts 5 dp to pixels for the current density; for example, at density 2.0 this gives
		// 10.0, and the cast truncates any fraction.
		float pageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		pager.setPageMargin((int)pageMargin);
		
	}
	
	/**
	 * Clears the static fields when they hold this activity's views, so the finished activity and
	 * its view tree can be freed. Views bound by another open settings screen stay.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cb_show_calendar != null && cb_show_calendar.getContext() == this){
			radioAnalog = null;
			radioDigital = null;
			cb_show_calendar = null;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    /**
     * First pager page; it only inflates tab_welcome and binds none of the static fields.
     */
    public static class ConfigWelcomeFragment extends Fragment {
        private static final String ARG_POSITION = "position";



        /**
         * Passes the position through the arguments bundle rather than a constructor, because the
         * framework recreates fragments with the no-argument constructor and restores only their
         * arguments.
         */
        public static ConfigWelcomeFragment newInstance(int position) {
            ConfigWelcomeFragment f = new ConfigWelcomeFragment();
            Bundle b = new Bundle();
            b.putInt(ARG_POSITION, position);
            f.setArguments(b);
            return f;
        }

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
            int position = getArguments().getInt(ARG_POSITION);
		}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            
            // attachToRoot is false because the pager adds the returned view to its container
            // itself.
            View rootView = inflater.inflate(
                    R.layout.tab_welcome, container, false);
			
			return rootView;
        }
    }
    
    
	/**
	 * Binds all three static fields from one root, so the onDestroy check on cb_show_calendar
	 * covers the other two as well.
	 */
	private static void initUI(View rootView) {

		radioAnalog = rootView.findViewById(R.id.radioAnalog);
		radioDigital = rootView.findViewById(R.id.radioDigital);

		cb_show_calendar = rootView.findViewById(R.id.cb_show_calendar);
		
		buildUI(rootView.getContext());
		
	}


	/**
	 * Clock type 1 selects digital, while 0 or any other value, such as 5, selects analog. Show
	 * calendar 0 unchecks and 1 checks the box; any other value leaves it as the layout set it.
	 */
	private static void buildUI(Context context) {
		
		int showCalendar = Utility.getShowCalendar(context);
		
		if (showCalendar == 0){
			cb_show_calendar.setChecked(false);
		} else if (showCalendar == 1){
			cb_show_calendar.setChecked(true);
		}
		
		int clockType = Utility.getClockType(context);
		if (clockType == 0){
			radioAnalog.setChecked(true);
		} else if (clockType == 1){
			radioDigital.setChecked(true);
		} else {
			radioAnalog.setChecked(true);
		}
		
	}


	
// ================== Fragment for Config Widget
    public static class ConfigWidgetFragment extends Fragment {
        private static final String ARG_POSITION = "position";


        public static ConfigWidgetFragment newInstance(int position) {
        	ConfigWidgetFragment f = new ConfigWidgetFragment();
            Bundle b = new Bundle();
            b.putInt(ARG_POSITION, position);
            f.setArguments(b);
            return f;
        }

		
        @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
            int position = getArguments().getInt(ARG_POSITION);
		}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            
            View rootView = inflater.inflate(
                    R.layout.circle_batt_clock_widget, container, false);
			
            
            // Runs each time this page's view is created, so the static fields always point at the
            // most recently created view.
            initUI(rootView);
			
			return rootView;
        }
    }
    
 // ================== End of Fragments
  
    
    public class MainViewPagerAdapter extends FragmentPagerAdapter {

    	/**
    	 * getCount and getPageTitle both read this array, so its length fixes the number of pages;
    	 * getItem handles only positions 0 and 1.
    	 */
    	private String tabtitles[] = new String[] {"WELCOME", "WIDGET"};
    	@Override
        public String getPageTitle(int position) {
            return tabtitles[position];
        }
		
		public MainViewPagerAdapter(FragmentManager fm) {
			super(fm);
		
		}

        @Override
        public int getCount() {
            return tabtitles.length;
        }

        @Override
        public Fragment getItem(int position) {
        	if (position == 0){
        		return ConfigWelcomeFragment.newInstance(position);
        	} else if (position == 1){
        		return ConfigWidgetFragment.newInstance(position);
        	} 
        	return null;
        	
        }
    }
    
    /**
     * Shows a dialog listing the theme string array, with ThemeAdapter marking the first row as
     * selected.
     */
    public void onClickTheme(View view){
        Context thisContext = view.getContext();
    	
		String [] dataArray = getResources().getStringArray(R.array.theme);
		// ThemeAdapter casts this context to Activity, so it must come from a view inside this
		// activity.
		ListAdapter adapter = new ThemeAdapter(thisContext, R.layout.general_detail, dataArray);
		
		LayoutInflater inflater=(LayoutInflater) thisContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog takes the view through setView.
        View layout = inflater.inflate(R.layout.general_list, null);
		
		ListView lvGeneral=layout.findViewById(R.id.lvGeneral);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CircleBatteryClockConfig.this);
		
		alertDialogBuilder.setView(layout);
        alertDialogBuilder.create().show();

        lvGeneral.setAdapter(adapter);
        lvGeneral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            }
        });
            
        
    }
    
    /**
     * Same dialog as onClickTheme, but listing the background array through BackgroundAdapter.
     */
    public void onClickBackground(View view){
    	Context thisContext = view.getContext();
    	
		String [] dataArray = getResources().getStringArray(R.array.background);
		ListAdapter adapter = new BackgroundAdapter(thisContext, R.layout.general_detail, dataArray);
		
		LayoutInflater inflater=(LayoutInflater) thisContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.general_list, null);
		
		ListView lvGeneral=layout.findViewById(R.id.lvGeneral);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CircleBatteryClockConfig.this);
		
		alertDialogBuilder.setView(layout);
        alertDialogBuilder.create().show();

        lvGeneral.setAdapter(adapter);
        lvGeneral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            }
        });
    
    }
	
    public void onClickClockType(View view){

    	// Stores 0 for analog and 1 for digital, the codes buildUI reads back; if neither button
    	// is checked, nothing is stored.
    	if (radioAnalog.isChecked()){
    		Utility.setClockType(0, view.getContext());
    	} else if (radioDigital.isChecked()){
    		Utility.setClockType(1, view.getContext());
    	}
    	
		AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(view.getContext().getApplicationContext());
        ComponentName mComponentName = new ComponentName(view.getContext(), CircleBatteryClock.class);
        // Collects the ids of every placed instance of this widget provider; an empty array skips
        // the redraw below.
        int [] appwidget_ids = mAppWidgetManager.getAppWidgetIds(mComponentName);
        
        if (appwidget_ids.length > 0){
            // Calls onUpdate directly on a fresh provider instance, so the widgets redraw at once
            // without waiting for an update broadcast.
            new CircleBatteryClock().onUpdate(view.getContext(), mAppWidgetManager, appwidget_ids);
        }
	    
	}
    
    
    
    public void onClickShowCalendar(View view){

    	// Stores 1 for checked and 0 for unchecked, matching the two values buildUI distinguishes.
    	if (cb_show_calendar.isChecked()){
    		Utility.setShowCalendar(1, view.getContext());
    	} else {
    		Utility.setShowCalendar(0, view.getContext());
    	}
    	
		AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(view.getContext().getApplicationContext());
        ComponentName mComponentName = new ComponentName(view.getContext(), CircleBatteryClock.class);
        int [] appwidget_ids = mAppWidgetManager.getAppWidgetIds(mComponentName);
        
        if (appwidget_ids.length > 0){
            new CircleBatteryClock().onUpdate(view.getContext(), mAppWidgetManager, appwidget_ids);
        }
	    
	}
    

    public void onClickRating(View view){
		// Opens the store page built from this app's own package name, then closes the settings
		// screen.
		Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
	    startActivity(intent1);
	    CircleBatteryClockConfig.this.finish();	
	}
    
    

    public void onClickMoreApps(View view){
		// Opens the developer's app listing, then closes the settings screen.
		Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
	    startActivity(intent1);
	    CircleBatteryClockConfig.this.finish();	
	}
    

    public void onClickEmailUs(View view){
    	String EmailId = "support@example.com";
    	// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email; the
    	// subject is the app name.
    	Intent intent1 = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
    		"mailto",EmailId, null));
    		intent1.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
    		startActivity(Intent.createChooser(intent1, "Email Us"));
    	CircleBatteryClockConfig.this.finish();	
	}
    
    public void onBuyFullVersion(View view){
		// Opens the store page for the fixed full-version package, then closes the settings
		// screen.
		Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=upper.duper.widget.circlebatt.full"));
	    startActivity(intent1);
	    CircleBatteryClockConfig.this.finish();	
	}
}
