/*
 * Stand-in for the ERP connector (see JCAPlugin): the fields a request returns, each named by its
 * own name ("name") or with the elements above it ("Table.name").
 */
package com.branerix.erpln.jca.bdeclient;

import java.util.ArrayList;
import java.util.List;

public class BdeSelection
{
   private final List<String> m_fields = new ArrayList<String>();

   public void addSelection(String a_field)
   {
      m_fields.add(a_field);
   }

   /**
    * @param a_path path of a field below its component, such as "Group.SubGroup.subGroupName"
    * @return whether one of the selected fields names it
    */
   public boolean isSelected(String a_path)
   {
      for (String field : m_fields)
      {
         if (names(field, a_path))
         {
            return true;
         }
      }
      return false;
   }

   static boolean names(String a_field, String a_path)
   {
      return a_path.equals(a_field) || a_path.endsWith("." + a_field);
   }
}
