/*
 * Stand-in for the DTP ODA designer's data source property page, which the report designer hosts.
 * Only the members this plug-in overrides or calls.
 */
package org.eclipse.datatools.connectivity.oda.design.ui.wizards;

import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class DataSourceEditorPage extends PropertyPage
{
   /**
    * Builds the page's composite and lets the driver's page fill it with the properties of the
    * data source being edited, which the host hands in as the page's element.
    */
   protected Control createContents(Composite a_parent)
   {
      Composite composite = new Composite(a_parent, SWT.NONE);
      composite.setLayout(new FillLayout());
      Properties properties = getElement() == null ? null : getElement().getAdapter(Properties.class);
      createAndInitCustomControl(composite, properties);
      return composite;
   }

   protected abstract void createAndInitCustomControl(Composite a_parent, Properties a_profileProps);

   public abstract Properties collectCustomProperties(Properties a_profileProps);

   /**
    * The designer's own ping button is not drawn by this stand-in, so there is nothing to show or
    * hide.
    */
   protected void setPingButtonVisible(boolean a_visible)
   {
   }
}
