package com.branerix.reporting.bdb.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator for BDB UI plugin.
 */
public class BdbUIPlugin extends AbstractUIPlugin {

	// The plugin ID
	public static final String PLUGIN_ID = "com.branerix.reporting.bdb.ui";

	private static BdbUIPlugin s_plugin;

	private ResourceBundle m_resources;

	/**
	 * Constructor.
	 */
	public BdbUIPlugin() {
		super();
		s_plugin = this;

		// Load the message bundle
		try {
			m_resources = ResourceBundle.getBundle("com.branerix.reporting.bdb.ui.messages");
		} catch (MissingResourceException a_ex) {
			// A missing bundle is tolerated; every lookup then falls back to the key.
			m_resources = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext a_context) throws Exception {
		super.start(a_context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext a_context) throws Exception {
		// Cleared on stop, so getDefault returns null afterwards.
		s_plugin = null;
		super.stop(a_context);
	}

	/**
	 * Returns the default instance
	 */
	public static BdbUIPlugin getDefault() {
		return s_plugin;
	}

	/**
	 * Returns the given resource string belonging to the given resource key.
	 * 
	 * @param a_key Resource key
	 * @return Resource string
	 */
	public static String getResourceString(String a_key) {
		try {
			// Any failure here returns the key instead of throwing: no loaded bundle, no plugin
			// instance, or no such key.
			return s_plugin.m_resources.getString(a_key);
		} catch (Exception a_ex) {
			return a_key;
		}
	}

	/**
	 * Returns the current resource bundle.
	 * 
	 * @return Resource bundle
	 */
	public ResourceBundle getResourceBundle() {
		return m_resources;
	}
}
