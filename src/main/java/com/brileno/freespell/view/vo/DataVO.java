/*
 * A Serializable holder of a name string and a prict string, each read and set through plain
 * accessors.
 */
package com.brileno.freespell.view.vo;

import java.io.Serializable;

public class DataVO implements Serializable {

	private String name;
	private String prict;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrict() {
		return prict;
	}

	public void setPrict(String prict) {
		this.prict = prict;
	}

}
