/*
 * The host example: it does the report designer's part for this plug-in and no more. It starts the
 * plug-in in an OSGi framework and runs one job per argument:
 *   preferences       the Preferences dialog with the BDB page; prints the connection properties
 *   new-datasource    the new data source wizard; Finish prints the data source's properties
 *   edit-datasource   the data source's property dialog; OK prints the data source's properties
 *   browse            prints the ERP repository: packages, modules, tables and columns
 * The preferences are kept between runs in the file named by the system property bdb.preferences,
 * by default ~/.bdb-ui.prefs.
 */
package host;

import com.branerix.reporting.bdb.ui.BdbUIPlugin;
import com.branerix.reporting.bdb.ui.editors.BdbDataSourcePropertyPage;
import com.branerix.reporting.bdb.ui.editors.BdbDataSourceWizard;
import com.branerix.reporting.bdb.ui.editors.BdeHelper;
import com.branerix.reporting.bdb.ui.editors.BdeHelper.ModelNode;
import com.branerix.reporting.bdb.ui.preferences.BdbPreferencePage;
import com.branerix.reporting.bdb.ui.preferences.BdbPreferenceStore;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class ReportDesignerHost
{
   private static Framework s_framework;

   public static void main(String[] a_args) throws Exception
   {
      String mode = a_args.length > 0 ? a_args[0] : "";
      File file = new File(System.getProperty("bdb.preferences",
            System.getProperty("user.home") + File.separator + ".bdb-ui.prefs"));
      PreferenceStore store = new PreferenceStore(file.getPath());
      if (file.exists())
      {
         store.load();
      }
      BdbUIPlugin plugin = startPlugin(store);
      // this thread is the designer's UI thread
      Display.getDefault();
      try
      {
         switch (mode)
         {
            case "preferences":
               if (openPreferences(new PreferenceNode("bdb", "BDB", null, BdbPreferencePage.class.getName())))
               {
                  store.save();
               }
               print(new BdbPreferenceStore().getConnectionProperties());
               break;
            case "new-datasource":
               newDataSource();
               break;
            case "edit-datasource":
               editDataSource();
               break;
            case "browse":
               browse();
               break;
            default:
               System.err.println("usage: ReportDesignerHost preferences|new-datasource|edit-datasource|browse");
         }
      }
      finally
      {
         stopPlugin(plugin);
      }
   }

   /**
    * Starts the plug-in as the designer does, in a running OSGi framework, with the designer's
    * preference store.
    */
   public static BdbUIPlugin startPlugin(final IPreferenceStore a_store) throws Exception
   {
      Map<String, String> config = new HashMap<String, String>();
      config.put(Constants.FRAMEWORK_STORAGE, System.getProperty("java.io.tmpdir") + File.separator + "bdb-host-osgi");
      config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
      s_framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
      s_framework.start();
      BdbUIPlugin plugin = new BdbUIPlugin()
      {
         public IPreferenceStore getPreferenceStore()
         {
            return a_store;
         }
      };
      plugin.start(s_framework.getBundleContext());
      return plugin;
   }

   public static void stopPlugin(BdbUIPlugin a_plugin) throws Exception
   {
      a_plugin.stop(s_framework.getBundleContext());
      s_framework.stop();
      s_framework.waitForStop(10000);
   }

   /**
    * @return whether the dialog was closed with OK
    */
   private static boolean openPreferences(PreferenceNode a_node)
   {
      PreferenceManager manager = new PreferenceManager();
      manager.addToRoot(a_node);
      return new PreferenceDialog(null, manager).open() == Window.OK;
   }

   private static void newDataSource()
   {
      final BdbDataSourceWizard page = new BdbDataSourceWizard("bdb");
      page.setTitle("BDB Data Source");
      Properties initial = new Properties();
      initial.setProperty("odaUser", "initial user");
      page.setInitialProperties(initial);
      Wizard wizard = new Wizard()
      {
         public void addPages()
         {
            addPage(page);
         }

         public boolean performFinish()
         {
            print(page.collectCustomProperties());
            return true;
         }
      };
      wizard.setWindowTitle("New Data Source");
      new WizardDialog(null, wizard).open();
   }

   private static void editDataSource()
   {
      final Properties properties = new Properties();
      properties.setProperty("odaDriverClass", "com.branerix.erp.jdbc.JDBCDriver");
      properties.setProperty("odaURL", "jdbc:infor://localprocess");
      BdbDataSourcePropertyPage page = new BdbDataSourcePropertyPage();
      page.setTitle("BDB Data Source");
      page.setElement(new IAdaptable()
      {
         public <T> T getAdapter(Class<T> a_type)
         {
            return a_type.isInstance(properties) ? a_type.cast(properties) : null;
         }
      });
      if (openPreferences(new PreferenceNode("datasource", page)))
      {
         print(page.collectCustomProperties(properties));
      }
   }

   private static void browse() throws InterruptedException
   {
      BdeHelper helper = new BdeHelper();
      for (ModelNode pkg : helper.getPackages())
      {
         System.out.println(pkg);
         for (ModelNode module : pkg.getChildren())
         {
            System.out.println("   " + module);
            for (ModelNode table : load(module))
            {
               System.out.println("      " + table);
               for (ModelNode column : load(table))
               {
                  System.out.println("         " + column);
               }
            }
         }
      }
      helper.closeBdeManager();
   }

   /**
    * @return the node's children, once its loading has called back
    */
   public static List<ModelNode> load(ModelNode a_node) throws InterruptedException
   {
      CountDownLatch loaded = new CountDownLatch(1);
      a_node.loadChildren(loaded::countDown);
      loaded.await(60, TimeUnit.SECONDS);
      return a_node.getChildren();
   }

   private static void print(Properties a_properties)
   {
      new TreeMap<Object, Object>(a_properties).forEach((a_key, a_value) -> System.out.println(a_key + "=" + a_value));
   }
}
