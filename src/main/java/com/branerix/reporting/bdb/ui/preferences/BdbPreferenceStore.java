/*
 * Wraps the plugin's preference store behind IPreferenceStore and forwards nearly every call to it
 * unchanged. The constructor registers defaults for protocol, port and bshell on the shared store
 * each time an instance is made. The password key is the exception: setValue(String, String)
 * stores the text returned by SE.getInstance().es, and getString returns the stored text passed
 * through SE.getInstance().ds. Other typed setters, putValue and setDefault are not checked
 * against that key. getConnectionProperties reads the current values through these same getters
 * and packs them into a Properties object under fixed key names.
 */
package com.branerix.reporting.bdb.ui.preferences;

import Acme.Crypto.SE;

import com.branerix.reporting.bdb.ui.BdbUIConstants;
import com.branerix.reporting.bdb.ui.BdbUIPlugin;

import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

public class BdbPreferenceStore implements IPreferenceStore, BdbUIConstants
{
    /**
     * Holds a reference to the plugin's own store, not a copy, so values and defaults are shared
     * with every other user of that store.
     */
    private IPreferenceStore m_preferenceStore;

    public BdbPreferenceStore()
    {
        m_preferenceStore = BdbUIPlugin.getDefault().getPreferenceStore();
        
        //initialize the store
        m_preferenceStore.setDefault(PREF_PROTOCOL, VALUE_REXEC);
        m_preferenceStore.setDefault(PREF_PORT, 512);
        m_preferenceStore.setDefault(PREF_BSHELL, "bshell"); 
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#addPropertyChangeListener(org.eclipse.jface.util.IPropertyChangeListener)
     */
    public void addPropertyChangeListener(IPropertyChangeListener listener)
    {
        // Listeners are registered on the wrapped store, so they also hear changes made through it
        // by other code.
        m_preferenceStore.addPropertyChangeListener(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#contains(java.lang.String)
     */
    public boolean contains(String name)
    {
        return m_preferenceStore.contains(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#firePropertyChangeEvent(java.lang.String,
     *      java.lang.Object, java.lang.Object)
     */
    public void firePropertyChangeEvent(String name, Object oldValue,
            Object newValue)
    {
        m_preferenceStore.firePropertyChangeEvent(name, oldValue, newValue);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#getBoolean(java.lang.String)
     */
    public boolean getBoolean(String name)
    {
        return m_preferenceStore.getBoolean(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultBoolean(java.lang.String)
     */
    public boolean getDefaultBoolean(String name)
    {
        return m_preferenceStore.getDefaultBoolean(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultDouble(java.lang.String)
     */
    public double getDefaultDouble(String name)
    {
        return m_preferenceStore.getDefaultDouble(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultFloat(java.lang.String)
     */
    public float getDefaultFloat(String name)
    {
        return m_preferenceStore.getDefaultFloat(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultInt(java.lang.String)
     */
    public int getDefaultInt(String name)
    {
        return m_preferenceStore.getDefaultInt(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultLong(java.lang.String)
     */
    public long getDefaultLong(String name)
    {
        return m_preferenceStore.getDefaultLong(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultString(java.lang.String)
     */
    public String getDefaultString(String name)
    {
        return m_preferenceStore.getDefaultString(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#getDouble(java.lang.String)
     */
    public double getDouble(String name)
    {
        return m_preferenceStore.getDouble(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#getFloat(java.lang.String)
     */
    public float getFloat(String name)
    {
        return m_preferenceStore.getFloat(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#getInt(java.lang.String)
     */
    public int getInt(String name)
    {
        // Company and port are read here with no key check, unlike getString.
        return m_preferenceStore.getInt(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#getLong(java.lang.String)
     */
    public long getLong(String name)
    {
        return m_preferenceStore.getLong(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#getString(java.lang.String)
     */
    public String getString(String name)
    {
        // Only the password key takes the SE path; every other key returns the stored text as is.
        if ( needsEncoding(name) ) return getDecodedString(name);
        
        return m_preferenceStore.getString(name);
    }

    /**
     * @param name 
     * @return decoded password
     */
    private String getDecodedString(String name)
	{
		// Returns what ds yields for the stored text, so the result depends entirely on SE and on
		// the value having been written by setEncodedValue.
		return SE.getInstance().ds(m_preferenceStore.getString(name));
	}

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#isDefault(java.lang.String)
     */
    public boolean isDefault(String name)
    {
        // Checks the stored form, so for the password it compares the text produced by es, not the
        // typed value.
        return m_preferenceStore.isDefault(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#needsSaving()
     */
    public boolean needsSaving()
    {
        return m_preferenceStore.needsSaving();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#putValue(java.lang.String,
     *      java.lang.String)
     */
    public void putValue(String name, String value)
    {
        // Does not consult needsEncoding, so a password written here is stored exactly as given.
        m_preferenceStore.putValue(name, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#removePropertyChangeListener(org.eclipse.jface.util.IPropertyChangeListener)
     */
    public void removePropertyChangeListener(IPropertyChangeListener listener)
    {
        m_preferenceStore.removePropertyChangeListener(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String,
     *      boolean)
     */
    public void setDefault(String name, boolean value)
    {
        m_preferenceStore.setDefault(name, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String,
     *      double)
     */
    public void setDefault(String name, double value)
    {
        m_preferenceStore.setDefault(name, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String,
     *      float)
     */
    public void setDefault(String name, float value)
    {
        m_preferenceStore.setDefault(name, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String,
     *      int)
     */
    public void setDefault(String name, int value)
    {
        m_preferenceStore.setDefault(name, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String,
     *      long)
     */
    public void setDefault(String name, long value)
    {
        m_preferenceStore.setDefault(name, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String,
     *      java.lang.String)
     */
    public void setDefault(String name, String defaultObject)
    {
        // String defaults are stored as given. The password key is not checked here.
        m_preferenceStore.setDefault(name, defaultObject);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setToDefault(java.lang.String)
     */
    public void setToDefault(String name)
    {
        m_preferenceStore.setToDefault(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setValue(java.lang.String,
     *      boolean)
     */
    public void setValue(String name, boolean value)
    {
        m_preferenceStore.setValue(name, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setValue(java.lang.String,
     *      double)
     */
    public void setValue(String name, double value)
    {
        m_preferenceStore.setValue(name, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setValue(java.lang.String,
     *      float)
     */
    public void setValue(String name, float value)
    {
        m_preferenceStore.setValue(name, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setValue(java.lang.String,
     *      int)
     */
    public void setValue(String name, int value)
    {
        // IntegerFieldEditor saves company and port through this setter, which goes straight to
        // the wrapped store.
        m_preferenceStore.setValue(name, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setValue(java.lang.String,
     *      long)
     */
    public void setValue(String name, long value)
    {
        m_preferenceStore.setValue(name, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferenceStore#setValue(java.lang.String,
     *      java.lang.String)
     */
    public void setValue(String name, String value)
    {
        // StringFieldEditor saves through this overload, so the page's password field reaches
        // setEncodedValue here.
        if ( needsEncoding(name) ) setEncodedValue(name, value);
        else m_preferenceStore.setValue(name, value);
    }

    /**
     * Stores the value in encoded form.
     * 
     * @param name name
     * @param value value
     */
    private void setEncodedValue(String name, String value)
	{
		// Stores the result of es in place of the given text; getDecodedString later hands that
		// stored text to ds.
		m_preferenceStore.setValue(name, SE.getInstance().es(value));
	}

	/**
     * @param name
     * @return true when name equals "password"
     */
    private boolean needsEncoding(String name)
    {
    	// Exact, case-sensitive match on PREF_PASSWORD, the only key that takes the SE path in
    	// getString and setValue.
    	return PREF_PASSWORD.equals(name);
    }

    /**
     * @return properties object containing the current stored connection properties
     */
    public Properties getConnectionProperties()
    {
		// A new object is built on each call, so it captures the values at call time and later
		// preference edits do not change it.
		Properties props = new Properties();
		props.put("bse", getString(PREF_BSE_PATH));
		props.put("bse_hostname", getString(PREF_HOSTNAME));
		// Uses this class's getString, so the entry holds the ds result rather than the raw stored
		// text.
		props.put("bse_ospassword", getString(PREF_PASSWORD));
		props.put("bse_osuser", getString(PREF_USERNAME));
		// Properties values here are strings, so integers are turned into decimal text. For
		// example, company 100 gives "100" and the default port gives "512".
		props.put("COMPNR", Integer.toString(getInt(PREF_COMPANY)));
		props.put("bse_protocol", getString(PREF_PROTOCOL));
		props.put("bse_port", Integer.toString(getInt(PREF_PORT)));
		// Returned to the caller, and nothing here keeps a reference to it.
		return props;
    }
}
