/*
 * Serializable holder for one size entry: an id, a display name and an int named quality. The
 * strings start empty and quality starts at zero.
 */
package com.galrinix.distribution.been;

import java.io.Serializable;

public class SizeBeen implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private int quality = 0;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}
