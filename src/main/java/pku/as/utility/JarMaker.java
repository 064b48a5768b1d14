/*
 * Builds, unpacks, combines and removes jar archives. Packing walks a directory recursively and
 * writes each subdirectory and file as an entry named relative to that directory. Unpacking reads
 * entries in order and recreates them under a target directory, rejecting any entry whose resolved
 * path leaves it. combineJars merges several archives into one, keeping the first accepted copy of
 * each entry name, then appends loose files under given prefixes. The boolean pack methods turn
 * every exception into false; the others throw IOException.
 */
package pku.as.utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 创建一个Jar包，将在此路径下的应用程序打包
 */

public class JarMaker
{

    public static boolean pack(String jarPath, String jarFileName)
    {

        try
        {
            // Backslashes become the platform separator, so a path written with backslashes also
            // works where slashes are used; any failure, including a missing source directory, is
            // reported only as false.
            String t_jarPathName = jarPath.replace('\\', File.separatorChar);
            String t_jarFileName = jarFileName.replace('\\', File.separatorChar);
            RealPackUtilityJar(t_jarPathName, t_jarFileName);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }

    }

    public static boolean utilityPack(String p_utilityFileName, String jarName)
    {

        try
        {

            String t_utilityfilename = p_utilityFileName.replace('\\', File.separatorChar);
            // Only the output name gets the suffix, so a name already ending in .jar ends up with
            // it twice.
            String t_jarfilename = jarName.replace('\\', File.separatorChar) + ".jar";
            //注意为了区分在repository中的对模块和应用级jar包的命名，给应用级的jar包的名
            //字后面添加".jar"这个扩展名。
            RealPackUtilityJar(t_utilityfilename, t_jarfilename);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }

    }

    public static void RealPackUtilityJar(String s_src, String s_dest)
            throws IOException
    {

        File f_src = new File(s_src);
        // Only directories can be packed; a plain file or missing path fails here before any
        // output is created.
        if (!f_src.isDirectory())
        {
            throw new IOException(s_src + " is not a directory");
        }

        URL _src = f_src.toURL();
        URL _dest = (new File(s_dest)).toURL();

        //建立打包文件的路径
        
        int path_l = Math.max(s_dest.lastIndexOf("/"), s_dest.lastIndexOf(File.separator));
        // The parent is cut at the later of the last slash and the last platform separator; a
        // position of 0 or -1 means there is no parent to create, as for /out.jar or out.jar.
        if (path_l > 0)
        {
            File dir = new File(s_dest.substring(0, path_l));
            if (!dir.exists())
                dir.mkdirs();
        }
        
        // The source is walked with an empty prefix, so the source directory's own name is not
        // part of any entry: packing src containing a/b.txt yields entries a/ and a/b.txt.
        JarOutputStream jout = new JarOutputStream(new FileOutputStream(_dest.getFile()));
        add(jout, new File(_src.getFile()), "");
        jout.close();

    }

    /**
     * *add将目录＿dir下的所有文件写入JarOutputStream
     * 
     * @param _jout
     *            JarOutputStream
     * @param _dir
     *            File
     * @exception IOException
     */

    public static void add(JarOutputStream _jout, File _dir, String _prefix)
            throws IOException
    {

        //递归调用
        File[] content = _dir.listFiles();
        //Return null if this abstract pathname does not denote a directory, or if an I/O error occurs.

        if (_dir.isDirectory())
        {
            // Names join the prefix and child name with a slash only when the prefix is non-empty,
            // so top-level names carry no leading slash.
            int l = content.length;
            for (int i = 0; i < l; i++)
            {
                // A directory gets its own entry ending in a slash before its contents, so empty
                // directories are kept in the archive.
                if (content[i].isDirectory())
                {
                    //向jar中添加subdirectory
                    ZipEntry e1 = new ZipEntry(_prefix + (_prefix.equals("") ? "" : "/") + content[i].getName() + "/");
                    //文件路径 注意子目录需要在名后添加／
                    _jout.putNextEntry(e1);
                    add(_jout, content[i], _prefix + (_prefix.equals("") ? "" : "/") + content[i].getName());
                }
                else
                {
                    // content is a file add it to jar 

                    ZipEntry e2 = new ZipEntry(_prefix + (_prefix.equals("") ? "" : "/") + content[i].getName());
                    _jout.putNextEntry(e2);
                    FileInputStream in = new FileInputStream(content[i]);
                    write(in, _jout);
                    in.close();
                }
            }

        }
        else
        {
            // Called directly on a plain file, the method writes that one file as prefix/name;
            // combineJars adds loose files this way.
            ZipEntry e3 = new ZipEntry(_prefix + (_prefix.equals("") ? "" : "/") + _dir.getName());
            _jout.putNextEntry(e3);
            FileInputStream in = new FileInputStream(_dir);
            write(in, _jout);
            in.close();
        }
    }

