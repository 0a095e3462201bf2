/*
 * Drives the BDB data source wizard page and property page on SWT shells inside a plug-in started
 * once for the class. It checks which ODA keys each page writes into the properties it is handed,
 * and presses the Test button with and without the ERP JDBC driver loadable, reading the dialog
 * that opens.
 */
package com.branerix.reporting.bdb.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branerix.reporting.bdb.ui.BdbUIPlugin;

import host.ReportDesignerHost;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class BdbDataSourcePagesTest
{
   /**
    * Expected ODA keys after a page writes its settings: driver class and URL set, and every other
    * key an empty string.
    */
   private static final Map<String, String> ODA_KEYS = Map.of(
         "odaDriverClass", "com.branerix.erp.jdbc.JDBCDriver", "odaURL", "jdbc:infor://localprocess",
         "odaUser", "", "odaPassword", "", "odaJndiName", "",
         "OdaConnProfileName", "", "OdaConnProfileStorePath", "");

   private static BdbUIPlugin s_plugin;

   @BeforeAll
   public static void startPlugin() throws Exception
   {
      s_plugin = ReportDesignerHost.startPlugin(new PreferenceStore());
   }

   @AfterAll
   public static void stopPlugin() throws Exception
   {
      ReportDesignerHost.stopPlugin(s_plugin);
   }

   @Test
   public void wizardFinishWritesOdaKeysIntoInitialProperties()
   {
      Properties initial = new Properties();
      initial.setProperty("odaUser", "report");
      initial.setProperty("name", "BDB");
      BdbDataSourceWizard page = new BdbDataSourceWizard("bdb");
      page.setInitialProperties(initial);
      // Before the control exists, collecting leaves the initial properties untouched.
      assertSame(initial, page.collectCustomProperties());
      assertEquals(Map.of("odaUser", "report", "name", "BDB"), new HashMap<Object, Object>(initial));

      Shell shell = new Shell(Display.getDefault());
      // Creating the control is what makes collecting write the ODA keys: the initial odaUser
      // "report" becomes "" and the unrelated name key survives.
      page.createControl(shell);
      shell.dispose();
      assertSame(initial, page.collectCustomProperties());
      Map<String, String> expected = new HashMap<String, String>(ODA_KEYS);
      expected.put("name", "BDB");
      assertEquals(expected, new HashMap<Object, Object>(initial));
   }

   @Test
   public void propertyPageShowsEditMessageAndKeepsOtherProperties()
   {
      BdbDataSourcePropertyPage page = new BdbDataSourcePropertyPage();
      Shell shell = new Shell(Display.getDefault());
      page.createControl(shell);
      shell.dispose();
      assertEquals("Edit the BDB data source.", page.getMessage());
      Properties edited = new Properties();
      edited.setProperty("name", "BDB");
      // The page writes into the object passed in and returns that same object.
      assertSame(edited, page.collectCustomProperties(edited));
      Map<String, String> expected = new HashMap<String, String>(ODA_KEYS);
      expected.put("name", "BDB");
      assertEquals(expected, new HashMap<Object, Object>(edited));
   }

   @Test
   public void testButtonShowsSuccess()
   {
      assertEquals("Test Connection: The connection succeeded.", pressTest(new BdbDataSourceWizard("bdb")));
   }

   @Test
   public void testButtonShowsErrorWhenDriverIsMissing() throws Exception
   {
      // the designer without the ERP's JDBC driver
      URL classes = BdbDataSourceWizard.class.getProtectionDomain().getCodeSource().getLocation();
      // Child-first loader over the plug-in's classes: ERP driver classes always fail, the page's
      // package and BIRT classes are defined again here so that their lookups of the driver go
      // through this loader, and all other classes come from the parent.
      ClassLoader withoutDriver = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader())
      {
         protected Class<?> loadClass(String a_name, boolean a_resolve) throws ClassNotFoundException
         {
            if (a_name.startsWith("com.branerix.erp."))
            {
               throw new ClassNotFoundException(a_name);
            }
            if (a_name.startsWith(BdbDataSourceWizard.class.getPackageName()) || a_name.startsWith("org.eclipse.birt."))
            {
               // Holding the lock and checking findLoadedClass first stops a class from being
               // defined twice, which would throw LinkageError.
               synchronized (getClassLoadingLock(a_name))
               {
                  Class<?> loaded = findLoadedClass(a_name);
                  return loaded != null ? loaded : findClass(a_name);
               }
            }
            return super.loadClass(a_name, a_resolve);
         }
      };
      // Reflection is needed because this copy of the page class differs from the one the test
      // compiled against; only WizardPage, from the parent loader, is shared.
      WizardPage page = (WizardPage) withoutDriver.loadClass(BdbDataSourceWizard.class.getName())
            .getConstructor(String.class).newInstance("bdb");
      String dialog = pressTest(page);
      assertTrue(dialog.startsWith("Test Connection: java.lang.ClassNotFoundException: com.branerix.erp.jdbc.JDBCDriver"), dialog);
   }

   /**
    * Presses the page's Test button and closes the dialog it opens.
    * 
    * @return the dialog's title and texts
    */
   private static String pressTest(WizardPage a_page)
   {
      Display display = Display.getDefault();
      Shell shell = new Shell(display);
      a_page.createControl(shell);
      Button test = (Button) find(shell, Button.class);
      StringBuilder dialogText = new StringBuilder();
      // Queued before the press, this runnable runs in the first event loop that dispatches, which
      // is the dialog's own when the press opens one; it records each shell other than the page's
      // as title, colon and first non-empty label, then closes it.
      display.asyncExec(() ->
      {
         for (Shell dialog : display.getShells())
         {
            if (dialog != shell)
            {
               dialogText.append(dialog.getText()).append(": ").append(((Label) find(dialog, Label.class)).getText());
               dialog.close();
            }
         }
      });
      test.notifyListeners(SWT.Selection, new Event());
      while (display.readAndDispatch());
      assertTrue(test.isEnabled());
      shell.dispose();
      return dialogText.toString();
   }

   /**
    * @return the first control of the type below the parent, labels without text left out
    */
   private static Control find(Composite a_parent, Class<? extends Control> a_type)
   {
      for (Control child : a_parent.getChildren())
      {
         // Empty labels are passed over so that the dialog's message label is the one found.
         if (a_type.isInstance(child) && !(child instanceof Label && ((Label) child).getText().isEmpty()))
         {
            return child;
         }
         // Depth-first in child order: a match inside an earlier child wins over a later sibling.
         Control found = child instanceof Composite ? find((Composite) child, a_type) : null;
         if (found != null)
         {
            return found;
         }
      }
      return null;
   }
}
