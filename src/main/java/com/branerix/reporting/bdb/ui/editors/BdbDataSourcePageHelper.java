package com.branerix.reporting.bdb.ui.editors;

import com.branerix.reporting.bdb.ui.BdbUIPlugin;

import java.util.Properties;

import org.eclipse.birt.report.data.oda.jdbc.ui.util.DriverLoader;
import org.eclipse.birt.report.data.oda.jdbc.ui.util.ExceptionHandler;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Helper class for the data source wizard page and property page.
 */
public class BdbDataSourcePageHelper
{

   // constants
   private static final String EMPTY_STRING = "";
   /**
    * Fixed driver and URL: the page shows them only as labels, and the Test button connects with
    * exactly these values.
    */
   private static final String DRIVER_CLASS = "com.branerix.erp.jdbc.JDBCDriver";
   private static final String DRIVER_URL = "jdbc:infor://localprocess";

   // class attributes
   private WizardPage     m_wizardPage;
   /**
    * Exactly one of the two page fields is set, depending on the constructor used; setMessage and
    * getShell use whichever is non-null.
    */
   private PreferencePage m_propertyPage;
   private String m_defaultMessage;

   // GUI components
   private Button m_testButton;

   /**
    * Default constructor. Create helper class for wizard page.
    * 
    * @param a_wizardPage
    */
   public BdbDataSourcePageHelper(WizardPage a_wizardPage)
   {
      m_wizardPage = a_wizardPage;
      m_defaultMessage = BdbUIPlugin.getResourceString("datasourceeditor.create.datasource");
   }

   /**
    * Create helper class for property page
    * 
    * @param a_propertyPage
    */
   public BdbDataSourcePageHelper(PreferencePage a_propertyPage)
   {
      m_propertyPage = a_propertyPage;
      m_defaultMessage = BdbUIPlugin.getResourceString("datasourceeditor.edit.datasource");
   }

   /**
    * On click of 'Finish' on data source wizards, collect custom properties
    * 
    * @param a_folderProperties
    *           properties corresponding to folder nodes
    * @return updated properties corresponding to collected custom properties
    */
   Properties collectCustomProperties(Properties a_folderProperties)
   {

      // The given object is changed in place and returned, so a caller that passes its own
      // properties sees the new values; null gives a fresh set.
      if (a_folderProperties == null)
      {
         a_folderProperties = new Properties();
      }

      // These seven keys are always overwritten, whatever they held before; user, password, JNDI
      // name and both profile entries become empty strings.
      a_folderProperties.setProperty("odaDriverClass", DRIVER_CLASS);
      a_folderProperties.setProperty("odaURL", DRIVER_URL);
      a_folderProperties.setProperty("odaUser", EMPTY_STRING);
      a_folderProperties.setProperty("odaPassword", EMPTY_STRING);
      a_folderProperties.setProperty("odaJndiName", EMPTY_STRING);
      a_folderProperties.setProperty("OdaConnProfileName", EMPTY_STRING);
      a_folderProperties.setProperty("OdaConnProfileStorePath", EMPTY_STRING);

      return a_folderProperties;
   }

   /**
    * On invocation, creates wizard page custom control.
    * 
    * @param parent
    */
   void createCustomControl(Composite parent)
   {
      // Two-column grid: each caption label is followed by its value label, and the Test button
      // takes the first cell of the next row.
      Composite control = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.numColumns = 2;
      control.setLayout(layout);

      // create labels
      new Label(control, SWT.LEFT).setText(BdbUIPlugin.getResourceString("datasourceeditor.label.driver.class"));
      new Label(control, SWT.LEFT).setText(DRIVER_CLASS);
     
      new Label(control, SWT.LEFT).setText(BdbUIPlugin.getResourceString("datasourceeditor.label.url"));
      new Label(control, SWT.LEFT).setText(DRIVER_URL);
      
      // set message
      setMessage(m_defaultMessage);
   
      // create test button
      m_testButton = new Button(control, SWT.PUSH);
      m_testButton.setText(BdbUIPlugin.getResourceString("datasourceeditor.label.test"));
      m_testButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
      
      // Must run after the button is created, because the listener setup uses m_testButton.
      addListeners();
   }

   /**
    * Add listener for the Test button
    */
   private void addListeners()
   {
      //add listener in order to test connection with BDE
      m_testButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // Disabled while the test runs so that repeated clicks cannot start overlapping tests;
            // it is enabled again after either dialog closes.
            m_testButton.setEnabled(false);
            try
            {
               if (testConnection())
               {
                  MessageDialog.openInformation(getShell(), BdbUIPlugin.getResourceString("datasourceeditor.connection.test"), BdbUIPlugin.getResourceString("datasourceeditor.connection.success"));
               }
               else
               {
                  // A false result is wrapped in an exception only so that the same error dialog
                  // is shown as for a thrown failure.
                  OdaException ex = new OdaException(BdbUIPlugin.getResourceString("datasourceeditor.connection.failed"));
                  ExceptionHandler.showException(getShell(), BdbUIPlugin.getResourceString("datasourceeditor.connection.test"), BdbUIPlugin.getResourceString("datasourceeditor.connection.failed"), ex);
               }
            }
            catch(OdaException e1)
            {
               ExceptionHandler.showException(getShell(), BdbUIPlugin.getResourceString("datasourceeditor.connection.test"), e1.getLocalizedMessage(), e1);
            }
            m_testButton.setEnabled(true);
         }
      });            
   }
   
   /**
    * Return whether connection can be made
    * @return true if connection is OK, otherwise false
    * @throws OdaException when something goes wrong.
    */
   private boolean testConnection() throws OdaException
   {
      // Only the fixed driver class and URL are supplied; the other three arguments are null.
      return DriverLoader.testConnection(DRIVER_CLASS, DRIVER_URL, null, null, null);
   }

   /**
    * Set message on wizard page/property page
    * @param message
    */
   private void setMessage(String message)
   {
      if (m_wizardPage != null)
      {
         m_wizardPage.setMessage(message);
      }
      else if (m_propertyPage != null)
      {
         m_propertyPage.setMessage(message);
      }
   }

   /**
    * Returns the shell of wizard page/property page
    * @return shell of wizard page/property page
    */
   private Shell getShell()
   {
      if (m_wizardPage != null)
         return m_wizardPage.getShell();
      else if (m_propertyPage != null)
         return m_propertyPage.getShell();
      // Reached only when the helper was built with a null page.
      return null;
   }   
}
