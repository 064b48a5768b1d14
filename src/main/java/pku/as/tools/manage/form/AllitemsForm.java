package pku.as.tools.manage.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The items checked in a list page: canonical object names, resource names or user names.
 */
public class AllitemsForm extends ActionForm
{
	/**
	 * Starts empty, so getItems returns an array before any submission.
	 */
	private String[] items = new String[0];

	public String[] getItems()
	{
		return items;
	}

	/**
	 * Struts fills this with the values of every checked box sharing the name.
	 */
	public void setItems(String[] items)
	{
		this.items = items;
	}

	/**
	 * Nothing checked is an empty array, not null: the actions loop over items.length.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		items = new String[0];
	}
}
