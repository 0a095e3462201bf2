package com.branerix.reporting.bdb.ui.editors;

import com.branerix.erpln.jca.bdeclient.BdeElementIterator;
import com.branerix.erpln.jca.bdeclient.BdeException;
import com.branerix.erpln.jca.bdeclient.BdeFilter;
import com.branerix.erpln.jca.bdeclient.BdeSelection;
import com.branerix.erpln.jca.connectivity.BdeManager;
import com.branerix.erpln.jca.connectivity.BdeResultException;
import com.branerix.erpln.jca.connectivity.JCAPlugin;
import com.branerix.reporting.bdb.ui.BdbUIConstants;
import com.branerix.reporting.bdb.ui.BdbUIPlugin;
import com.branerix.reporting.bdb.ui.preferences.BdbPreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements a model for the BDE repository.  
 * Based on the ModelRoot, ModelPackage, ModelModule, ModelTable and ModelColumn,
 * the different children of the structure can be retrieved.
 * Only the ModelRoot needs to be saved in a Java attribute,
 * as subsequent levels can be retrieved from the ModelRoot.
 * The BDE Manager is also handled by this class.
 *
 */
public class BdeHelper implements BdbUIConstants
{
   /**
    * Class attributes
    */
   private BdeManager m_bdeManager;
   /**
    * Built by the first getPackages call and kept after that, even if that first load failed;
    * packages, modules, tables and columns all hang from it.
    */
   private ModelRoot  m_root;
   
   /**
    * ModelNode represents a node in a hierarchical structure, 
    * with possible children which can be added by extending this class.
    * The root of the structure only has children.
    */
   public class ModelNode 
   {
      // structure attributes
      private ModelNode      m_parent;
      /**
       * Filled only by child constructors, so it keeps the order in which the repository returned
       * the elements.
       */
      private ArrayList<ModelNode> m_children = new ArrayList<ModelNode>();
      
      // repository attributes
      private String         m_name;
      private String         m_description;
      
      // status flag attribute
      private volatile boolean m_childrenLoaded = false;

      /**
       * Create node.  Optionally, add as child object of parent parameter
       * @param a_parent
       */
      public ModelNode(ModelNode a_parent)
      {
         // The node registers with its parent before the subclass constructor reads its name, so
         // the parent briefly holds an unnamed child.
         m_parent = a_parent;
         
         // if parent is also defined, add this object to the parent's children
         if (a_parent != null) a_parent.add(this);
      }

      /**
       * @param name the name to set
       */
      public final void setName(String name)
      {
         m_name = name;
      }

      /**
       * @return the name
       */
      public final String getName()
      {
         return m_name;
      }

      /**
       * @param description the description to set
       */
      public final void setDescription(String description)
      {
         m_description = description;
      }

      /**
       * @return the description
       */
      public final String getDescription()
      {
         return m_description;
      }

      /**
       * Return the parent object
       * @return 
       */
      public final ModelNode getParent()
      {
         return m_parent;
      }
      
      /**
       * Return all child elements.  If children not yet loaded, trigger loadChildren
       * and return an empty list.  Refreshing of the UI must happen externally.
       * @return list of children
       */
      public final List<ModelNode> getChildren()
      {
         // The first call on an unloaded node starts loading and returns an empty list. Modules
         // and tables load on a separate thread with no callback here, so the view must refresh
         // and ask again.
         if (isChildrenLoaded())
         {
            return m_children;
         }
         else
         {
            loadChildren(null);
         }
         return Collections.<ModelNode>emptyList();
      }
      
      /**
       * Return true if object has children, and children are already loaded.
       * If children not yet loaded, return true anyway to show '+' symbol.
       * @return
       */
      public final boolean hasChildren()
      {
         // Unloaded nodes report true so that the tree shows an expander before the repository is
         // queried; after loading, an empty node reports false.
         if (isChildrenLoaded())
         {
            return m_children.size() > 0;
         }
         else
         {
            return true;
         }
      }
      
      /**
       * Test whether children are loaded (so the getChildren() will 
       * return all the available information)
       * @return
       */
      public final boolean isChildrenLoaded()
      {
         return m_childrenLoaded;
      }

      /**
       * Sets the flag that children are loaded. 
       * @param a_isLoaded
       */
      public final void setChildrenLoaded(boolean a_isLoaded)
      {
         this.m_childrenLoaded = a_isLoaded;
      }
      
