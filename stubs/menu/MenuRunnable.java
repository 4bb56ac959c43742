package menu;

import app.eventrelay.EventRelay;

// Stand-in for the delayed hover action of a cascading popup: the menu shown after the hovered one is closed.
public final class MenuRunnable implements Runnable {
    public final EventRelay relay;
    public final MenuInfo next;
    public final MenuEntry item;
    public final MenuModel menu;

    public MenuRunnable(EventRelay relay, MenuInfo next, MenuEntry item, MenuModel menu) {
        this.relay = relay;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        if (next != null)
            next.menu.close(false);
    }
}
