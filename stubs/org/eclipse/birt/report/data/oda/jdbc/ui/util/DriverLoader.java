/*
 * Stand-in for the BIRT JDBC data source designer's driver loader. Only the member this plug-in
 * calls: it loads the named driver and opens and closes a real connection.
 */
package org.eclipse.birt.report.data.oda.jdbc.ui.util;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class DriverLoader
{
   /**
    * @return true when the driver gave a connection for the URL, false when it declined the URL
    * @throws OdaException when the driver can't be loaded or the connection fails
    */
   public static boolean testConnection(String a_driverClass, String a_url, String a_jndiName,
         String a_user, String a_password) throws OdaException
   {
      Properties info = new Properties();
      if (a_user != null)
      {
         info.setProperty("user", a_user);
      }
      if (a_password != null)
      {
         info.setProperty("password", a_password);
      }
      try
      {
         Driver driver = (Driver) Class.forName(a_driverClass).getDeclaredConstructor().newInstance();
         Connection connection = driver.connect(a_url, info);
         if (connection == null)
         {
            return false;
         }
         connection.close();
         return true;
      }
      catch (ReflectiveOperationException | SQLException a_ex)
      {
         OdaException odaException = new OdaException(a_ex.toString());
         odaException.initCause(a_ex);
         throw odaException;
      }
   }
}
