/*
 * Copies files byte for byte and deletes files or directory trees. A copy either replaces the
 * target or, when overwriting is off, leaves an existing target untouched and returns. The copy
 * loop moves up to 512 KB per read until end of stream. Deletion walks a tree with an explicit
 * stack instead of recursion, removing plain files as it meets them and directories once they are
 * empty.
 */
package pku.as.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * 文件复制
 */
public class FileUtil
{

    /**
     * 将一个文件复制到指定目录中
     * 
     * @param from_f
     *            源文件句柄
     * @param to_dir
     *            目的目录
     * 
     * @param overwrite
     *            表明是否覆盖已经存在的文件 true : 表示覆盖 false : 表示不覆盖
     */

    public static void copyTo(File from_f, File to_dir, boolean overwrite) throws FileNotFoundException, IOException
    {

        // The target keeps the source's file name inside the given directory, so copying a/x.txt
        // to d yields d/x.txt.
        File dest_f = new File(to_dir, from_f.getName());
        copyFile(from_f, dest_f, overwrite);
    }

    public static void copyTo(File from_f, String to_dir, boolean overwrite) throws FileNotFoundException, IOException
    {

        File dest_f = new File(to_dir, from_f.getName());
        copyFile(from_f, dest_f, overwrite);
    }

    /**
     * 完成两文件之间的复制
     * 
     * @param from
     *            源文件句柄
     * @param to
     *            目的文件句柄
     * @param overwrite
     *            标明是否覆盖目标文件 true 表示覆盖
     */

    public static void copyFile(File from, File to, boolean overwrite) throws FileNotFoundException, IOException
    {
        try
        {
            // Because of this early return, the append flag below is true only when the target
            // does not yet exist, where appending and creating are the same. With overwrite on,
            // the flag is false and the target is truncated first.
            if (!overwrite && to.exists())
                return;
            // 对源文件进行读操作
            FileInputStream fis = new FileInputStream(from);
            // 对目标文件进行写操作及其由overwrite决定的缺省值
            FileOutputStream fos = new FileOutputStream(to.getAbsolutePath(), !overwrite);
            // 缓冲大小为512k
            byte buf[] = new byte[512 * 1024];
            int size = -1;
            // read returns the count actually filled, which may be less than the buffer, and -1 at
            // end; an empty source writes nothing and leaves an empty target.
            size = fis.read(buf);
            while (size != -1)
            {
                fos.write(buf, 0, size);
                size = fis.read(buf);
            }

            fis.close();
            fos.close();
        }
        catch (FileNotFoundException fnfe)
        {
            // Both catch blocks rethrow the same exception, so callers see the original I/O
            // failure.
            throw fnfe;
        }
        catch (IOException e)
        {
            throw e;
        }

    }

    public static void copyFile(String from, String to, boolean overwrite) throws FileNotFoundException, IOException
    {
        // 对源文件进行读操作
        File src = new File(from);
        try
        {
            // Same rule as the File variant: an existing target is skipped unless overwriting is
            // on.
            if (!overwrite && new File(to).exists())
                return;
            FileInputStream fis = new FileInputStream(src);
            // 对目标文件进行写操作及其由overwrite决定的缺省值
            FileOutputStream fos = new FileOutputStream(to, !overwrite);
            // 缓冲大小为512k
            byte buf[] = new byte[512 * 1024];
            int size = -1;
            size = fis.read(buf);
            while (size != -1)
            {
                fos.write(buf, 0, size);
                size = fis.read(buf);
            }

            fis.close();
            fos.close();
        }
        catch (FileNotFoundException fnfe)
        {
            throw fnfe;
        }
        catch (IOException e)
        {
            throw e;
        }
    }

    /**
     * 删除指定文件 如果Parameter为Directory, 递归删除Directory下面的所有文件及子目录
     */
    public static void deleteFile(File p_f) throws Exception
    {
        // A null or missing path is ignored without error.
        if (p_f != null && p_f.exists())
        {

            Stack t_stack = new Stack();
            Set t_done = new HashSet();
            //将需要删除的文件或目录放入栈中
            t_stack.push(p_f);
            //得到栈顶元素进行处理
            while (!t_stack.empty())
            {
                // Example: for A holding file f and directory B holding file g, A is popped,
                // marked, pushed back, f is deleted and B pushed. B is handled the same way, then
                // popped again empty and deleted. Finally A is popped empty and deleted.
                File t_f = (File) t_stack.pop();
                if (t_f.isFile())
                {
                    // The result of delete is ignored, so a file that cannot be removed is left in
                    // place without error.
                    t_f.delete();
                    continue;
                }
                //如果是一个文件夹，找到子目录进行处理
                File[] m_fs = t_f.listFiles();
                // A non-empty directory is pushed back below its child directories, so it is
                // checked again after they are removed; on that second visit it is deleted if it
                // can be and then left.
                if (m_fs.length == 0 || !t_done.add(t_f))
                {
                    t_f.delete();
                    continue;
                }
                //再把自己放到栈中,当子目录清空后，方能删除自身
                t_stack.push(t_f);
                // Files are deleted at once; subdirectories go on the stack above their parent, so
                // they are processed before it.
                for (int i = 0; i < m_fs.length; i++)
                {
                    if (m_fs[i].isFile())
                    {
                        m_fs[i].delete();
                    }
                    else
                    {
                        t_stack.push(m_fs[i]);
                    }
                }

            }
        }
    }

}
