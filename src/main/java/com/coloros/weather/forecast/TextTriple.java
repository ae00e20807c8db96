/*
 * Plain holder for three public text fields, with no behavior.
 */
package com.coloros.weather.forecast;

public class TextTriple {
	public String first;
	public String second;
	public String third;
}
