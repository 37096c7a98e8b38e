/*
 * Public-field holder of the member's id, name, avatar and members_post_del flag.
 */
package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * The signed-in member.
 */
public class DDUserBean implements Serializable {
	public String memberId;
	public String memberName;
	public DDImage avatar;
	public boolean members_post_del;
}
