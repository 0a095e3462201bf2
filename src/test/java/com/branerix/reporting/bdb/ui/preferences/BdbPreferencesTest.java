/*
 * Tests the BDB preference page and BdbPreferenceStore on a fresh in-memory preference store per
 * test, with the plug-in started before and stopped after each test. The page's controls are found
 * by type in creation order, and events are fired by hand to imitate a user choosing a protocol or
 * typing a port.
 */
package com.branerix.reporting.bdb.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branerix.reporting.bdb.ui.BdbUIPlugin;

import host.ReportDesignerHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class BdbPreferencesTest
{
   private PreferenceStore m_store = new PreferenceStore();
   private BdbUIPlugin     m_plugin;

   @BeforeEach
   public void startPlugin() throws Exception
   {
      m_plugin = ReportDesignerHost.startPlugin(m_store);
   }

   @AfterEach
   public void stopPlugin() throws Exception
   {
      ReportDesignerHost.stopPlugin(m_plugin);
   }

   @Test
   public void pageSwitchesPortWithProtocolAndStoresOnOk()
   {
      Shell shell = new Shell(Display.getDefault());
      BdbPreferencePage page = new BdbPreferencePage();
      page.createControl(shell);
      // hostname, BSE path, company, user, password, port, bshell
      List<Text> texts = controls(shell, Text.class);
      Text port = texts.get(5);
      Combo protocol = controls(shell, Combo.class).get(0);
      // With RExec selected by default the port is fixed at 512 and can't be edited; choosing
      // BaanLogin switches it to 7150 and makes it editable.
      assertEquals("512", port.getText());
      assertFalse(port.isEnabled());

      select(protocol, "BaanLogin");
      assertEquals("7150", port.getText());
      assertTrue(port.isEnabled());
      select(protocol, "RExec");
      assertEquals("512", port.getText());
      assertFalse(port.isEnabled());

      texts.get(0).setText("erp.example");
      texts.get(4).setText("secret");
      select(protocol, "BaanLogin");
      type(port, "70000");
      // The page validates on the KeyUp listener, which is why type fires that event after setting
      // the text.
      assertFalse(page.isValid());
      type(port, "7200");
      assertTrue(page.isValid());
      assertTrue(page.performOk());
      shell.dispose();

      assertEquals("erp.example", m_store.getString("hostname"));
      // The protocol is stored in lower case, the port as an int, and the bshell value under the
      // key "bhell".
      assertEquals("baanlogin", m_store.getString("protocol"));
      assertEquals(7200, m_store.getInt("portNr"));
      assertEquals("bshell", m_store.getString("bhell"));
      // The password is stored encoded, and a BdbPreferenceStore, which reads this same plug-in
      // store, gives it back as plain text.
      assertNotEquals("secret", m_store.getString("password"));
      assertEquals("secret", new BdbPreferenceStore().getString("password"));
   }

   @Test
   public void connectionPropertiesComeFromStoredValuesAndDefaults()
   {
      BdbPreferenceStore store = new BdbPreferenceStore();
      store.setValue("hostname", "erp.example");
      store.setValue("bsePath", "/opt/bse");
      store.setValue("username", "report");
      store.setValue("password", "secret");

      // Keys that were never set fall back to defaults: company number 0, protocol rexec and port
      // 512. The stored values appear under the connection's bse_ keys.
      Map<String, String> expected = Map.of("bse", "/opt/bse", "bse_hostname", "erp.example",
            "bse_ospassword", "secret", "bse_osuser", "report", "COMPNR", "0",
            "bse_protocol", "rexec", "bse_port", "512");
      assertEquals(expected, new HashMap<Object, Object>(store.getConnectionProperties()));
   }

   private static void select(Combo a_combo, String a_item)
   {
      // In SWT, select alone fires no Selection event, so the listeners are called explicitly.
      a_combo.select(a_combo.indexOf(a_item));
      a_combo.notifyListeners(SWT.Selection, new Event());
   }

   private static void type(Text a_text, String a_value)
   {
      a_text.setText(a_value);
      a_text.notifyListeners(SWT.KeyUp, new Event());
   }

   private static <T> List<T> controls(Composite a_parent, Class<T> a_type)
   {
      List<T> found = new ArrayList<T>();
      for (Control child : a_parent.getChildren())
      {
         // A matching control is not searched further, and non-matching composites are searched
         // recursively, giving controls in depth-first creation order.
         if (a_type.isInstance(child))
         {
            found.add(a_type.cast(child));
         }
         else if (child instanceof Composite)
         {
            found.addAll(controls((Composite) child, a_type));
         }
      }
      return found;
   }
}
