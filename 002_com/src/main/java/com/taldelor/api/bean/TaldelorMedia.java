package com.taldelor.api.bean;

import java.io.Serializable;

/**
 * A media resource such as an icon: its local path, the path of its extra form (a thumbnail) and
 * the url it is downloaded from.
 */
public class TaldelorMedia implements Serializable {

	private static final long serialVersionUID = -3018226480470512834L;

	/**
	 * Any of the three may be null; nothing here checks that a path exists or matches the url.
	 */
	private String path;
	private String pathEx;
	private String url;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathEx() {
		return pathEx;
	}

	public void setPathEx(String pathEx) {
		this.pathEx = pathEx;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
