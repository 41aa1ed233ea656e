/*
 * Plain holder for one nearby taxi: driver, model, unit, an integer rank, a wait time as text, the
 * taxi's Parse geo point and a photo string. Each is read and written through a get/set pair with
 * no checks.
 */
package com.mivivik.uio;

import com.parse.ParseGeoPoint;

public class TaxiPopulation {
	private String taxista;
	private String modelo;
	private String unidad;
	/**
	 * An int, so a fractional rating average has to be cut to a whole number before it is set
	 * here.
	 */
	private int rank;
	private String tiempo;
	private ParseGeoPoint taxi;
	private String foto;

	public String getTaxista() {
		return taxista;
	}

	public void setTaxista(String taxista) {
		this.taxista = taxista;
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

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getTiempo() {
		return tiempo;
	}

	public void setTiempo(String tiempo) {
		this.tiempo = tiempo;
	}

	public ParseGeoPoint getTaxi() {
		return taxi;
	}

	public void setTaxi(ParseGeoPoint taxi) {
		this.taxi = taxi;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}
}
