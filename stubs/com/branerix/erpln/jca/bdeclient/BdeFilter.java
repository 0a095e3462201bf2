/*
 * Stand-in for the ERP connector (see JCAPlugin): the condition an element must meet to be listed.
 */
package com.branerix.erpln.jca.bdeclient;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BdeFilter
{
   private Predicate<Element> m_expression;

   /**
    * @return a condition that holds when a field named a_field equals a_value, where '*' in
    *         a_value stands for any text
    */
   public Predicate<Element> createComparisonEqual(String a_field, String a_value)
   {
      Pattern pattern = Pattern.compile(Pattern.quote(a_value).replace("*", "\\E.*\\Q"));
      return a_element -> holds(a_element, a_element.getNodeName(), a_field, pattern);
   }

   public void setExpression(Predicate<Element> a_expression)
   {
      m_expression = a_expression;
   }

   public boolean accepts(Element a_element)
   {
      return m_expression == null || m_expression.test(a_element);
   }

   private static boolean holds(Element a_element, String a_path, String a_field, Pattern a_pattern)
   {
      boolean leaf = true;
      for (Node child = a_element.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (child instanceof Element)
         {
            leaf = false;
            if (holds((Element) child, a_path + "." + child.getNodeName(), a_field, a_pattern))
            {
               return true;
            }
         }
      }
      return leaf && BdeSelection.names(a_field, a_path)
            && a_pattern.matcher(a_element.getTextContent()).matches();
   }
}
