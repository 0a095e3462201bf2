/*
 * Stand-in for the ERP connector and the ERP server behind it. Instead of the server at the host
 * name, it serves the repository of the BSE installed in the folder a_bsePath on this machine,
 * read from the file repository.xml there: Group elements (name, description, SubGroup with
 * subGroupName and subGroupDescription) and Table elements (name, description, Column with name
 * and description). It sends no information messages.
 */
package com.branerix.erpln.jca.connectivity;

import com.branerix.erpln.jca.bdeclient.BdeException;

import java.io.File;

public class JCAPlugin
{
   private static final JCAPlugin s_plugin = new JCAPlugin();

   public static JCAPlugin getDefault()
   {
      return s_plugin;
   }

   /**
    * @return a manager on the repository of the BSE in a_bsePath
    * @throws BdeException when its repository can't be read
    */
   public BdeManager getBdeManager(String a_protocol, String a_hostname, int a_port, String a_user,
         String a_password, String a_bsePath, int a_company, String a_bshell) throws BdeException
   {
      return new BdeManager(new File(a_bsePath, "repository.xml"));
   }
}
