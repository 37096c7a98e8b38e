package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * Navigation bar settings; navLeftComponent: 1 weather view, 2 menu, 3 back.
 */
public class DDNavBar implements Serializable {
	public int navLeftComponent;
}