      /**
       * Return printable toString() of node.
       */
      @Override
      public String toString()
      {
         return getName() + " (" + getDescription() + ")";
      }

      /**
       * Add given child to children array.
       * @param a_child
       */
      private void add(ModelNode a_child)
      {
         m_children.add(a_child);
      }
      
      /**
       * Load all elements of this object in list of children, and call given a_callback 
       * runnable as soon as all are loaded.  If an overriding method loads children in 
       * a separate Thread, the callback is executed in that thread.
       * @param a_callback runnable to invoke after loading children
       */
      public void loadChildren(Runnable a_callback)
      {
         // call callback behind loading phase
         setChildrenLoaded(true);
         if (a_callback != null)
         {
            a_callback.run();
         }
      }
   }
   
   /**
    * Model root contains all the children of the model.
    */
   public class ModelRoot extends ModelNode 
   {
      public ModelRoot()
      {
         super(null);
         setName("root");
      }
   }
   
   /**
    * Model package contains multiple modules.
    */
   public class ModelPackage extends ModelNode 
   {
      public ModelPackage(ModelNode a_parent, Element a_element)
      {
         super(a_parent);
         
         // set child info
         for (Node child = a_element.getFirstChild(); child != null; child = child.getNextSibling())
         {
            String tag = child.getNodeName();
            if (tag.equals("name"))
            {
               setName(getText(child));
            }
            else if (tag.equals("description"))
            {
               setDescription(getText(child));
            }
            else if (tag.equals("SubGroup"))
            {
               new ModelModule(this, (Element) child);
            }
         }
         setChildrenLoaded(true);
      }
   }

   /**
    * Model module contains multiple tables.
    */
   public class ModelModule extends ModelNode 
   {
      /**
       * Set while a worker thread is loading tables, so that repeated expand requests start only
       * one thread.
       */
      private boolean m_loading = false;
      
      public ModelModule(ModelNode a_parent, Element a_element)
      {
         super(a_parent);
         
         // set child info
         for (Node child = a_element.getFirstChild(); child != null; child = child.getNextSibling())
         {
            String tag = child.getNodeName();
            if (tag.equals("subGroupName"))
            {
               setName(getText(child));
            }
            else if (tag.equals("subGroupDescription"))
            {
               setDescription(getText(child));
            }
         }
      }
      
      /**
       * Load tables
       */
      @Override
      public void loadChildren(final Runnable a_callback)
      {
         // The check and the set happen under one lock, so two concurrent callers cannot both
         // start a thread.
         synchronized (this)
         {
            if (m_loading)
            {
               return;
            }
            m_loading = true;
         }
         new Thread(new Runnable()
         {
            public void run()
            {
               try
               {
                  loadTables(ModelModule.this);
                  // loadTables catches its own exceptions, so the node is marked loaded even when
                  // the list failed. It then stays empty and getChildren does not retry. The
                  // callback runs on the worker thread, not the UI thread.
                  setChildrenLoaded(true);
                  if (a_callback != null)
                  {
                     a_callback.run();
                  }
               }
               catch(Exception ex)
               {
                  Status error = new Status(IStatus.ERROR, BdbUIPlugin.PLUGIN_ID, Status.OK, ex.getMessage(), ex);
                  BdbUIPlugin.getDefault().getLog().log(error);
               }
               finally
               {
                  // Cleared even on failure, so a later explicit loadChildren call can start a new
                  // thread.
                  m_loading = false;
               }
            }
         }).start();
      }

