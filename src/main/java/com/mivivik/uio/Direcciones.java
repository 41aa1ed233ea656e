/*
 * Holds one address string behind a getter and setter.
 */
package com.mivivik.uio;

public class Direcciones {
	
	private String direccion; 
	
	public String getDirecciones (){
		return direccion;
	}
	
	public void setDirecciones(String direccion){
		this.direccion=direccion;
	}

}
