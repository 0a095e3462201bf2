/*
 * Stand-in for the BIRT JDBC data source designer's exception handler. Only the member this plug-in
 * calls: an error dialog with the throwable's text.
 */
package org.eclipse.birt.report.data.oda.jdbc.ui.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

public class ExceptionHandler
{
   public static void showException(Shell a_shell, String a_title, String a_message, Throwable a_ex)
   {
      IStatus status = new Status(IStatus.ERROR, "org.eclipse.birt.report.data.oda.jdbc.ui",
            String.valueOf(a_ex.getLocalizedMessage()), a_ex);
      ErrorDialog.openError(a_shell, a_title, a_message, status);
   }
}
