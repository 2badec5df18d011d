package com.teltemex.erp.clases;

/**
 * clase generica que mapea un id y un titulo
 *
 */
public class IdTitulo {
	/**
	 * Plain holder pairing an id with a title; both fields are public and set directly.
	 */
	public int id;
	public String titulo;
	
	/**
	 * Returns only the title, so lists or spinners that show items through toString display it.
	 */
	public String toString(){
		return this.titulo;
	}

}
