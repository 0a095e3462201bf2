/*
 * Checks the plug-in's life cycle as the host drives it: the started instance becomes the shared
 * default, message keys resolve from its resources, and stopping clears the default again.
 */
package com.branerix.reporting.bdb.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import host.ReportDesignerHost;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

public class BdbUIPluginTest
{
   @Test
   public void startLoadsMessagesAndStopClearsDefault() throws Exception
   {
      BdbUIPlugin plugin = ReportDesignerHost.startPlugin(new PreferenceStore());
      assertSame(plugin, BdbUIPlugin.getDefault());
      assertEquals("Host name:", BdbUIPlugin.getResourceString("preferencepage.hostname"));
      // A key with no message comes back unchanged rather than as null or an error.
      assertEquals("no.such.key", BdbUIPlugin.getResourceString("no.such.key"));

      ReportDesignerHost.stopPlugin(plugin);
      assertNull(BdbUIPlugin.getDefault());
   }
}
