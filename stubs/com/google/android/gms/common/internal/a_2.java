package com.google.android.gms.common.internal;

import java.util.Set;

import app.eventrelay.EventRelay;

// Stand-in for the obfuscated Play-services client base (role BaseGmsClient; the real basement has no a_2):
// m() tells whether sign-in is required, f() gets the remote service for the scopes w, b() disconnects,
// o relays connection failures to its target.
public abstract class a_2 {
    public Set w;
    public EventRelay o;

    public abstract boolean m();

    public abstract void f(IAccountAccessor accessor, Set scopes);

    public abstract void b(String reason);
}
