/*
 * Only holds its context, buffer, clock and version.
 */
package services;

import android.content.Context;

import common.ResultBuffer;
import common.TimeSource;

// Stand-in for a service client of the bundled Play-services library.
public final class ServiceClient {
    public final Context context;
    public final ResultBuffer buffer;
    public final TimeSource clock;
    public final int version;

    public ServiceClient(Context context, ResultBuffer buffer, TimeSource clock, int version) {
        this.context = context;
        this.buffer = buffer;
        this.clock = clock;
        this.version = version;
    }
}
