package com.branerix.reporting.bdb.ui.preferences;

import com.branerix.reporting.bdb.ConnectionFactory;
import com.branerix.reporting.bdb.ui.BdbUIConstants;
import com.branerix.reporting.bdb.ui.BdbUIPlugin;

import org.eclipse.jface.preference.ComboFieldEditor;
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
    private int m_baanLoginPort = 7150;

    public BdbPreferencePage()
    {
        // GRID puts each editor's label and control in the same column pair, so the fields line up
        // one under another.
        super(FieldEditorPreferencePage.GRID);
        // Only OK and Cancel are shown. Values reach the store only when OK stores each field
        // editor.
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
        // The page reads and writes through this wrapper, so "password" goes through its SE
        // handling and the defaults set in its constructor apply.
        return new BdbPreferenceStore();
    }

    /**
     * Creates fields to be shown in the Preferences Page
     */
    protected void createFieldEditors()
    {
        //hostname
        StringFieldEditor hostnameEditor = new StringFieldEditor("hostname",
                BdbUIPlugin.getResourceString("preferencepage.hostname"),
                getFieldEditorParent());
        addField(hostnameEditor);
        //create BSE path
        StringFieldEditor bseEditor = new StringFieldEditor("bsePath",
                BdbUIPlugin.getResourceString("preferencepage.bsePath"),
                getFieldEditorParent());
        addField(bseEditor);
        //company
        IntegerFieldEditor companyEditor = new IntegerFieldEditor("company",
                BdbUIPlugin.getResourceString("preferencepage.company"),
                getFieldEditorParent());
        companyEditor.setValidRange(0, 9999);
        addField(companyEditor);
        //user
        StringFieldEditor usernameEditor = new StringFieldEditor("username",
                BdbUIPlugin.getResourceString("preferencepage.username"),
                getFieldEditorParent());
        addField(usernameEditor);
        //password
        StringFieldEditor passwordEditor = new StringFieldEditor("password",
                BdbUIPlugin.getResourceString("preferencepage.password"),
                getFieldEditorParent());
        passwordEditor.getTextControl(getFieldEditorParent()).setEchoChar('*');
        addField(passwordEditor);
        //protocol
        m_protocolEditor = new ComboFieldEditor("protocol", BdbUIPlugin
                .getResourceString("preferencepage.protocol"),
                new String[][] { { BdbUIPlugin
                        .getResourceString("preferencepage.protocol.rexec"), 
                        "rexec" },
                        { BdbUIPlugin
                        .getResourceString("preferencepage.protocol.baanlogin"),
                        "baanlogin" } }, getFieldEditorParent());
        addField(m_protocolEditor);
        //port
        m_portEditor = new IntegerFieldEditor("portNr", BdbUIPlugin
                .getResourceString("preferencepage.port"),
                getFieldEditorParent());
        m_portEditor.setValidRange(0, 65535);
        // An unset protocol reads as the wrapper's default "rexec", so a fresh page opens with the
        // port field disabled.
        if ( "rexec".equals(getPreferenceStore().getString("protocol")) )
        {
            m_portEditor.setEnabled(false, getFieldEditorParent());
        }
        addField(m_portEditor);
        //bshell
        StringFieldEditor bshellEditor = new StringFieldEditor("bhell",
                BdbUIPlugin.getResourceString("preferencepage.bshell"),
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
        
        // Only value events from the protocol combo matter here. Their old and new values are the
        // second-column strings "rexec" or "baanlogin", not the labels.
        if ( src != null && src.equals(m_protocolEditor) && 
        		"field_editor_value".equals(prop) )
        {
        	if ( "baanlogin".equals(oldObj) )
        	{
        		// This must run before the branches below overwrite the port text. It reads the
        		// saved port from the store, not the editor's text, and keeps it for switching
        		// back.
        		m_baanLoginPort = getPreferenceStore().getInt("portNr");  
        	}
        	
        	if ( "rexec".equals(newObj) )
        	{
        		// While rexec is selected the port is fixed at 512, which matches the store
        		// default, and the user cannot edit it.
        		m_portEditor.setStringValue("512");
        		m_portEditor.setEnabled(false, getFieldEditorParent());
        	}
        	
        	if ( "baanlogin".equals(newObj) )
        	{
        		// This restores the port captured when leaving baanlogin, or 7150 if none was
        		// captured during this page's life.
        		m_portEditor.setStringValue(String.valueOf(m_baanLoginPort));
        		m_portEditor.setEnabled(true, getFieldEditorParent());
        	}
        } 
        //after this BDB knows it needs to test the connection again
        ConnectionFactory.setDoTestConnection(true);
    }
}
