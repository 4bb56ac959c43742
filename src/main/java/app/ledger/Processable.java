package app.ledger;

/*
 * A store whose records are added, stepped through and removed by key (the DataStore api).
 */
public interface Processable {
}
