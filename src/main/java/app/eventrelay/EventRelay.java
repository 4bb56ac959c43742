/*
 * Relays callbacks for menus, hover popups and service connections to the object held in target.
 * Only the constructor and get branch on kind; each callback casts target to the type it needs, so
 * a relay must receive only the calls that match the object it holds, or the cast fails at run
 * time. The hover methods share the popup's Handler and use the menu as the message token, so a
 * delayed MenuRunnable scheduled on enter can be cancelled on exit.
 */
package app.eventrelay;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;

import androidx.fragment.app.h_2;

import app.status.CompletionListener;

import common.StatusResult;
import common.TimeSource;

import app.util2.ValueProvider;

import menu.CascadingPopup;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.MenuInfo;
import menu.MenuModel;
import menu.MenuRunnable;
import menu.SubMenuModel;

import services.ConnectionCallback;
import common.ResultBuffer;
import services.ServiceClient;

import widgets.HoverListener;
import widgets.OverflowPresenter;

import java.util.concurrent.CopyOnWriteArraySet;

public final class EventRelay implements ConnectionCallback, HoverListener, MenuCallback, ValueProvider {
    public final int kind;
    public Object target;

    // Kind 1 starts without a target; every other kind starts with an empty set
    public EventRelay(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                break;
            default:
                target = new CopyOnWriteArraySet<>();
                break;
        }
    }

    // General constructor
    public EventRelay(int kind, Object target) {
        this.kind = kind;
    	this.target = target;
    }

    // ConnectionCallback interface
    @Override
    public void onResult(StatusResult result) {
    	// Status code 0 counts as success; any other code takes the failure branch.
    	boolean okay = result.statusCode == 0;
    	com.google.android.gms.common.internal.a_2 client = ((com.google.android.gms.common.internal.a_2) this.target);
        if(okay) {
        	client.f(null, client.w);
        }else {
        	// A failure is dropped silently when the client's o field is null; otherwise that
        	// field's target must be a CompletionListener.
        	if(client.o != null) {
        		CompletionListener cl = (CompletionListener) client.o.target;
        		cl.onComplete(result);
        	}
        }
    }
    
    // MenuCallback interface
    @Override
    public boolean onSubMenuOpened(MenuModel menu) {
        OverflowPresenter presenter = ((OverflowPresenter) this.target);

        // The presenter's own menu is never forwarded and yields false; submenus go to the
        // presenter's callback, and false is returned when no callback is set.
        if (menu != presenter.menu) {
            ((SubMenuModel) menu).item.getClass();
            MenuCallback callback = presenter.callback;
            if (callback != null) {
                return callback.onSubMenuOpened(menu);
            }
        }

        return false;
    }

    public void flushPending() {
        ((h_2) this.target).f.W();
    }

    @Override // MenuCallback interface
    public void onMenuClosed(MenuModel menu, boolean flag) {
        // A submenu closes its whole root menu first, so the callback below is told only after the
        // root has been closed.
        if (menu instanceof SubMenuModel) {
            ((SubMenuModel) menu).parent.getRoot().close(false);
        }

        MenuCallback callback = ((OverflowPresenter) this.target).callback;
        if (callback != null) {
            callback.onMenuClosed(menu, flag);
        }
    }    
   
    // HoverListener interface
    @Override
    public void onHoverExit(MenuModel menu, MenuItem menuItem) {
        ((CascadingPopup) this.target).handler.removeCallbacksAndMessages(menu);
    }    

    @Override
    public void onHoverEnter(MenuModel menu, MenuEntry item) {
        CascadingPopup popup = ((CascadingPopup) this.target);

        Handler handler = popup.handler;
        int index = -1;

        // A null token cancels every pending runnable on the handler, including one scheduled for
        // another menu, so only the latest hover can fire.
        handler.removeCallbacksAndMessages(null);
        int menuSize = popup.shownMenus.size();
        int i = 0;

        while (true) {
            if (i >= menuSize) {
                break;
            }

            // Identity search for the hovered menu among the shown cascade levels; if it is
            // absent, nothing is scheduled.
            if (menu == ((MenuInfo) popup.shownMenus.get(i)).menu) {
                index = i;
                break;
            }

            ++i;
        }

        if (index == -1) {
            return;
        }

        Object object = null;
        int nextIndex = index + 1;

        // The entry after the hovered one is passed on, or null when the hovered menu is the last
        // shown: with two shown menus, hovering index 0 passes index 1 and hovering index 1 passes
        // null.
        if (nextIndex < popup.shownMenus.size()) {
            object = popup.shownMenus.get(nextIndex);
        }

        MenuRunnable menuRunnable = new MenuRunnable(this, (MenuInfo) object,
                item, menu);
        final long delayMs = 200L;
        // The menu is the token, which lets onHoverExit cancel just this runnable if the pointer
        // leaves within the 200 ms.
        handler.postAtTime(menuRunnable, menu,
                SystemClock.uptimeMillis() + delayMs);
    }
    
    // ValueProvider
    @Override
    public Object get() {
        switch (kind) {
            case 13:
                // Kind 13 builds a new ServiceClient on every call and takes its Context from the
                // target relay's own target; all other kinds return target unchanged.
                return new ServiceClient((Context) ((EventRelay) this.target).target, new ResultBuffer(), new TimeSource(), 9);
            default:
                return this.target;
        }
    }
}
