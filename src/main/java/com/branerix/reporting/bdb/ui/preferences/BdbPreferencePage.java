/*
 * Builds a workbench preference page of field editors for connection settings (host, BSE path,
 * company number, user, password, protocol, port, bshell), all loaded from and saved to a
 * BdbPreferenceStore. The protocol combo drives the port field: choosing rexec forces port 512 and
 * disables the field, and choosing baanlogin restores the port remembered in m_baanLoginPort and
 * enables it. Every property change event the page receives also tells ConnectionFactory to test
 * the connection again.
 */
package com.branerix.reporting.bdb.ui.preferences;

import com.branerix.reporting.bdb.ConnectionFactory;
import com.branerix.reporting.bdb.ui.BdbUIConstants;
import com.branerix.reporting.bdb.ui.BdbUIPlugin;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class BdbPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage, BdbUIConstants
{
    private IntegerFieldEditor m_portEditor;
    private ComboFieldEditor m_protocolEditor;
    /**
     * Port to put back when the user returns to baanlogin. It starts at 7150 and is overwritten
     * with the stored port each time the combo leaves baanlogin.
     */
    private int m_baanLoginPort = 7150;

    public BdbPreferencePage()
    {
        // GRID lays each label and its control out in columns. Hiding Restore Defaults and Apply
        // leaves OK as the only way to store values.
        super(FieldEditorPreferencePage.GRID);
        noDefaultAndApplyButton();
    }

    public void init(IWorkbench workbench)
    {
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#doGetPreferenceStore()
     */
    protected IPreferenceStore doGetPreferenceStore()
    {
        // The field editors read and write through this wrapper, so the password field passes
        // through BdbPreferenceStore's key check instead of reaching the plugin store directly.
        return new BdbPreferenceStore();
    }

    /**
     * Creates fields to be shown in the Preferences Page
     */
    protected void createFieldEditors()
    {
        //hostname
        StringFieldEditor hostnameEditor = new StringFieldEditor(PREF_HOSTNAME,
                BdbUIPlugin.getResourceString(RES_HOSTNAME),
                getFieldEditorParent());
        addField(hostnameEditor);
        //create BSE path
        StringFieldEditor bseEditor = new StringFieldEditor(PREF_BSE_PATH,
                BdbUIPlugin.getResourceString(RES_BSE_PATH),
                getFieldEditorParent());
        addField(bseEditor);
        //company
        IntegerFieldEditor companyEditor = new IntegerFieldEditor(PREF_COMPANY,
                BdbUIPlugin.getResourceString(RES_COMPANY),
                getFieldEditorParent());
        // IntegerFieldEditor flags values outside 0 to 9999 as invalid, and the page cannot be
        // confirmed while one is shown.
        companyEditor.setValidRange(0, 9999);
        addField(companyEditor);
        //user
        StringFieldEditor usernameEditor = new StringFieldEditor(PREF_USERNAME,
                BdbUIPlugin.getResourceString(RES_USERNAME),
                getFieldEditorParent());
        addField(usernameEditor);
        //password
        StringFieldEditor passwordEditor = new StringFieldEditor(PREF_PASSWORD,
                BdbUIPlugin.getResourceString(RES_PASSWORD),
                getFieldEditorParent());
        // Masks the typed password. Passing the same parent returns the editor's existing text
        // control rather than a new one.
        passwordEditor.getTextControl(getFieldEditorParent()).setEchoChar('*');
        addField(passwordEditor);
        //protocol
        m_protocolEditor = new ComboFieldEditor(PREF_PROTOCOL, BdbUIPlugin
                .getResourceString(RES_PROTOCOL),
                new String[][] { { BdbUIPlugin
                        .getResourceString(RES_PROTOCOL_REXEC), 
                        VALUE_REXEC },
                        { BdbUIPlugin
                        .getResourceString(RES_PROTOCOL_BAANLOGIN),
                        VALUE_BAANLOGIN } }, getFieldEditorParent());
        addField(m_protocolEditor);
        //port
        m_portEditor = new IntegerFieldEditor(PREF_PORT, BdbUIPlugin
                .getResourceString(RES_PORT),
                getFieldEditorParent());
        m_portEditor.setValidRange(0, 65535);
        // The starting state comes from the stored protocol because propertyChange only reacts to
        // later combo changes. With the store's rexec default, a fresh setup opens with the port
        // disabled.
        if ( VALUE_REXEC.equals(getPreferenceStore().getString(PREF_PROTOCOL)) )
        {
            m_portEditor.setEnabled(false, getFieldEditorParent());
        }
        addField(m_portEditor);
        //bshell
        StringFieldEditor bshellEditor = new StringFieldEditor(PREF_BSHELL,
                BdbUIPlugin.getResourceString(RES_BSHELL),
                getFieldEditorParent());
        addField(bshellEditor);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);

        String prop = event.getProperty();
        Object src = event.getSource();
        Object oldObj = event.getOldValue();
        Object newObj = event.getNewValue();
        
        // Only value changes from the protocol combo touch the port field; events from other
        // editors skip to the reset below.
        if ( src != null && src.equals(m_protocolEditor) && 
        		FieldEditor.VALUE.equals(prop) )
        {
        	if ( VALUE_BAANLOGIN.equals(oldObj) )
        	{
        		m_baanLoginPort = getPreferenceStore().getInt(PREF_PORT);  
        	}
        	
        	if ( VALUE_REXEC.equals(newObj) )
        	{
        		// Example: if the user switches from baanlogin with stored port 7150 to rexec,
        		// 7150 is kept and the field shows a disabled 512; switching back to baanlogin
        		// shows 7150, editable.
        		m_portEditor.setStringValue("512");
        		m_portEditor.setEnabled(false, getFieldEditorParent());
        	}
        	
        	if ( VALUE_BAANLOGIN.equals(newObj) )
        	{
        		m_portEditor.setStringValue(String.valueOf(m_baanLoginPort));
        		m_portEditor.setEnabled(true, getFieldEditorParent());
        	}
        } 
        //after this BDB knows it needs to test the connection again
        ConnectionFactory.setDoTestConnection(true);
    }
}
