/*
 * Plain holder for one ride's display values: start address, car model, unit, driver and date,
 * each a String read and written through its own get/set pair with no checks, so any of them may
 * be null.
 */
package com.mivivik.uio;

public class CarrerasPopulation {
	private String direccion;
	private String modelo;
	private String unidad;
	private String taxista;
	/**
	 * Kept as ready-made text, so its format is whatever the caller put in; nothing here parses or
	 * orders it.
	 */
	private String fecha;

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getUnidad() {
		return unidad;
	}

	public void setUnidad(String unidad) {
		this.unidad = unidad;
	}

	public String getTaxista() {
		return taxista;
	}

	public void setTaxista(String taxista) {
		this.taxista = taxista;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
}
