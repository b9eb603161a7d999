/*
 * Bean pairing an arch string with an int version, with a no-argument constructor and getters and
 * setters.
 */
package com.torlanex.android.qiujieda.model;

public class ArchitectureInfo {

	private String arch;
	private int version;

	public ArchitectureInfo() {

	}

	/**
	 * Package-private; assigns through the setters rather than setting the fields directly.
	 */
	ArchitectureInfo(String arch, int version) {
		this.setArch(arch);
		this.setVersion(version);
	}

	public String getArch() {
		return arch;
	}

	public void setArch(String arch) {
		this.arch = arch;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
