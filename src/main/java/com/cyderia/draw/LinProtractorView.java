/*
 * ProtractorView subclass that adds only an empty constructor and inherits all behaviour.
 */
package com.cyderia.draw;

public class LinProtractorView extends ProtractorView {
	private static final long serialVersionUID = 1L;
	
	public LinProtractorView () throws Exception {
	}
	
}