    /**
     * Copies in 512 KB chunks until end of stream and flushes, but closes neither stream. Being
     * static and synchronized, all calls share one lock, so concurrent packing threads write one
     * at a time.
     */
    private static synchronized void write(InputStream _in, OutputStream _out)
            throws IOException
    {

        byte[] buffer = new byte[512 * 1024];
        while (true)
        {
            int read = _in.read(buffer);
            //tries to read up to b.length -- byte arrary
            if (read == -1)
            {
                //如果达到流的末尾
                break;
            }
            _out.write(buffer, 0, read);
            //将最多为len的byte从指定的byte数组写入此文件输出流 byte数组， 偏移量off, 写入的byte数 len
        }
        _out.flush();
    }

    public static boolean deleteDir(File dir)
    {

        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                // Depth-first: children are removed before their directory, and the first failure
                // stops the walk and returns false, leaving later children and all ancestors in
                // place.
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    public static void unpackJar(File f_name, File dir_name) throws IOException
    {
        unpackJar(f_name.getCanonicalPath(), dir_name.getCanonicalPath());
    }

    public static void unpackJar(String f_name, String dir_name)
            throws IOException
    {

        BufferedInputStream bism = new BufferedInputStream(new FileInputStream(f_name));

        ZipInputStream zism = new ZipInputStream(bism);

        for (ZipEntry z = zism.getNextEntry(); z != null; z = zism.getNextEntry())
        {

            // entryFile resolves the name under the target directory and throws before anything is
            // written if it would land outside it.
            File f = entryFile(dir_name, z.getName());
            if (z.isDirectory())
            {
                // Directory entries are created along with their parents; unlike unpackAppJar,
                // mkdirs results are not checked here.
                f.mkdirs();
            }
            else
            {
                // make sure that the containing directory exists
                f.getParentFile().mkdirs();

                // create the file in desitination path
                BufferedOutputStream bosm = new BufferedOutputStream(new FileOutputStream(f));

                byte[] buffer = new byte[512 * 1024];
                try
                {
                    int i;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so this loop copies exactly one entry.
                    while ((i = zism.read(buffer, 0, buffer.length)) != -1)
                    {
                        bosm.write(buffer, 0, i);
                    }
                }
                catch (IOException ie)
                {
                    throw ie;
                }
                bosm.close();
            }
        }
        zism.close();
        bism.close();
    }

    private static File entryFile(String dir, String name) throws IOException
    {
        // Both paths are made canonical so that dot-dot segments and symbolic links are resolved
        // before comparison: with target /out, entry ../x resolves to /x and is rejected.
        String basePath = new File(dir).getCanonicalPath();
        File f = new File(dir, name);
        String path = f.getCanonicalPath();
        // Appending the separator keeps a sibling such as /outside from matching the prefix /out;
        // the equality test admits an entry that resolves to the target itself.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!path.equals(basePath) && !path.startsWith(prefix))
            throw new IOException("Entry is outside of the target directory: " + name);
        return f;
    }

    public static void unpackAppJar(File file, File file1) throws IOException
    {
        unpackAppJar(file.getCanonicalPath(), file1.getCanonicalPath());
    }

    public static void unpackAppJar(String file, String file1)
            throws IOException
    {
        BufferedInputStream bufferedinputstream = new BufferedInputStream(new FileInputStream(file));
        ZipInputStream zipinputstream = new ZipInputStream(bufferedinputstream);
        // Works like unpackJar, but with a 1 KB buffer, a check that each directory could be
        // created, and printing of a read error before it is rethrown.
        byte abyte0[] = new byte[1024];
        ZipEntry zipentry;
        while ((zipentry = zipinputstream.getNextEntry()) != null)
        {
            File file2 = entryFile(file1, zipentry.getName());
            if (zipentry.isDirectory())
            {
                if (!file2.exists() && !file2.mkdirs())
                    throw new IOException("Could not make directory " + file2.getPath());
            }
            else
            {
                File file3 = file2.getParentFile();
                if (file3 != null && !file3.exists() && !file3.mkdirs())
                    throw new IOException("Could not make directory " + file3.getPath());
                BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(file2));
                try
                {
                    int i;
                    while ((i = zipinputstream.read(abyte0, 0, abyte0.length)) != -1)
                        bufferedoutputstream.write(abyte0, 0, i);
                }
                catch (IOException ie)
                {
                    ie.printStackTrace();
                    throw ie;
                }
                bufferedoutputstream.close();
            }
        }
        zipinputstream.close();
        bufferedinputstream.close();
    }

