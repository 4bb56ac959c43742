package client;

// Stand-in for an API instance of the bundled Play-services client.
public class ApiInstance {
}
