package app.ui;

import app.ledger.CompanyManager;
import app.ledger.DataStore;
import app.ledger.ThemeData;
import com.lantazo.activity.ActivityTheme;

/**
 * Navigates the theme list on a key result; kind 0 is first, 1 is last, 2 moves to the next entry
 * and any other value to the previous one.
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
					activity.modelToView();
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
					activity.modelToView();
				}
			}
			break;
		case 2:
			// next : key : activity.currentData.getKey()
		
			{
				CompanyManager.companySet.getClass();
				DataStore s = CompanyManager.themeSet;
				ActivityTheme currAct = activity;

				// get next
				String key = currAct.currentData.getKey();
				ThemeData m = (ThemeData) s.findNext(key);
				if (m != null) {
					m = m.copy();
					currAct.setCurrentData(m);
					currAct.modelToView();
				}
			}
			break;
		default:
			// previous : key : activity.currentData.getKey()
		
			{
				CompanyManager.companySet.getClass();
				DataStore s = CompanyManager.themeSet;
				ActivityTheme currAct = activity;

				// get previous
				String key = currAct.currentData.getKey();
				// A null result, at the start of the list, leaves the current theme shown.
				ThemeData m = (ThemeData) s.findPrevious(key);
				if (m != null) {
					m = m.copy();
					currAct.setCurrentData(m);
					currAct.modelToView();
				}
			}
			break;
		}
	}
}
