package pku.as.application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import org.w3c.tools.dbm.jdbm;

import pku.as.logger.Log;

/**
 * Use store deployed ejb modules.
 */
public class ApplicationStore {
	/**
	 * log.
	 */
	private Log m_log;

	/**
	 * name of application store.
	 */
	private String m_dbName;

	/**
	 * application store.
	 */
	private jdbm m_store;

	/**
	 * deploy directory.
	 */
	private String DEPLOY_DIR;

	/**
	 * application directory.
	 */
	private String APP_DIR;

	/**
	 * application store.
	 */
	private static ApplicationStore m_instance = null;

	/**
	 * Construct an ApplicationStore.
	 */
	public ApplicationStore(String app_dir, String dep_dir) {
		// Only the first store loads the database. Later instances keep null fields except the log,
		// and calls on them fail into the warning paths.
		m_log = new Log("ApplicationStore");
		if (m_instance != null) {
			return;
		}
		DEPLOY_DIR = dep_dir;
		APP_DIR = app_dir;
		// The database path comes from the system property, not from dep_dir; the two match only
		// if the caller passed the same property.
		m_dbName = new StringBuffer().append(System.getProperty("pkuas.deployed")).append(File.separator).append("deployed.db").toString();
		load();
		m_instance = this;
	}

	/**
	 * whether the given application has changed or not.
	 *@param p_fileName the given application file name.
	 *@return   true if has changed,false otherwise.
	 */
	public boolean isModified(String p_fileName) {
		try {
			// get app info
			AppInfo f_info = getAppInfo(p_fileName);
			// An app with no stored entry, or with no store at all, counts as modified and is
			// deployed.
			if (f_info == null) {
				// no app info
				return true;
			}

			File f_s = new File(APP_DIR, p_fileName);

			// check timestamp
			if ((f_s.lastModified() != f_info.lastModified()) || (f_s.length() != f_info.length())) {
				// has been modifed
				return true;
			}

			f_s = new File(DEPLOY_DIR, p_fileName);

			// A missing unpacked directory forces a redeploy even when the archive is unchanged.
			if (!f_s.exists()) {

				// has been undeployed
				return true;
			}

			return false;
		}
		// has been modified so return true
		catch (Exception e) {

			// Errors fail toward true, so a broken store means everything is redeployed.
			m_log.warning(new StringBuffer().append("can't get deployed info:")
					.append(p_fileName).append(" ").append(e.toString())
					.toString());

			// has been modified so return true
			return true;
		}
	}

	/**
	 * save info.
	 *@param p_fileName file name .
	 */
	public void saveInfo(String p_fileName) {
		try {
			File f_s = new File(APP_DIR, p_fileName);

			// The time and size are read from the archive now. If the archive has changed since
			// unpacking, the new values are recorded.
			long lastModified = f_s.lastModified();

			long length = f_s.length();

			AppInfo f_info = new AppInfo(p_fileName, lastModified, length);

			// check
			deleteInfo(p_fileName);

			addAppInfo(f_info);
		} catch (Exception e) {
			m_log.warning(new StringBuffer().append("can't save app info:")
					.append(p_fileName).append(" ").append(e.toString())
					.toString());
		}

	}

	/**
	 * delete info.
	 *@param p_fileName  file name.
	 */
	public void deleteInfo(String p_fileName) {
		try {
			// jdbm.delete returns false when the key is absent; the database is written back only
			// when something was removed.
			if (!m_store.delete(p_fileName)) {
				// not deployed
				return;
			}

			m_store.save();
		} catch (Exception e) {
			m_log.warning(new StringBuffer().append("Can't delete app info:")
					.append(p_fileName).append(" ").append(e.toString())
					.toString());
		}
	}

	/**
	 *add app info into the store.
	 * @param p_info app info
	 */
	private boolean addAppInfo(AppInfo p_info) {
		try {
			// Mode 1 is passed straight through to jdbm.store.
			return storeObject(p_info.getId(), p_info, 1);
		} catch (Exception e) {
			m_log.warning(new StringBuffer().append("Can't save deployed info:")
					.append(p_info).append(" ").append(e.toString()).toString());

			return false;
		}
	}

	/**
	 * get app info with the given app name.
	 *@param fileName app file name.
	 *@return app's info.
	 */
	private AppInfo getAppInfo(String fileName) {
		if (m_store == null) {
			return null;
		}

		try {
			return (AppInfo) fetchObject(fileName);
		} catch (Exception e) {

			m_log.warning(new StringBuffer().append("Can't get deployed info for app :")
					.append(fileName).append(" ").append(e.toString())
					.toString());

			return null;
		}
	}

