/*
 * Serializable model whose number, date, nested and list fields the tests fill, invert and clone;
 * home starts non-null.
 */
package com.ixnenex.conn.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class User implements Serializable {
	public int id;
	public String name;
	public float score;
	public double rate;
	public Calendar born;
	public Address address;
	public Address home = new Address();
	public List<Address> addresses;
	public List<String> tags;
}
