/*
 * Pairs any value with a Choice tag; its text form is String.valueOf of the value alone.
 */
package app.accounting.model;

import Tools.table.Choice;

/**
 * Containerklasse für Wert und Label
 */
public final class TaggedValue {

	public Object value;
	public Choice tag;
	
	public TaggedValue(Object value, Choice tag) {
		this.value = value;
		this.tag = tag;
	}
	
	public final String toString() {
		return String.valueOf(value);
	}
}
