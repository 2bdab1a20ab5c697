package garlera.applications.allmakers;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import garlera.applications.presentations.R;

/**
 * Base for tabbed dialog content. It builds the TabHost, records the current tab, and sizes the
 * content view; subclasses supply the callbacks.
 */
public abstract class TabSetupBase {
	
	public static int memoryBudget;
	/**
	 * Display fractions used as the content view's minimum size in applyOrientationSize. For
	 * example, 0.9 of a 1000-pixel display gives 900.
	 */
	public static float widthRatio = 0.9f;
	public static float heightRatio = 0.95f;

	public int currentTab = 0;
	public abstract int layoutFor(int dialogId);
	
	/**
	 * tabIds and titles must be the same length. Each title serves as both the tab tag and the
	 * indicator text.
	 */
	public final TabHost setupTabs(final View view, int tabIds[], String[] titles, final int startTab) {
		assert tabIds.length == titles.length;
		
		final TabHost tabHost = (TabHost) view.findViewById(R.id.tabhost);
		tabHost.setup();
		for (int i = 0; i < tabIds.length; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(titles[i]);
			tabSpec.setContent(tabIds[i]);
			tabSpec.setIndicator(titles[i]);
			
			ViewGroup tab = (ViewGroup) view.findViewById(tabIds[i]);
			
			// Append an empty item of zero height to the tab content
			if (tab.getChildCount() > 0) {
				// The tab's first child must itself be a ViewGroup, or this cast throws.
				ViewGroup tabContent = (ViewGroup) (tab.getChildAt(0));
				final TextView dummyItem = new TextView(tabContent.getContext());
				dummyItem.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 0));
				tabContent.addView(dummyItem);
			}
			
			tabHost.addTab(tabSpec);
		}
		
		// The listener is attached after this call, so currentTab is set from the host here.
		tabHost.setCurrentTab(startTab);
		currentTab = tabHost.getCurrentTab();
		tabHost.setOnTabChangedListener(new TabChangeListener(this, tabHost));
		
		final TabWidget tabWidget = tabHost.getTabWidget();
		// Below SDK 11 each indicator is a RelativeLayout with the title as its second child.
		// Above 13 it is a LinearLayout. Indicators on 11 to 13 are left as they are.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			for(int i=0; i<tabWidget.getChildCount(); i++) {
	
				RelativeLayout relativeLayout = (RelativeLayout)tabWidget.getChildAt(i);
				assert relativeLayout.getChildCount() == 2;
				
				// The text title of the tab
				if(relativeLayout.getChildCount() > 1) {
					TextView textView = (TextView)relativeLayout.getChildAt(1);
					RelativeLayout.LayoutParams layoutParams =
						new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					// Centre the title inside its indicator.
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					textView.setLayoutParams(layoutParams);
				}
			}
			
		} else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			for(int i=0; i<tabWidget.getChildCount(); i++) {
				LinearLayout linearLayout = (LinearLayout)tabWidget.getChildAt(i);
				
				// Get rid of padding
				linearLayout.setPadding(0, 0, 0, 0);
				
				if(!AppUtils.isLargeScreen()) {				
					assert linearLayout.getChildCount() == 2;
					// The text title of the tab
					if(linearLayout.getChildCount() > 1) {
						TextView textView = (TextView)linearLayout.getChildAt(1);
						
						// Smaller text for small screens
						textView.setTextSize(10.0f);
					}
				}
			}
		}
		
		return tabHost;
	}
	
	public abstract void refresh();
	public abstract void onPopupResult(int id, AlertDialog dlgAlert, View content, byte[] data);
	public abstract void onViewAction(int eventType, View view, int identity);
	public abstract void onItemUpdate(int updateKind, View view, boolean rememberSelection, String itemLabel);
	public abstract void onDataReceived(int action, byte[] data);
	public abstract int appSpecific(int request);
	public abstract int getStripIcon(int index);
	public abstract int getAppIcon();
	
	/**
	 * How CommandHandler shows app dialog id (> 999): REDIRECTED for the list dialogs, whose
	 * layout is R.layout.main (they only fill DialogHelper's list fields for dialog 3), NATIVE for
	 * the others (DialogHelper inflates the layout layoutFor returns; 0 there means unknown).
	 */
	public DialogTypes dialogTypeOf(int id) {
		return layoutFor(id) == R.layout.main ? DialogTypes.REDIRECTED : DialogTypes.NATIVE;
	}
	
	/**
	 * The frame view changed size: resize the open dialog's content view.
	 */
	public void onFrameSizeChanged() {
		applyOrientationSize();
	}
	
	/**
	 * Applies the minimum size of the content view according to orientation and returns current orientation.
	 * @return "android.content.res.Configuration.ORIENTATION_LANDSCAPE" or "android.content.res.Configuration.ORIENTATION_PORTRAIT"
	 */
	public final int applyOrientationSize() {
		int orientation = MainGarleRaClass.thisClass.getResources().getConfiguration().orientation;
		// Without a content view, only the orientation is returned.
		if(contentView != null) {
			final Display display = MainGarleRaClass.thisClass.getWindowManager().getDefaultDisplay();
			final Point size = new Point();
			
			final int currentTargetWidth = display.getWidth();
			final int currentTargetHeight = display.getHeight();	
			
	        // In landscape both minimums come from the display height. An 800x480 landscape
	        // display gives a minimum of 432 wide and 456 high; a 480x800 portrait display gives
	        // 432 and 760.
	        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
	            contentView.setMinimumWidth((int)((float)currentTargetHeight * TabSetupBase.widthRatio));	
	            contentView.setMinimumHeight((int)((float)currentTargetHeight * TabSetupBase.heightRatio));
	        } else {
	   			contentView.setMinimumWidth((int)((float)currentTargetWidth * TabSetupBase.widthRatio));
	   			contentView.setMinimumHeight((int)((float)currentTargetHeight * TabSetupBase.heightRatio));	
	        }
		}
		
		return orientation;
	}

	protected View contentView = null;
}
