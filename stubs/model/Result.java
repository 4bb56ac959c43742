package model;

// Stand-in for the result handed to a CompletionListener.
public class Result {
}
