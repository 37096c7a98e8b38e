/*
 * Serializable holder for one column entry: an id, a display name and a flag marking it as chosen.
 */
package com.alsavo.app.mc4;

import java.io.Serializable;

public class SeekhelpColumnBean implements Serializable {
	public String id;
	public String name;
	public boolean isChoose;

	public SeekhelpColumnBean(String id, String name, boolean isChoose) {
		this.id = id;
		this.name = name;
		this.isChoose = isChoose;
	}

	public SeekhelpColumnBean() {
		super();
	}

}
