/*
 * Stand-in for the ERP connector (see JCAPlugin): the requests on one BSE's repository.
 */
package com.branerix.erpln.jca.connectivity;

import com.branerix.erpln.jca.bdeclient.BdeElementIterator;
import com.branerix.erpln.jca.bdeclient.BdeException;
import com.branerix.erpln.jca.bdeclient.BdeFilter;
import com.branerix.erpln.jca.bdeclient.BdeSelection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class BdeManager
{
   private final DocumentBuilder m_builder;
   private final Element         m_repository;
   private boolean               m_closed = false;

   BdeManager(File a_repositoryFile) throws BdeException
   {
      try
      {
         m_builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
         m_repository = m_builder.parse(a_repositoryFile).getDocumentElement();
      }
      catch (ParserConfigurationException | SAXException | IOException a_ex)
      {
         throw new BdeException("Cannot read the BSE repository " + a_repositoryFile, a_ex);
      }
   }

   public BdeSelection createBdeSelection()
   {
      return new BdeSelection();
   }

   public BdeFilter createBdeFilter()
   {
      return new BdeFilter();
   }

   /**
    * @return the a_component elements that pass the filter, in file order, each with only the
    *         selected fields and the elements that hold them
    */
   public synchronized BdeElementIterator executeList(String a_component, String a_action,
         BdeSelection a_selection, BdeFilter a_filter) throws BdeResultException
   {
      List<Element> result = new ArrayList<Element>();
      Document document = open();
      for (Element element : components(a_component))
      {
         Element copy = a_filter == null || a_filter.accepts(element)
               ? copy(document, element, a_component, a_selection) : null;
         if (copy != null)
         {
            result.add(copy);
         }
      }
      return new BdeElementIterator(result.iterator());
   }

   /**
    * @param a_dataArea the component to show, holding the fields that identify it, such as
    *           &lt;Table&gt;&lt;name&gt;X&lt;/name&gt;&lt;/Table&gt;
    * @return the component with the selected fields
    */
   public synchronized Element executeShow(Element a_dataArea, String a_action,
         BdeSelection a_selection, BdeFilter a_filter) throws BdeResultException
   {
      Document document = open();
      String component = a_dataArea.getNodeName();
      for (Element element : components(component))
      {
         if (identifies(a_dataArea, element))
         {
            return copy(document, element, component, a_selection);
         }
      }
      throw new BdeResultException(component + " " + a_dataArea.getTextContent() + " does not exist.");
   }

   public boolean hasInformation()
   {
      return false;
   }

   public IStatus getStatusFromInformation()
   {
      return null;
   }

   public synchronized void closeConnection()
   {
      m_closed = true;
   }

   /**
    * @return a new document for a request's result
    */
   private Document open() throws BdeResultException
   {
      if (m_closed)
      {
         throw new BdeResultException("The connection to the BSE is closed.");
      }
      return m_builder.newDocument();
   }

   private List<Element> components(String a_component)
   {
      List<Element> components = new ArrayList<Element>();
      for (Node child = m_repository.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (child.getNodeName().equals(a_component))
         {
            components.add((Element) child);
         }
      }
      return components;
   }

   /**
    * @return whether each field of the data area has the same text in the element
    */
   private boolean identifies(Element a_dataArea, Element a_element)
   {
      for (Node key = a_dataArea.getFirstChild(); key != null; key = key.getNextSibling())
      {
         boolean found = !(key instanceof Element);
         for (Node child = a_element.getFirstChild(); child != null; child = child.getNextSibling())
         {
            found |= child.getNodeName().equals(key.getNodeName())
                  && child.getTextContent().equals(key.getTextContent());
         }
         if (!found)
         {
            return false;
         }
      }
      return true;
   }

   /**
    * @return the element with the selected fields, or null when it holds none
    */
   private Element copy(Document a_document, Element a_element, String a_path, BdeSelection a_selection)
   {
      if (a_selection == null)
      {
         return (Element) a_document.importNode(a_element, true);
      }
      Element copy = a_document.createElement(a_element.getNodeName());
      boolean leaf = true;
      for (Node child = a_element.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (child instanceof Element)
         {
            leaf = false;
            Element field = copy(a_document, (Element) child, a_path + "." + child.getNodeName(), a_selection);
            if (field != null)
            {
               copy.appendChild(field);
            }
         }
      }
      if (leaf && a_selection.isSelected(a_path))
      {
         copy.setTextContent(a_element.getTextContent());
         return copy;
      }
      return copy.hasChildNodes() ? copy : null;
   }
}
