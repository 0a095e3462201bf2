/*
 * Stand-in for the ERP connector (see JCAPlugin): the elements a list request returns.
 */
package com.branerix.erpln.jca.bdeclient;

import java.util.Iterator;

import org.w3c.dom.Element;

public class BdeElementIterator
{
   private final Iterator<Element> m_elements;

   public BdeElementIterator(Iterator<Element> a_elements)
   {
      m_elements = a_elements;
   }

   public boolean hasNext()
   {
      return m_elements.hasNext();
   }

   public Element nextElement()
   {
      return m_elements.next();
   }
}
