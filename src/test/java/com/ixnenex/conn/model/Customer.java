/*
 * User subclass adding level, so converted objects keep inherited fields.
 */
package com.ixnenex.conn.model;

public class Customer extends User {
	public String level;
}