      /**
       * Load all tables of the given module.
       */
      private void loadTables(ModelModule a_module)
      {
         // connect repository
         BdeManager manager = getBdeManager();
         // A null module attaches the listed tables to the root instead of to a module.
         ModelNode parent = null;
         
         try
         {
   
            // set list params
            BdeFilter filter = null;
            BdeSelection selection = manager.createBdeSelection();
            selection.addSelection("Table.name");
            selection.addSelection("Table.description");
            
            // define parent for attaching this childrens
            if (a_module == null)
            {
               // no module selected yet, find all tables
               parent = m_root;
            }
            else
            {
               // submodule selected, find only relevant tables
               parent = a_module;
               
               // create filter
               ModelPackage pkg = (ModelPackage) a_module.getParent();
               String groupName = pkg.getName();
               String subGroupName = a_module.getName();
               filter = manager.createBdeFilter();
               // The pattern is the package name, then the module name, then '*'. For example,
               // package "ab" and module "cde" give "abcde*", which matches table names with that
               // prefix.
               filter.setExpression(filter.createComparisonEqual("Table.name", groupName + subGroupName + '*'));
            }
            
            try
            {
               // execute list
               BdeElementIterator iterator = manager.executeList("Table", "list", selection, filter);
   
               // Information messages are shown to the user, but the listed tables are still
               // processed.
               if (manager.hasInformation()) 
               {
                  IStatus status = manager.getStatusFromInformation();
                  if(status != null) 
                  {
                     showErrorDialog( BdbUIPlugin.getResourceString("bde.retrieving.table.info"), 
                                      BdbUIPlugin.getResourceString("bde.repository.info"),
                                      status );
                  }
               }
   
               while(iterator.hasNext()) 
               {
                  Element elem = iterator.nextElement();
                  // Only elements named Table become nodes; any other element in the result is
                  // skipped.
                  if(elem.getNodeName().equals("Table")) 
                  { 
                     new ModelTable(parent, elem);
                  }
               }
            }
            catch (BdeResultException e)
            {
               // log exception in the Eclipse log and inform the user about the unsuccessful connection
               IStatus error = e.getStatusFromBdeException();
               // Repository errors are logged and shown in a dialog; any other exception reaches
               // the outer catch and is only logged.
               BdbUIPlugin.getDefault().getLog().log(error);
               showErrorDialog(BdbUIPlugin.getResourceString("bde.retrieving.table.info"), 
                                                BdbUIPlugin.getResourceString("bde.failed.retrieve.tables"), 
                                                error);
            }
         }
         catch (Exception ex)
         {
            Status error = new Status(IStatus.ERROR, BdbUIPlugin.PLUGIN_ID, Status.OK, ex.getMessage(), ex);
            BdbUIPlugin.getDefault().getLog().log(error);
         }
      }
   }
   
   /**
    * Model table contains multiple columns.
    */
   public class ModelTable extends ModelNode 
   {
      private boolean m_loading = false;

      public ModelTable(ModelNode a_parent, Element a_element)
      {
         super(a_parent);
         
         // set child info
         for (Node child = a_element.getFirstChild(); child != null; child = child.getNextSibling())
         {
            String tag = child.getNodeName();
            if (tag.equals("name"))
            {
               setName(getText(child));
            }
            else if (tag.equals("description"))
            {
               setDescription(getText(child));
            }
         }
      }
      
      /**
       * Load columns
       */
      @Override
      public void loadChildren(final Runnable a_callback)
      {
         // The check and the set happen under one lock, so only one column-loading thread runs per
         // table at a time.
         synchronized (this)
         {
            if (m_loading)
            {
               return;
            }
            m_loading = true;
         }
         new Thread(new Runnable()
         {
            public void run()
            {
               try
               {
                  loadColumns(ModelTable.this);
                  // loadColumns catches its own exceptions, so a failed lookup still marks the
                  // table loaded with no columns. The callback runs on the worker thread.
                  setChildrenLoaded(true);
                  if (a_callback != null)
                  {
                     a_callback.run();
                  }
               }
               catch(Exception ex)
               {
                  Status error = new Status(IStatus.ERROR, BdbUIPlugin.PLUGIN_ID, Status.OK, ex.getMessage(), ex);
                  BdbUIPlugin.getDefault().getLog().log(error);
               }
               finally
               {
                  m_loading = false;
               }
            }
         }).start();
      }

      /**
       * Load all columns of the given table.
       */
      private void loadColumns(ModelTable a_table)
      {
         // check parameter
         if (a_table == null) return;

         // connect repository
         BdeManager manager = getBdeManager();
         
         try
         {
   
            // define show parameters
            try
            {
               // The request is <Table><name>tableName</name></Table>; the show action returns the
               // table's full description.
               Element dataArea = createElement("Table", "name", a_table.getName());
               Element tableInfo = manager.executeShow(dataArea, "show", (BdeSelection) null, (BdeFilter) null);
   
               if (manager.hasInformation()) 
               {
                  IStatus status = manager.getStatusFromInformation();
                  if(status != null) 
                  {
                     showErrorDialog( BdbUIPlugin.getResourceString("bde.retrieving.table.info"), 
                                      BdbUIPlugin.getResourceString("bde.repository.info"),
                                      status );
                  }
               }
   
               // getElementsByTagName searches all descendants, so Column elements at any depth in
               // the reply are taken.
               NodeList columns = tableInfo.getElementsByTagName("Column");
               for (int i=0; i<columns.getLength(); i++)
               {
                  Node col = columns.item(i);
                  if (col instanceof Element)
                  {
                     new ModelColumn(a_table, (Element) col);
                  }
               }
            }
            catch (BdeResultException e)
            {
               // log exception in the Eclipse log and inform the user about the unsuccessful connection
               IStatus error = e.getStatusFromBdeException();
               BdbUIPlugin.getDefault().getLog().log(error);
               showErrorDialog(BdbUIPlugin.getResourceString("bde.retrieving.table.info"), 
                                                BdbUIPlugin.getResourceString("bde.failed.retrieve.tables"), 
                                                error);
            }
         }
         catch (Exception ex)
         {
            Status error = new Status(IStatus.ERROR, BdbUIPlugin.PLUGIN_ID, Status.OK, ex.getMessage(), ex);
            BdbUIPlugin.getDefault().getLog().log(error);
         }
      }
   }

