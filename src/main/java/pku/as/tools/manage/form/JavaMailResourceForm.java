/*
 * Dynamic Struts form for the JavaMail resource page, adding nothing to DynaActionForm.
 */
package pku.as.tools.manage.form;

import org.apache.struts.action.DynaActionForm;

public class JavaMailResourceForm extends DynaActionForm
{
}
