package common;

// Stand-in for the connection result of the bundled Play-services client: only its error code (0 = success).
public final class Result {
    public final int errorCode;

    public Result(int errorCode) {
        this.errorCode = errorCode;
    }
}