   /**
    * Model column metadata.
    */
   public class ModelColumn extends ModelNode 
   {
      public ModelColumn(ModelNode a_parent, Element a_element)
      {
         super(a_parent);
         
         // set child info
         for (Node child = a_element.getFirstChild(); child != null; child = child.getNextSibling())
         {
            String tag = child.getNodeName();
            if (tag.equals("name"))
            {
               setName(getText(child));
            }
            else if (tag.equals("description"))
            {
               setDescription(getText(child));
            }
         }
         // Columns are leaves: marking them loaded makes hasChildren return false, so no expander
         // is shown.
         setChildrenLoaded(true);
      }
   }
   
   /**
    * Return the Model Packages (with children if already retrieved from
    * previous time).
    * 
    * @return
    */
   public List<ModelNode> getPackages()
   {
      // The first call builds the whole package and module tree on the caller's thread and blocks
      // on the repository. Later calls reuse it.
      if (m_root == null)
      {
         initializeRoot();
      }

      return m_root.getChildren();
   }
   
   /**
    * initializeRoot 
    * starts all the initialization and instantiate the root of the model.
    */
   private void initializeRoot()
   {
      try
      {
         // create root object
         m_root = new ModelRoot();

         // connect repository
         BdeManager bdeManager = getBdeManager();
         
         if (bdeManager != null)
         {
            BdeSelection selection = bdeManager.createBdeSelection();
            selection.addSelection("name");
            selection.addSelection("description");
            selection.addSelection("subGroupName");
            selection.addSelection("subGroupDescription");
            
            // Each Group element carries its name, description and SubGroup children, so packages
            // and their modules are built from this one request.
            BdeElementIterator iterator = bdeManager.executeList("Group", "list", selection, null);
   
            while(iterator.hasNext())
            {
               Element elem = iterator.nextElement();
               if(elem.getNodeName().equals("Group"))
               {
                  new ModelPackage(m_root, elem);
               }
            }
         }
         else
         {
            // Without a manager the user is sent to the preferences, and the root is still marked
            // loaded with no children.
            IStatus status = new Status(IStatus.ERROR, BdbUIPlugin.PLUGIN_ID, 
                  BdbUIPlugin.getResourceString("bde.failed.create.manager"));
            showErrorDialog( BdbUIPlugin.getResourceString("bde.failed.connect.erpln"), 
                             BdbUIPlugin.getResourceString("bde.check.preferences"), 
                             status );
         }
         // Skipped if the listing throws. The root then stays unloaded until getChildren marks it
         // loaded through the base loadChildren.
         m_root.setChildrenLoaded(true);
      }
      catch(Exception ex) 
      {
         IStatus error = new Status(IStatus.ERROR, BdbUIPlugin.PLUGIN_ID, Status.OK, ex.getMessage(), ex);
         BdbUIPlugin.getDefault().getLog().log(error);
         showErrorDialog( BdbUIPlugin.getResourceString("bde.retrieving.package.info"), 
                          BdbUIPlugin.getResourceString("bde.failed.retrieve.packages"), 
                          error );
      }
   }
   
   
   /**
    * Try to establish BdeManager connection through the preferences
    * set in the plugin. Return the connection manager if possible.
    * Return null in case of trouble.
    * 
    * @return BdeManager.
    */
   public BdeManager getBdeManager() 
   {
      // The manager is cached after the first success. On failure the field stays null, so the
      // next call tries again.
      if( m_bdeManager == null )
      {
        try 
        {
           // use preferences to create a BdeManager
           BdbPreferenceStore preferenceStore = new BdbPreferenceStore();
           m_bdeManager = JCAPlugin.getDefault().getBdeManager( 
                 preferenceStore.getString(PREF_PROTOCOL),
                 preferenceStore.getString(PREF_HOSTNAME), 
                 preferenceStore.getInt(PREF_PORT),
                 preferenceStore.getString(PREF_USERNAME), 
                 preferenceStore.getString(PREF_PASSWORD),
                 preferenceStore.getString(PREF_BSE_PATH), 
                 0,
                 preferenceStore.getString(PREF_BSHELL));
        } 
        catch(BdeException ex) 
        {
           // The log entry adds the deepest available cause message on a new line after the
           // general text.
           String detailMessage = getRootCauseMessage( ex );
           IStatus error = new Status(IStatus.ERROR, BdbUIPlugin.PLUGIN_ID, Status.OK, 
                 BdbUIPlugin.getResourceString("bde.failed.create.connection") + "\n" + detailMessage, ex);
           BdbUIPlugin.getDefault().getLog().log(error);
        }
      }
      return m_bdeManager;
   }
   
