package pku.as.tools.manage.form;

import org.apache.struts.upload.FormFile;

/**
 * The application page: the archive to deploy, and the applications checked for undeploy or
 * redeploy.
 */
public class UploadForm extends AllitemsForm
{
	/**
	 * Set by Struts from a multipart request; the checked items come from AllitemsForm.
	 */
	private FormFile file;

	public FormFile getFile()
	{
		return file;
	}

	public void setFile(FormFile file)
	{
		this.file = file;
	}
}
