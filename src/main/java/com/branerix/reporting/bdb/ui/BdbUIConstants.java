package com.branerix.reporting.bdb.ui;

/**
 * PREF_* are the keys under which the settings are stored, VALUE_* are the two stored values of
 * PREF_PROTOCOL, and RES_* are message bundle keys for the preference page labels. Renaming a
 * PREF_* or VALUE_* string means values already stored under the old string are no longer found. A
 * RES_* key missing from the bundle shows as the raw key text.
 */
public interface BdbUIConstants {

	/**
	 * Preference key for BSE hostname.
	 */
	String PREF_HOSTNAME = "hostname";
	
	/**
	 * Preference key for BSE deployment/installation path.
	 */
	String PREF_BSE_PATH = "bsePath";
	
	/**
	 * Preference key for BSE company.
	 */
	String PREF_COMPANY = "company";
	
	/**
	 * Preference key for username.
	 */
	String PREF_USERNAME = "username";

	/**
	 * Preference key for password.
	 */
	String PREF_PASSWORD = "password";

	/**
	 * Preference key for BSE communication protocol.
	 */
	String PREF_PROTOCOL = "protocol";

	/**
	 * Preference key for BSE port number.
	 */
	String PREF_PORT = "portNr";
	
	/**
	 * Preference key for BSE customer BSHELL script
	 */
	String PREF_BSHELL = "bhell";

	/**
	 * Preference value for BSE protocol BaanLogin.
	 */
	String VALUE_BAANLOGIN = "baanlogin";

	/**
	 * Preference value for BSE protocol RExec.
	 */
	String VALUE_REXEC = "rexec";
	
	/**
	 * Preference resource key for preference hostname.
	 */
	String RES_HOSTNAME = "preferencepage.hostname";
	
	/**
	 * Preference resource key for preference BSE path.
	 */
	String RES_BSE_PATH = "preferencepage.bsePath";

	/**
	 * Preference resource key for preference company.
	 */
	String RES_COMPANY = "preferencepage.company";

	/**
	 * Preference resource key for preference username.
	 */
	String RES_USERNAME = "preferencepage.username";

	/**
	 * Preference resource key for preference password.
	 */
	String RES_PASSWORD = "preferencepage.password";

	/**
	 * Preference resource key for preference BSE protocol.
	 */
	String RES_PROTOCOL = "preferencepage.protocol";

	/**
	 * Preference resource key for preference BSE port number.
	 */
	String RES_PORT = "preferencepage.port";

	/**
	 * Preference resource key for preference BSHELL.
	 */
	String RES_BSHELL = "preferencepage.bshell";

	/**
	 * Preference resource key for preference BaanLogin.
	 */
	String RES_PROTOCOL_BAANLOGIN = "preferencepage.protocol.baanlogin";

	/**
	 * Preference resource key for preference RExec.
	 */
	String RES_PROTOCOL_REXEC = "preferencepage.protocol.rexec";
}
