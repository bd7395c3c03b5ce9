package com.yt.http.core;

/**
 * 描述: 该工程的发布模式
 */
public enum VersionType {
	/**
	 * The build mode of the project: DEBUG or RELEASE.
	 */
	DEBUG,
	RELEASE
}
