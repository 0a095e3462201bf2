/*
 * Reads plugin.xml from the class path and the bundle manifest from the working directory, and
 * checks that every class they name loads and fits the interface its extension point or the OSGi
 * framework requires. Each of the three expected extension points must contribute at least one
 * class.
 */
package com.branerix.reporting.bdb.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceWizardPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleActivator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PluginRegistrationTest
{
   @Test
   public void namedClassesLoadAsTheirExtensionPointsExpect() throws Exception
   {
      Map<String, Class<?>> expected = Map.of(
            "org.eclipse.ui.preferencePages", IWorkbenchPreferencePage.class,
            "org.eclipse.datatools.connectivity.oda.design.ui.dataSource", DataSourceWizardPage.class,
            "org.eclipse.ui.propertyPages", IWorkbenchPropertyPage.class);
      Set<String> registered = new HashSet<String>();
      NodeList extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(getClass().getResourceAsStream("/plugin.xml")).getElementsByTagName("extension");
      for (int i = 0; i < extensions.getLength(); i++)
      {
         Element extension = (Element) extensions.item(i);
         NodeList elements = extension.getElementsByTagName("*");
         for (int j = 0; j < elements.getLength(); j++)
         {
            Element element = (Element) elements.item(j);
            // An element names its class in either the class or the pageClass attribute, so
            // joining both gives whichever is present; an empty result means the element names
            // none.
            String className = element.getAttribute("class") + element.getAttribute("pageClass");
            if (!className.isEmpty())
            {
               // A class under an extension point missing from the map leaves type null, so the
               // test stops on the next line with a NullPointerException instead of an assertion
               // message.
               Class<?> type = expected.get(extension.getAttribute("point"));
               assertTrue(type.isAssignableFrom(Class.forName(className)), className);
               registered.add(extension.getAttribute("point"));
            }
         }
      }
      assertEquals(expected.keySet(), registered);

      // The path is relative, so the test must run with the project root as its working directory.
      Manifest manifest = new Manifest(new FileInputStream("META-INF/MANIFEST.MF"));
      String activator = manifest.getMainAttributes().getValue("Bundle-Activator");
      assertTrue(BundleActivator.class.isAssignableFrom(Class.forName(activator)));
   }
}
