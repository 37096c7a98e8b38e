package com.alsavo.image;

/**
 * The images shown while loading and on failure (or for an empty address).
 */
public class DDImageConfig {
	public final int loadingRes;
	public final int failRes;

	public DDImageConfig(int loadingRes, int failRes) {
		this.loadingRes = loadingRes;
		this.failRes = failRes;
	}
}
