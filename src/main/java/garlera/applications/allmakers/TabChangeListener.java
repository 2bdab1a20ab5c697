/*
 * Keeps owner.currentTab equal to the host's current tab index after each tab change; the tabId
 * string is ignored.
 */
package garlera.applications.allmakers;

import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener {
	
	final TabSetupBase owner;
	final TabHost host;

	// Registered by tabHost.setOnTabChangedListener() @ setupTabs
	@Override
	public void onTabChanged(String tabId) {
		owner.currentTab = host.getCurrentTab();
	}
	
	TabChangeListener(TabSetupBase owner, TabHost host) {
		this.owner = owner;
		this.host = host;
	}
}
