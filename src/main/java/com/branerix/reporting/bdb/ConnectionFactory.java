package com.branerix.reporting.bdb;

/**
 * Holds whether the BDB connection must be tested again before it is used.
 */
public class ConnectionFactory
{
   private static boolean s_doTestConnection = false;

   /**
    * Called when a connection setting changes, so that the next connection is tested again.
    * 
    * @param a_doTestConnection
    */
   public static void setDoTestConnection(boolean a_doTestConnection)
   {
      s_doTestConnection = a_doTestConnection;
   }
}
