/*
 * Fills the custom area of the data source edit property page through a page helper that is
 * created lazily when the controls are first built. collectCustomProperties keeps the given
 * properties and, once the helper exists, lets it set the fixed driver class, URL and blank
 * credential keys on them.
 */
package com.branerix.reporting.bdb.ui.editors;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceEditorPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Control for BDB driver data source edit property page.
 */
public class BdbDataSourcePropertyPage extends DataSourceEditorPage
{
   private BdbDataSourcePageHelper m_pageHelper;
   private Properties              m_folderProperties;
   
   /*
    * @see
    * org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceEditorPage#collectCustomProperties()
    */
   public Properties collectCustomProperties(Properties a_dataSourceProps)
   {
      m_folderProperties = a_dataSourceProps;
      // Before createAndInitCustomControl has run, the helper is null, so the properties pass
      // through unchanged, and a null argument becomes an empty Properties.
      return m_pageHelper != null ? m_pageHelper.collectCustomProperties(m_folderProperties) : 
        (m_folderProperties != null ? m_folderProperties : new Properties() );
   }
   
   /*
    * @see
    * org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceEditorPage#createAndInitCustomControl(org.eclipse.swt.widgets.Composite, java.util.Properties)
    */
   protected void createAndInitCustomControl(Composite a_parent, Properties a_profileProps)
   {
      if( m_pageHelper == null )
         m_pageHelper = new BdbDataSourcePageHelper( this );

      m_pageHelper.createCustomControl(a_parent);
      // The helper adds its own Test button, so the inherited ping button is hidden.
      setPingButtonVisible( false );
   }
}
