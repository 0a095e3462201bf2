/*
 * Stand-in for the ERP connector (see JCAPlugin): a request the repository refused.
 */
package com.branerix.erpln.jca.connectivity;

import com.branerix.erpln.jca.bdeclient.BdeException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BdeResultException extends BdeException
{
   private final IStatus m_status;

   public BdeResultException(String a_message)
   {
      super(a_message, null);
      m_status = new Status(IStatus.ERROR, "com.branerix.erpln.jca", a_message);
   }

   public IStatus getStatusFromBdeException()
   {
      return m_status;
   }
}
