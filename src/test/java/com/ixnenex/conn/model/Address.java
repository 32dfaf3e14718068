/*
 * Serializable model with one city field, used nested and in lists.
 */
package com.ixnenex.conn.model;

import java.io.Serializable;

public class Address implements Serializable {
	public String city;
}