   /**
    * Close connection between Eclipse editor and the BSE.
    */
   public void closeBdeManager()
   {
      if( m_bdeManager != null )
      {
         // The field is cleared so that the next getBdeManager call opens a new connection from
         // the current preferences.
         m_bdeManager.closeConnection();
         m_bdeManager = null;
      }
   }
   
   /**
    * Return text of element node.
    * @param node
    * @return
    */
   public static String getText( Node node )
   {
      // get text value of given element node
      final StringBuffer sb = new StringBuffer();
      // Only direct text children are joined. Nested elements and CDATA sections add nothing, and
      // an element with no text gives "".
      for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) 
      {
         if(child.getNodeType() == Node.TEXT_NODE) 
         {
            sb.append(child.getNodeValue());
         }
      }
      return sb.toString();
   }
   
   /**
    * 
    * Create element with specified name or value
    * 
    * @param a_elementName   corresponding XML element endpoint
    * @param a_childName     child XML element endpoint
    * @param a_childText     String representation of the subelement  
    * @return
    */
   public static Element createElement( String a_elementName, String a_childName, String a_childText )
   {
      // A new document is built for every call; the element is returned unattached and still
      // belongs to that document.
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

      // configure builder factory
      dbf.setNamespaceAware(true);
      dbf.setIgnoringElementContentWhitespace(true);
      DocumentBuilder db = null;
      try {
         db = dbf.newDocumentBuilder();
      } catch (ParserConfigurationException e) {
         // Returns null if no parser can be configured, and also when a_elementName is null.
         return null;
      }

      // create new document
      Document doc = db.newDocument();
      Element returnElement = null;
      if(a_elementName != null)
      {
         returnElement = doc.createElement(a_elementName);
         // A null child name gives a bare element; a null child text gives an empty child element.
         if(a_childName != null)
         {
            Element field = doc.createElement(a_childName);
            returnElement.appendChild(field);
            if(a_childText != null) 
            {
                field.appendChild(doc.createTextNode (a_childText));                
            }
         }
      }
      return returnElement;
   }

   /**
    * Show error dialog in the UI-thread.
    * 
    * @param a_status
    */
   private void showErrorDialog( final String a_title, final String a_message, final IStatus a_status)
   {
      // show dialog in UI thread, the only thread that knows the active workbench window
      Display.getDefault().syncExec(new Runnable()
      {
         public void run()
         {
            // The mask accepts every severity, so informational statuses from the repository are
            // displayed as well as errors.
            final ErrorDialog dialog = new ErrorDialog( PlatformUI.getWorkbench()
                  .getActiveWorkbenchWindow().getShell(), a_title, a_message,
                                                        a_status, IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR );
            // syncExec blocks the calling worker thread until the user closes the dialog.
            dialog.open();
         }
      }); 
   }

   /**
    * Return the message of the deepest cause in the chain that has one.
    * @param e
    * @return
    */
   private String getRootCauseMessage(Throwable e)
   {
      // Empty when no throwable in the chain has a message; otherwise the last non-null message
      // found while walking down the chain.
      String message = "";
      while (e != null)
      {
         String tmpMessage = e.getMessage();
         if (tmpMessage != null)
         {
            message = tmpMessage;
         }
         // Stops when a throwable names itself as its cause, which would otherwise loop forever.
         if (e == e.getCause())
         {
            break;
         }
         else
         {
            e = e.getCause();
         }
      }
      return message;
   }
}
