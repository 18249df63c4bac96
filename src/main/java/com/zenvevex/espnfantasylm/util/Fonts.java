package com.zenvevex.espnfantasylm.util;

/**
 * 
 * Constants class to keep font names in one location.
 *
 */
public class Fonts {

	/* Benton Sans fonts. */
	public static final String BENTON_SANS_BOLD = "BentonSans-Bold.ttf";
	/**
	 * File names of font assets, kept in one place.
	 */
	public static final String BENTON_SANS_MEDIUM = "BentonSans-Medium.ttf";
	public static final String BENTON_SANS_REG = "BentonSans-Regular.ttf";

	/* Benton Sans Condensed fonts. */
	public static final String BENTON_SANS_COND_BOLD = "BentonSansCond-Bold.ttf";
	public static final String BENTON_SANS_COND_MED = "BentonSansCond-Medium.ttf";
	public static final String BENTON_SANS_COND_REG = "BentonSansCond-Regular.ttf";
}
