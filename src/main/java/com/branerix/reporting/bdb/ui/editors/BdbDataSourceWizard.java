/*
 * Fills the custom area of the new-data-source wizard page through the shared page helper.
 * setInitialProperties keeps the framework's properties until collectCustomProperties, where the
 * helper writes the fixed driver class, URL and empty credential keys into that same object. If
 * the page control was never created, the stored properties, or a new empty set when none were
 * given, come back unchanged.
 */
package com.branerix.reporting.bdb.ui.editors;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Control for BDB driver data source edit wizard.
 */
public class BdbDataSourceWizard extends DataSourceWizardPage
{
   private BdbDataSourcePageHelper m_pageHelper;
   private Properties              m_folderProperties;
   
   public BdbDataSourceWizard(String a_pageName)
   {
      super(a_pageName);
   }

   /*
    * @see org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceWizardPage#collectCustomProperties()
    */
   public Properties collectCustomProperties()
   {
      // With a helper but no initial properties, the helper builds a new Properties, so the result
      // is never null.
      return m_pageHelper != null ? m_pageHelper.collectCustomProperties(m_folderProperties) : 
        (m_folderProperties != null ? m_folderProperties : new Properties() );
   }

   /*
    * @see org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceWizardPage#createPageCustomControl(org.eclipse.swt.widgets.Composite)
    */
   public void createPageCustomControl(Composite a_parent)
   {
      if( m_pageHelper == null )
         m_pageHelper = new BdbDataSourcePageHelper( this );

      m_pageHelper.createCustomControl(a_parent);
      // The helper's Test button covers connection checks, so the inherited ping button is hidden.
      setPingButtonVisible( false );
   }
   
   /*
    * @see org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceWizardPage#
    *      setInitialProperties(java.util.Properties)
    */
   public void setInitialProperties(Properties a_dataSourceProps)
   {
      // The reference is stored, not copied, so the helper later writes into this same object.
      m_folderProperties = a_dataSourceProps;
   }
}