	/**
	 * return applications' info.
	 *@return an Enum of all deployed application info.
	 */
	private Enumeration getAppInfos() {
		if (m_store == null) {
			return null;
		}

		return getAllObjects();
	}

	/**
	 * update app info.
	 *@param p_info the app you want to update.
	 */
	private void updateAppInfo(AppInfo p_info) {
		try {
			storeObject(p_info.getId(), p_info, 1);
		} catch (Exception e) {

			m_log.warning(new StringBuffer().append("Can't update deployed info:")
					.append(p_info).append(" ").append(e.toString())
					.toString());
		}
	}

	/**
	 * initiate application store.
	 */
	private void load() {
		try {
			// If opening fails, m_store stays null. Every later method then returns null or false,
			// and isModified reports every app as modified.
			m_store = new jdbm(m_dbName);
		} catch (Exception e) {

			m_log.warning(new StringBuffer().append("Can't load deployed app info ")
					.append(e.toString()).toString());
		}

		Enumeration enInfos = getAppInfos();

		AppInfo info = null;
		String f_name = null;
		File f = null;

		// Removes entries whose archive has vanished from APP_DIR. This deletes while the key
		// enumeration is still open.
		while (enInfos != null && enInfos.hasMoreElements()) {
			try {
				info = (AppInfo) enInfos.nextElement();
			} catch (RuntimeException e) {
				m_log.warning(new StringBuffer().append("Can't read deployed app info ")
						.append(e.toString()).toString());
				continue;
			}
			f_name = info.getId();
			f = new File(APP_DIR, f_name);

			if (!f.exists()) {
				deleteInfo(f_name);
			}
		}
	}

	/////////////////////////////////////////////////////////////////
	////////////DBM storing method//////////////////////////////////
	/////////////////////////////////////////////////////////////////
	/**
	 *store the given key and value into application store.
	 * @param key application store key.
	 * @param value the given key's value.
	 * @param mode
	 * @return true if succeeds ,false otherwise.
	 * @throws IOException
	 */
	private boolean storeObject(String key, Object value, int mode)
			throws IOException {
		// Keys are file names as UTF-8 bytes; fetchObject must use the same encoding to find them.
		return storeObject(key.getBytes("UTF8"), value, mode);
	}

	/**
	 * store object.
	 *@param key key's value which in byte format.
	 *@param value value
	 *@param mode mode
	 *@return true if succeed ,false otherwise.
	 *@throws IOException
	 */
	private boolean storeObject(byte[] key, Object value, int mode)
			throws IOException {
		if (m_store == null) {
			return false;
		}

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);

		objectStream.writeObject(value);
		objectStream.flush();

		m_store.store(key, byteStream.toByteArray(), mode);
		// The database is written back after every single store.
		m_store.save();

		return true;
	}

	/**
	 *fetch object.
	 *@param key 	the key will be fetched.
	 *@return 		object from byte stream.
	 *@throws IOException
	 *@throws ClassNotFoundException
	 */
	private Object fetchObject(String key)
			throws IOException, ClassNotFoundException {
		return fetchObject(key.getBytes("UTF8"));
	}

	/**
	 *fetch object with the given key.
	 *@param key the given key.
	 *@return 	object from byte stream.
	 *@throws IOException key not found.
	 *@throws ClassNotFoundException
	 */
	private Object fetchObject(byte[] key)
			throws IOException, ClassNotFoundException {

		// A missing key gives null, not an exception. getAppInfo then returns null and isModified
		// treats the app as new.
		byte[] serials = m_store.fetch(key);

		if (serials == null) {
			return null;
		}

		ObjectInputStream objectInput = new ObjectInputStream(new ByteArrayInputStream(serials));

		return objectInput.readObject();
	}

	/**
	 * get all objects.
	 *
	 *@return Enumeration.
	 */
	private Enumeration getAllObjects() {
		final Enumeration enums = m_store.keys();

		return new java.util.Enumeration() {
			public boolean hasMoreElements() {
				return enums.hasMoreElements();
			}

			public Object nextElement() {
				try {
					byte[] key = (byte[]) enums.nextElement();

					return fetchObject(key);
				}
				// Key bytes not available
				catch (IOException e) {
					// A checked failure is turned into an unchecked one; load skips such an entry
					// and continues its cleanup loop.
					throw new RuntimeException("Data format error.");
				}
				// Object class not found.
				catch (ClassNotFoundException e) {
					throw new RuntimeException("Data format error.");
				}
			}
		};
	}
}
