/*
 * Stand-in for the DTP ODA designer's data source wizard page, which the report designer hosts.
 * Only the members this plug-in overrides or calls.
 */
package org.eclipse.datatools.connectivity.oda.design.ui.wizards;

import java.util.Properties;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class DataSourceWizardPage extends WizardPage
{
   public DataSourceWizardPage(String a_pageName)
   {
      super(a_pageName);
   }

   /**
    * Builds the page's composite and lets the driver's page fill it.
    */
   public void createControl(Composite a_parent)
   {
      Composite composite = new Composite(a_parent, SWT.NONE);
      composite.setLayout(new FillLayout());
      createPageCustomControl(composite);
      setControl(composite);
   }

   public abstract void createPageCustomControl(Composite a_parent);

   public abstract void setInitialProperties(Properties a_dataSourceProps);

   public abstract Properties collectCustomProperties();

   /**
    * The designer's own ping button is not drawn by this stand-in, so there is nothing to show or
    * hide.
    */
   protected void setPingButtonVisible(boolean a_visible)
   {
   }
}