    public static void combineJars(String outJar, String[] inJarsList, EntryFilter filter, String[] inFileList, String[] prefixs)
            throws FileNotFoundException, IOException
    {
        JarOutputStream jout = new JarOutputStream(new FileOutputStream(outJar));
        // Entry names already written; the first input jar that supplies a name wins, so the order
        // of inJarsList decides which copy survives.
        ArrayList entryList = new ArrayList();
        for (int i = 0; i < inJarsList.length; i++)
        {
            BufferedInputStream bufferedinputstream = new BufferedInputStream(new FileInputStream(inJarsList[i]));
            ZipInputStream zipinputstream = new ZipInputStream(bufferedinputstream);
            byte abyte0[] = new byte[4096];
            ZipEntry zipentry;
            while ((zipentry = zipinputstream.getNextEntry()) != null)
            {
                // An entry is skipped if the filter rejects it or if its name was already written.
                if (!filter.accept(zipentry) || entryList.contains(zipentry.getName()))
                    continue;
                // The source ZipEntry is reused, so its stored metadata other than the compressed
                // size carries over to the output.
                zipentry.setCompressedSize(-1);
                // Clearing the compressed size lets the output stream compute it after
                // recompressing, since the source entry's stored value need not match.
                jout.putNextEntry(zipentry);
                if (!zipentry.isDirectory())
                {
                    try
                    {
                        int j;
                        while ((j = zipinputstream.read(abyte0, 0, abyte0.length)) != -1)
                            jout.write(abyte0, 0, j);
                    }
                    catch (IOException ie)
                    {
                        throw ie;
                    }
                }
                // Recorded after the copy, so directory entries of the same name from later jars
                // are also skipped.
                entryList.add(zipentry.getName());
            }
            zipinputstream.close();
            bufferedinputstream.close();
        }

        // inFileList and prefixs are parallel: file i goes under prefix i, so prefixs needs at
        // least as many elements. These names are not checked against entryList, so a name already
        // copied from an input jar makes JarOutputStream throw a duplicate-entry ZipException.
        for (int i = 0; i < inFileList.length; i++)
        {
            add(jout, new File(inFileList[i]), prefixs[i]);
        }
        jout.close();
    }

    /**
     * Chooses per entry whether combineJars copies it; consulted for every entry of every input
     * jar.
     */
    interface EntryFilter
    {
        public boolean accept(ZipEntry entry);
    };

    /**
     * Sample run: merges two module jars while dropping every entry ending in ejb-jar.xml, then
     * adds a descriptor file under META-INF; the jar at index 0 wins on duplicate names.
     */
    public static void main(String[] args) throws Exception
    {
        String[] in = new String[2];
        in[1] = "E:\\pkuas03\\pkuas_51\\repository\\deployed\\ecperf.ear\\corp.jar";
        in[0] = "E:\\pkuas03\\pkuas_51\\repository\\deployed\\ecperf.ear\\orders.jar";
        String[] fs = new String[1];
        fs[0] = "E:\\pkuas03\\pkuas_51\\repository\\deployed\\ecperf.ear\\META-INF\\application.xml";
        String[] pres = new String[1];
        pres[0] = "META-INF";
        combineJars("e:\\111.jar", in, new EntryFilter()
        {
            public boolean accept(ZipEntry entry)
            {
                if (entry.getName().endsWith("ejb-jar.xml"))
                    return false;
                else
                    return true;

            }
        }, fs, pres);
    }

}
