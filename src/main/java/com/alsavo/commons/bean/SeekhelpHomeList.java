/*
 * Holds the page's posts; getList creates an empty list when the reply had none.
 */
package com.alsavo.commons.bean;

import java.util.ArrayList;

/**
 * One page of posts.
 */
public class SeekhelpHomeList {
	private ArrayList<SeekhelpDetailBean> list;

	public ArrayList<SeekhelpDetailBean> getList() {
		if (list == null) {
			list = new ArrayList<SeekhelpDetailBean>();
		}
		return list;
	}
}
