/*
 * Stand-in for the ERP's JDBC driver: it takes "jdbc:infor:" URLs and hands each on to an
 * in-memory H2 database of the same name.
 */
package com.branerix.erp.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JDBCDriver implements Driver
{
   private static final String URL_PREFIX = "jdbc:infor:";

   public Connection connect(String a_url, Properties a_info) throws SQLException
   {
      if (!acceptsURL(a_url))
      {
         return null;
      }
      // "jdbc:infor://localprocess" becomes "jdbc:h2:mem:localprocess"
      String database = a_url.substring(URL_PREFIX.length()).replaceFirst("^//", "");
      return DriverManager.getConnection("jdbc:h2:mem:" + database, a_info);
   }

   public boolean acceptsURL(String a_url)
   {
      return a_url != null && a_url.startsWith(URL_PREFIX);
   }

   public DriverPropertyInfo[] getPropertyInfo(String a_url, Properties a_info)
   {
      return new DriverPropertyInfo[0];
   }

   public int getMajorVersion()
   {
      return 1;
   }

   public int getMinorVersion()
   {
      return 0;
   }

   public boolean jdbcCompliant()
   {
      return false;
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException
   {
      throw new SQLFeatureNotSupportedException();
   }
}
