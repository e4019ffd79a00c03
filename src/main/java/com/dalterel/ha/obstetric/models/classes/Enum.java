/*
 * Holds the Operation kinds INSERT, DELETE and UPDATE as a nested enum.
 */
package com.dalterel.ha.obstetric.models.classes;

public class Enum {
	public enum Operation { 
		INSERT, DELETE, UPDATE 
	}
}
