/*
 * Public-field holder of a section's id, name, avatar and isChoose flag.
 */
package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * A forum section.
 */
public class SeekhelpSectionBean implements Serializable {
	public String id;
	public String name;
	public boolean isChoose;
	public DDImage avatar;
}
