package support;

// Stand-in for the account accessor handed to the bundled Play-services client.
public interface AccountAccessor {
}
