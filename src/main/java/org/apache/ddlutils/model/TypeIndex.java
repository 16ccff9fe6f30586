package org.apache.ddlutils.model;

/**
 * Origin of an index.
 */
public enum TypeIndex {
	/** Made by the deployer for references and collections */
	SYS
}
