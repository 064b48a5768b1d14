package pku.as.cmp;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLClassLoader;

import pku.as.logger.Log;

/**
 * Loads the class stored in an unpacked module's .class file through the transform's class
 * loader, so the bean, home and key classes of a module resolve against each other. The class
 * name is read from the file itself (its this_class entry).
 */
public class Parser {
    static Log logger = new Log();

    private URLClassLoader loader;

    public Parser(URLClassLoader loader) {
        this.loader = loader;
    }

    public Class parse(String classFilePath) {
        try {
            // URLClassLoader asks its parent first, so a class the parent can already see wins
            // over the module's copy.
            return loader.loadClass(readClassName(classFilePath));
        } catch (Exception e) {
            logger.error("can not load the class of " + classFilePath, e);
            // Any read or load failure is logged, then rethrown unchecked, so callers need no
            // throws clause.
            throw new IllegalArgumentException("can not load the class of " + classFilePath + ": " + e);
        }
    }

    /**
     * Walks the constant pool up to this_class and returns that class's binary name.
     */
    private static String readClassName(String classFilePath) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(classFilePath));
        try {
            if (in.readInt() != 0xCAFEBABE) {
                throw new IOException(classFilePath + " is not a class file");
            }
            in.readUnsignedShort(); // minor version
            in.readUnsignedShort(); // major version
            int count = in.readUnsignedShort();
            // Both arrays are indexed by constant-pool slot; slot 0 does not exist, hence the loop
            // starts at 1.
            String[] utf8 = new String[count];
            int[] classNameIndex = new int[count];
            for (int i = 1; i < count; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                case 1: // Utf8
                    // readUTF reads a two-byte length and then modified UTF-8, which matches the
                    // class file's Utf8 entry.
                    utf8[i] = in.readUTF();
                    break;
                case 7: // Class
                    classNameIndex[i] = in.readUnsignedShort();
                    break;
                case 8: case 16: case 19: case 20: // String, MethodType, Module, Package
                    in.skipBytes(2);
                    break;
                case 15: // MethodHandle
                    in.skipBytes(3);
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    in.skipBytes(4);
                    break;
                case 5: case 6: // Long and Double take two entries
                    in.skipBytes(8);
                    // A Long or Double occupies two slots and the second holds nothing, so the
                    // index skips it.
                    i++;
                    break;
                default:
                    // An unknown tag has an unknown length, so the rest of the pool cannot be
                    // read.
                    throw new IOException("bad constant pool tag " + tag + " in " + classFilePath);
                }
            }
            in.readUnsignedShort(); // access flags
            int thisClass = in.readUnsignedShort();
            // this_class points to a Class entry, which points to a Utf8 name: "shop/OrderBean"
            // becomes "shop.OrderBean".
            return utf8[classNameIndex[thisClass]].replace('/', '.');
        } finally {
            in.close();
        }
    }
}
