/*
 * Struts form bean for the login page's username and password; the request fills both fields
 * through the setters, and reset clears them before each fill.
 */
package pku.as.tools.manage.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class LoginForm extends ActionForm
{
	private String username;
	private String password;

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Clears both fields, so the login page never shows what was typed before.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		username = null;
		password = null;
	}
}
