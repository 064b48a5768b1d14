package pku.as.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.tools.dbm.jdbm;

/**
 * The auto-deploy rule: an archive is redeployed when the store has no entry for it, when its
 * time or size changed, or when its unpacked copy is gone; the entries live in deployed.db.
 */
public class ApplicationStoreTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void isModifiedFollowsTheSavedArchiveInfo() throws Exception {
    File appDir = tmp.newFolder("application");
    File depDir = tmp.newFolder("deployed");
    // Points at the same folder given to the constructor below.
    System.setProperty("pkuas.deployed", depDir.getPath());
    File jar = new File(appDir, "hello.jar");
    FileOutputStream out = new FileOutputStream(jar);
    out.write(new byte[] {1, 2, 3});
    out.close();
    File unpacked = new File(depDir, "hello.jar");
    // The unpacked copy must exist. Otherwise isModified would be true for that reason alone.
    unpacked.mkdirs();

    ApplicationStore store = new ApplicationStore(appDir.getPath(), depDir.getPath());
    assertTrue(store.isModified("hello.jar"));
    store.saveInfo("hello.jar");
    assertFalse(store.isModified("hello.jar"));
    // the entry is on disk, under the UTF-8 file name
    assertNotNull(new jdbm(new File(depDir, "deployed.db").getPath()).fetch("hello.jar".getBytes("UTF-8")));

    // Only the time changes here, one minute back; the size stays 3 bytes.
    jar.setLastModified(jar.lastModified() - 60000);
    assertTrue(store.isModified("hello.jar"));
    store.saveInfo("hello.jar");
    assertFalse(store.isModified("hello.jar"));

    unpacked.delete();
    assertTrue(store.isModified("hello.jar"));
    unpacked.mkdirs();
    // The unpacked copy is restored first, so the last true comes only from the deleted entry.
    store.deleteInfo("hello.jar");
    assertTrue(store.isModified("hello.jar"));
  }
}
