/*
 * Holds one mutable label paired with its string value.
 */
package app.ui;

public final class NamedValue {
	public String label;
	public String value;
}
