package app.ui;

import app.ledger.CompanyManager;
import app.ledger.DataStore;
import app.ledger.ThemeData;
import com.lantazo.activity.ActivityTheme;

/**
 * Navigates the theme list on a key result; kind 0 is first, 1 is last, 2 looks up the current key
 * and any other value moves to the next entry.
 */
public final class ThemeNavAction extends KeyDispatchCallback {
	public final int kind;
	public final ActivityTheme activity;
	public ThemeNavAction(ActivityTheme activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}
	
	@Override
	public void onResult(String msg) {
		switch (kind) {
		case 0:
			// first
		
			{
				// Throws NullPointerException if the company set is null, before the theme store
				// is touched.
				CompanyManager.companySet.getClass();
				ThemeData m = (ThemeData) CompanyManager.themeSet.store.first();
				if (m != null) {
					// The shown entry is a copy, so edits on screen do not change the stored theme
					// until it is saved.
					m = m.copy();
					activity.setCurrentData(m);
					activity.refreshData();
				}
			}
			break;
		case 1:
			// last
		
			{
				CompanyManager.companySet.getClass();
				ThemeData m = (ThemeData) CompanyManager.themeSet.store.last();
				if (m != null) {
					m = m.copy();
					activity.setCurrentData(m);
					activity.refreshData();
				}
			}
			break;
		case 2:
			// previous : key : activity.currentData.getKey()
		
			{
				CompanyManager.companySet.getClass();
				DataStore s = CompanyManager.themeSet;
				ActivityTheme currAct = activity;

				// get previous
				String key = currAct.currentData.getKey();
				// This uses get on the current key, not a previous lookup, so it reloads the same
				// theme.
				ThemeData m = (ThemeData) s.store.get(key);
				if (m != null) {
					m = m.copy();
					currAct.setCurrentData(m);
					currAct.refreshData();
				}
			}
			break;
		default:
			// next : key : activity.currentData.getKey()
		
			{
				CompanyManager.companySet.getClass();
				DataStore s = CompanyManager.themeSet;
				ActivityTheme currAct = activity;

				// get next
				String key = currAct.currentData.getKey();
				// A null result, at the end of the list, leaves the current theme shown.
				ThemeData m = (ThemeData) s.store.getNext(key);
				if (m != null) {
					m = m.copy();
					currAct.setCurrentData(m);
					currAct.refreshData();
				}
			}
			break;
		}
	}
}
