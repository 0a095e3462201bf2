/*
 * Stand-in for the ERP connector (see JCAPlugin): a failure to reach the BDE repository.
 */
package com.branerix.erpln.jca.bdeclient;

public class BdeException extends Exception
{
   public BdeException(String a_message, Throwable a_cause)
   {
      super(a_message, a_cause);
   }
}
