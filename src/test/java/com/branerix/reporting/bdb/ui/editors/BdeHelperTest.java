/*
 * Exercises BdeHelper's browsing of the ERP repository against the sample BSE folder stubs/bse,
 * with the plug-in started once around all tests. BdeHelper reads the BSE path from the shared
 * preference store each time it connects, so a test changes the path by setting it there.
 */
package com.branerix.reporting.bdb.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branerix.reporting.bdb.ui.BdbUIPlugin;
import com.branerix.reporting.bdb.ui.editors.BdeHelper.ModelNode;

import host.ReportDesignerHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class BdeHelperTest
{
   private static final String SAMPLE_BSE = new File("stubs/bse").getAbsolutePath();

   private static PreferenceStore s_store = new PreferenceStore();
   private static BdbUIPlugin     s_plugin;

   @BeforeAll
   public static void startPlugin() throws Exception
   {
      s_plugin = ReportDesignerHost.startPlugin(s_store);
   }

   @AfterAll
   public static void stopPlugin() throws Exception
   {
      ReportDesignerHost.stopPlugin(s_plugin);
   }

   @Test
   public void browsesPackagesModulesTablesAndColumns() throws Exception
   {
      s_store.setValue("bsePath", SAMPLE_BSE);
      BdeHelper helper = new BdeHelper();
      List<ModelNode> packages = helper.getPackages();
      // Packages and modules come back directly, while tables and columns load asynchronously
      // through load, which waits for the loading callback.
      assertEquals("[tc (Common), td (Order Management)]", packages.toString());
      assertEquals("[mcs (Master Data), ibd (Item Base Data)]", packages.get(0).getChildren().toString());

      List<ModelNode> tables = ReportDesignerHost.load(packages.get(0).getChildren().get(0));
      assertEquals("[tcmcs003 (Warehouses), tcmcs010 (Countries)]", tables.toString());
      assertEquals("[cwar (Warehouse), dsca (Description)]", ReportDesignerHost.load(tables.get(0)).toString());
      helper.closeBdeManager();
   }

   @Test
   public void failedConnectionIsLoggedAndTriedAgain()
   {
      // outside a running platform the plug-in's log is written to standard output
      PrintStream out = System.out;
      ByteArrayOutputStream log = new ByteArrayOutputStream();
      s_store.setValue("bsePath", "/no/such/bse");
      BdeHelper helper = new BdeHelper();
      // Output is redirected only around the failing call, so the captured log holds just that
      // failure.
      System.setOut(new PrintStream(log, true));
      try
      {
         // A repository that can't be read gives null instead of an exception and logs an error
         // status carrying the missing file's path.
         assertNull(helper.getBdeManager());
      }
      finally
      {
         System.setOut(out);
      }
      assertTrue(log.toString().startsWith("Status ERROR: com.branerix.reporting.bdb.ui"), log.toString());
      assertTrue(log.toString().contains("/no/such/bse/repository.xml"), log.toString());

      // The same helper connects once the path is valid, so a failed attempt is not remembered.
      s_store.setValue("bsePath", SAMPLE_BSE);
      assertNotNull(helper.getBdeManager());
      helper.closeBdeManager();
   }
}
