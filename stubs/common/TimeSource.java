package common;

// Stand-in for the clock of the bundled Play-services client.
public final class TimeSource {
}
