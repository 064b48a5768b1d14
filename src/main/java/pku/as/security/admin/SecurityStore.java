/*
 * Keeps User objects in a jdbm file database, storing each one as Java-serialized bytes under the
 * UTF-8 bytes of its user id. Every write is followed by save(), so each change is written to the
 * file straight away. The handle is opened by the constructor through load(). After reload() fails
 * it is null, and from then on getUser and getUsers return null and add or update calls store
 * nothing.
 */
package pku.as.security.admin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import org.w3c.tools.dbm.jdbm;

import pku.as.security.User;

public class SecurityStore {

    private jdbm users;

    /**
     * The path is built once per instance from the ConfigHome system property and is reused by
     * both load and reload.
     */
    private String dbName = System.getProperty("ConfigHome")
               + File.separator + "users.db";

    public SecurityStore() throws Exception {
        load();
    }

    /**
     * Returns false only when the database handle is null. addUser and updateUser make the
     * identical store call with mode 1.
     */
    public boolean addUser(User user) throws Exception {
        return storeObject(user.getUserid(), user, 1);
    }

    public boolean deleteUser(String userid) throws Exception {
        // When jdbm reports nothing was deleted, the method returns false and skips the save.
        if (!users.delete(userid))
            return false;
        users.save();
        return true;
    }

    /**
     * A missing entry and a deserialization failure both give null, so callers cannot tell them
     * apart.
     */
    public User getUser(String userid) {
        if (users == null)
            return null;
        try {
            return (User) fetchObject(userid);
        } catch (IOException ioe) {
            return null;
        } catch (ClassNotFoundException cnfe) {
            return null;
        }
    }

    public Enumeration getUsers() {
        if (users == null)
            return null;
        return getAllObjects();
    }

    public void load() throws Exception {
        users = new jdbm(dbName);
    }

    /**
     * Unlike load(), this method does not rethrow. It logs the failure and leaves the store with a
     * null handle.
     */
    public void reload() {
        try {
            users = new jdbm(dbName);
        } catch (Exception e) {
            System.err.println("!!!!!!!!! SECURITY DATABASE ERROR !!!!!!!!!");
            e.printStackTrace();
            users = null;
        }
    }

    public void updateUser(User user) throws Exception {
        storeObject(user.getUserid(), user, 1);
    }

    private boolean storeObject(String key, Object obj, int flag)
            throws IOException {
        // Keys are encoded as UTF-8 so that they match the bytes fetchObject builds for the same
        // id.
        return storeObject(key.getBytes("UTF8"), obj, flag);
    }

    private boolean storeObject(byte key[], Object obj, int flag)
            throws IOException {
        if (users == null)
            return false;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        ObjectOutputStream objectoutputstream = new ObjectOutputStream(bytearrayoutputstream);
        objectoutputstream.writeObject(obj);
        // Flushing before toByteArray ensures that bytes buffered in the object stream are
        // included in the stored value.
        objectoutputstream.flush();
        users.store(key, bytearrayoutputstream.toByteArray(), flag);
        users.save();
        return true;
    }

    private Object fetchObject(String key) throws IOException,
            ClassNotFoundException {
        return fetchObject(key.getBytes("UTF8"));
    }

    public Object fetchObject(byte key[]) throws IOException,
            ClassNotFoundException {
        byte serials[] = users.fetch(key);
        // A null result from fetch means there is no entry for the key.
        if (serials == null)
            return null;
        ObjectInputStream objectinputstream = new ObjectInputStream(
                new ByteArrayInputStream(serials));
        return objectinputstream.readObject();
    }

    /**
     * Values are decoded lazily, one each time nextElement is called. A corrupt entry therefore
     * fails only when it is reached, as a RuntimeException.
     */
    private Enumeration getAllObjects() {
        final Enumeration enums = users.keys();
        return new Enumeration() {

            public boolean hasMoreElements() {
                return enums.hasMoreElements();
            }

            public Object nextElement() {
                try {
                    // jdbm keys come back as the raw byte arrays they were stored under, so they
                    // are passed straight to the byte-key fetch.
                    byte keyBytes[] = (byte[]) enums.nextElement();
                    return fetchObject(keyBytes);
                } catch (IOException e) {
                    throw new RuntimeException("Data format error.");
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException("Data format error.");
                }
            }
        };
    }
}
