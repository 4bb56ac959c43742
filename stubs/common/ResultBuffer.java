package common;

// Stand-in for the result buffer of the bundled Play-services client.
public final class ResultBuffer {
}
