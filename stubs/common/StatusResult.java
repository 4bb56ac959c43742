package common;

// Stand-in for the result of a service binding; status code 0 means success.
public final class StatusResult extends model.Result {
    public int statusCode;
}
