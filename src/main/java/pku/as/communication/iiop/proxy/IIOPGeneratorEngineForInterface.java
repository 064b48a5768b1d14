/*
 * Generates Java source for an interface's IIOP stub and skeleton by appending text to the shared
 * proxyCode buffer and handing it to createSourceFile. Each method, taken once per wire name in
 * sorted order, yields a calling method and a marshalParameters branch in the stub, and an
 * unmarshalMethod branch and a marshalReturnValue branch in the skeleton, all keyed by the same
 * wire name so both sides agree on which method and which encoding is meant. init must run before
 * any write because it creates proxyCode; each write clears that buffer, so the engine builds one
 * file at a time.
 */
package pku.as.communication.iiop.proxy;

import java.io.File;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.TreeMap;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

import pku.as.communication.ProtocolMetaData;
import pku.as.communication.proxy.Generator;
import pku.as.communication.proxy.GeneratorEngine;
import pku.as.communication.proxy.GeneratorException;

/**
 * Writes the Java source of IIOP stubs and skeletons for a remote interface:
 * &lt;I&gt;Stub extends BaseStub and &lt;I&gt;Skeleton extends BaseSkeleton.
 * <p>
 * A method travels under its wire name: the method name, then "__" and the IDL
 * name of each parameter type (int is "long", java.lang.Object is
 * "java_lang_Object"). Strings are sent as wstrings, primitives as their CDR
 * types, and any other object in Java serialization form. A result that is an
 * IOR of a remote interface is sent as a serialized stub of that interface.
 */
public class IIOPGeneratorEngineForInterface extends GeneratorEngine
{
  /**
   * Reused for every generated file: writeStub and writeSkeleton clear it with setLength(0) before
   * appending, so its text is valid only until the next write call.
   */
  protected StringBuffer proxyCode;
  /**
   * Must be set before init, which picks the protocol id from it; it is also copied as a literal
   * into every generated stub method.
   */
  protected boolean m_ssl = false;

  public void setSSL(boolean p_ssl)
  {
    m_ssl = p_ssl;
  }

  public void init(Generator _generator)
  {
    generator = _generator;
    // Starts at 20000 characters and grows if a class needs more.
    proxyCode = new StringBuffer(20000);
    protocolMetaData = new ProtocolMetaData(m_ssl ? ProtocolMetaData.IIOP_SSL_ID : ProtocolMetaData.IIOP_ID,
        "Generator Engine for remote interfaces over IIOP");
  }

  public void release()
  {
    // Until init runs again, a write call would fail on the null buffer with a
    // NullPointerException.
    proxyCode = null;
  }

  /**
   * p_unused is ignored here; the EJB subclass overrides this to use both classes.
   */
  public File[] generateStub(Class p_interface, Class p_unused) throws GeneratorException
  {
    return new File[] {writeStub(p_interface, false)};
  }

  public File[] generateSkeleton(Class p_interface, Class p_unused) throws GeneratorException
  {
    return new File[] {writeSkeleton(p_interface, false, false, null)};
  }

  public String specialUsage()
  {
    return null;
  }

  public ProtocolMetaData getMetaData()
  {
    return protocolMetaData;
  }

  // ------------------------------------------------------------------ stub

  /**
   * Writes &lt;I&gt;Stub. An EJB remote stub extends EJBBaseStub, which serves the
   * EJBObject methods.
   */
  protected File writeStub(Class p_interface, boolean p_ejbRemote) throws GeneratorException
  {
    // The stub name is the interface's full name plus the suffix; appendHeader writes the package
    // line from the interface name.
    String t_className = p_interface.getName() + STUB_SUFFIX_IIOP_DEFAULT;
    StringBuffer c = proxyCode;
    c.setLength(0);
    appendHeader(c, p_interface);
    c.append("import pku.as.communication.CommException;\n");
    c.append("import pku.as.communication.cspiMsg;\n");
    c.append("import pku.as.communication.iiop.giop.InputCDRStream;\n");
    c.append("import pku.as.communication.iiop.giop.OutputCDRStream;\n");
    c.append("import pku.as.communication.proxy.StubException;\n\n");
    c.append("public class ").append(parsePartialClassName(t_className))
        .append(p_ejbRemote ? " extends pku.as.communication.proxy.EJBBaseStub"
                            : " extends pku.as.communication.proxy.BaseStub")
        .append(" implements ").append(typeName(p_interface)).append("\n{\n");
    c.append("    protected Object getInstance()\n    {\n        return this;\n    }\n\n");

    // Methods come sorted by wire name, so the generated code has the same order each run and the
    // stub methods and marshal branches list the same methods.
    Method[] t_methods = methods(p_interface);
    StringBuffer t_marshal = new StringBuffer();
    for (int i = 0; i < t_methods.length; i++)
    {
      Method m = t_methods[i];
      // EJBObject's own methods are left to EJBBaseStub, so they get neither a stub method nor a
      // marshal branch here.
      if (p_ejbRemote && m.getDeclaringClass() == EJBObject.class)
        continue;
      appendStubMethod(c, m);
      appendMarshalBranch(t_marshal, m);
    }

    c.append("    public void marshalParameters(String p_methodName, Class[] p_paramTypes, Object[] p_args,\n");
    c.append("                                  Object[] p_context, OutputCDRStream p_cdr)\n");
    c.append("        throws StubException, Exception\n    {\n");
    // Each branch returns on a match, so the code after them runs only for a wire name this
    // interface does not have.
    c.append(t_marshal);
    // An EJB remote stub passes unknown names to EJBBaseStub, which covers the skipped EJBObject
    // methods; any other stub throws.
    if (p_ejbRemote)
      c.append("        super.marshalParameters(p_methodName, p_paramTypes, p_args, p_context, p_cdr);\n");
    else
      c.append("        throw new StubException(\"marshalParameters() unsupport such method -> \" + p_methodName);\n");
    c.append("    }\n}\n");
    return createSourceFile(t_className, c);
  }

  private void appendStubMethod(StringBuffer c, Method m)
  {
    Class[] t_params = m.getParameterTypes();
    Class t_ret = m.getReturnType();
    // If a declared exception is RemoteException or a supertype of it, such as IOException or
    // Exception, the stub can throw RemoteException; otherwise failures are wrapped in
    // RuntimeException so they stay within the throws clause.
    String t_fail = declaresRemoteException(m) ? "RemoteException" : "RuntimeException";

    c.append("    public ").append(typeName(t_ret)).append(' ').append(m.getName()).append('(');
    for (int j = 0; j < t_params.length; j++)
      c.append(j > 0 ? ", " : "").append(typeName(t_params[j])).append(" p").append(j);
    c.append(')');
    appendThrows(c, m);
    c.append("\n    {\n");
    c.append("        connect();\n");
    c.append("        cspiMsg t_cspiMsg = newCspiMsg();\n");
    // Written as the literal true or false, fixed at generation time.
    c.append("        t_cspiMsg.ssl = ").append(m_ssl).append(";\n");
    // The wire name goes in the message, so overloads stay apart: f(int) travels as f__long and
    // f(String) as f__java_lang_String.
    c.append("        t_cspiMsg.m_methodName = \"").append(wireName(m)).append("\";\n");
    if (t_params.length == 0)
    {
      c.append("        t_cspiMsg.m_paramTypes = null;\n");
      c.append("        t_cspiMsg.m_args = null;\n");
    }
    else
    {
      c.append("        t_cspiMsg.m_paramTypes = new Class[").append(t_params.length).append("];\n");
      c.append("        t_cspiMsg.m_args = new Object[").append(t_params.length).append("];\n");
      for (int j = 0; j < t_params.length; j++)
      {
        c.append("        t_cspiMsg.m_paramTypes[").append(j).append("] = ")
            .append(typeName(t_params[j])).append(".class;\n");
        c.append("        t_cspiMsg.m_args[").append(j).append("] = ");
        // Primitive arguments are boxed with their wrapper's valueOf, because m_args holds
        // objects; marshalParameters unboxes them again.
        if (t_params[j].isPrimitive())
          c.append(wrapper(t_params[j])).append(".valueOf(p").append(j).append(");\n");
        else
          c.append('p').append(j).append(";\n");
      }
    }
    // A CommException from the send becomes the method's failure type, built from its toString, so
    // callers see only declared or unchecked exceptions.
    c.append("        try\n        {\n            m_ctor.send(t_cspiMsg);\n        }\n");
    c.append("        catch (CommException e)\n        {\n");
    c.append("            throw new ").append(t_fail).append("(e.toString());\n        }\n");
    // 6: exception reply
    c.append("        if (t_cspiMsg.m_type == 6)\n        {\n");
    // The body holds a serialized exception; it is rethrown as the first declared type it matches,
    // in declaration order, else as a RuntimeException, else wrapped in the failure type.
    c.append("            Object t_ex = deserializingObjectFromCDR((InputCDRStream) t_cspiMsg.m_inEncapsulation);\n");
    Class[] t_exs = m.getExceptionTypes();
    for (int j = 0; j < t_exs.length; j++)
    {
      c.append("            if (t_ex instanceof ").append(typeName(t_exs[j])).append(")\n");
      c.append("                throw (").append(typeName(t_exs[j])).append(") t_ex;\n");
    }
    c.append("            if (t_ex instanceof RuntimeException)\n");
    c.append("                throw (RuntimeException) t_ex;\n");
    c.append("            throw new ").append(t_fail).append("(String.valueOf(t_ex));\n        }\n");
    // 4: normal reply
    c.append("        if (t_cspiMsg.m_type == 4)\n        {\n");
    // The read must mirror how the skeleton's return branch writes: primitives by their CDR type,
    // Enumeration as a serialized Vector turned back with elements(), anything else deserialized
    // and cast.
    if (t_ret == void.class)
      c.append("            return;\n");
    else if (t_ret.isPrimitive())
      c.append("            return ((InputCDRStream) t_cspiMsg.m_inEncapsulation).")
          .append(readCall(t_ret)).append("();\n");
    else if (t_ret == Enumeration.class)
    {
      c.append("            Object t_ret = deserializingObjectFromCDR((InputCDRStream) t_cspiMsg.m_inEncapsulation);\n");
      // The skeleton sends a null Vector for a null Enumeration, so the caller gets null rather
      // than an empty enumeration.
      c.append("            return t_ret == null ? null : ((java.util.Vector) t_ret).elements();\n");
    }
    else
      c.append("            return (").append(typeName(t_ret))
          .append(") deserializingObjectFromCDR((InputCDRStream) t_cspiMsg.m_inEncapsulation);\n");
    c.append("        }\n");
    // Reached when the reply type is neither 6 nor 4.
    c.append("        throw new ").append(t_fail).append("(\"unknow error\");\n    }\n\n");
  }

  private void appendMarshalBranch(StringBuffer c, Method m)
  {
    Class[] t_params = m.getParameterTypes();
    // compareTo(...) == 0 here is a plain string equality test on the wire name.
    c.append("        if (p_methodName.compareTo(\"").append(wireName(m)).append("\") == 0)\n        {\n");
    for (int j = 0; j < t_params.length; j++)
    {
      Class t = t_params[j];
      // A String goes as a wstring, which the skeleton reads with read_wstring at the same
      // position; the two sides must change together.
      if (t == String.class)
        c.append("            p_cdr.write_wstring((String) p_args[").append(j).append("]);\n");
      else if (t.isPrimitive())
        c.append("            p_cdr.").append(writeCall(t)).append("(((").append(wrapper(t))
            .append(") p_args[").append(j).append("]).").append(t.getName()).append("Value());\n");
      else
        c.append("            serializingObjectToCDR(p_args[").append(j).append("], p_cdr);\n");
    }
    // Returning ends the lookup, so only the matching branch writes.
    c.append("            return;\n        }\n");
  }

  // -------------------------------------------------------------- skeleton

  /**
   * Writes &lt;I&gt;Skeleton. An EJB home skeleton extends HomeBaseSkeleton, which
   * serves the EJBHome methods; p_elementRemote names the remote interface whose
   * IORs may come in a Collection or Enumeration result.
   */
  protected File writeSkeleton(Class p_interface, boolean p_ejbHome, boolean p_ejbRemote,
                               Class p_elementRemote) throws GeneratorException
  {
    String t_className = p_interface.getName() + SKELETON_SUFFIX_IIOP_DEFAULT;
    StringBuffer c = proxyCode;
    c.setLength(0);
    appendHeader(c, p_interface);
    c.append("import pku.as.communication.cspiMsg;\n");
    c.append("import pku.as.communication.iiop.giop.InputCDRStream;\n");
    c.append("import pku.as.communication.iiop.giop.OutputCDRStream;\n");
    c.append("import pku.as.communication.iiop.iop.IOR;\n");
    c.append("import pku.as.communication.proxy.SkeletonException;\n\n");
    // Only a home skeleton extends HomeBaseSkeleton; the EJB remote skeleton still extends
    // BaseSkeleton.
    c.append("public class ").append(parsePartialClassName(t_className))
        .append(p_ejbHome ? " extends pku.as.communication.proxy.HomeBaseSkeleton"
                          : " extends pku.as.communication.proxy.BaseSkeleton")
        .append("\n{\n");
    c.append("    protected Object getInstance()\n    {\n        return this;\n    }\n\n");

    StringBuffer t_unmarshal = new StringBuffer();
    StringBuffer t_marshal = new StringBuffer();
    Method[] t_methods = methods(p_interface);
    for (int i = 0; i < t_methods.length; i++)
    {
      Method m = t_methods[i];
      // EJBHome methods are left to HomeBaseSkeleton, reached through unmarshalEJBHomeMethod and
      // marshalEJBHomeReturn in the generated code.
      if (p_ejbHome && m.getDeclaringClass() == EJBHome.class)
        continue;
      // Only getHandle and isIdentical are skipped from EJBObject; its other methods still get
      // branches in a remote skeleton.
      if (p_ejbRemote && m.getDeclaringClass() == EJBObject.class
          && (m.getName().equals("getHandle") || m.getName().equals("isIdentical")))
        continue;
      appendUnmarshalBranch(t_unmarshal, m);
      // One method list feeds both branch kinds, so each handled wire name gets one unmarshal and
      // one return branch.
      appendReturnBranch(t_marshal, m, p_elementRemote);
    }

    c.append("    public void unmarshalMethod(cspiMsg p_cspiMsg) throws SkeletonException, Exception\n    {\n");
    c.append("        unmarshalMethodWithoutParams(p_cspiMsg);\n");
    // A home skeleton first lets the base class claim the call; a true result means it was
    // handled, so the interface branches are skipped.
    if (p_ejbHome)
      c.append("        if (unmarshalEJBHomeMethod(p_cspiMsg))\n            return;\n");
    // All branches read parameters from this one stream, in parameter order, matching the order
    // the stub wrote them.
    c.append("        InputCDRStream t_in = (InputCDRStream) p_cspiMsg.m_inEncapsulation;\n");
    c.append(t_unmarshal);
    c.append("        throw new SkeletonException(\"unmarshalMethod() unsupported such method -> \" + p_cspiMsg.m_methodName);\n    }\n\n");

    c.append("    public void marshalReturnValue(cspiMsg p_cspiMsg, OutputCDRStream p_cdr) throws SkeletonException, Exception\n    {\n");
    if (p_ejbHome)
      c.append("        if (marshalEJBHomeReturn(p_cspiMsg, p_cdr))\n            return;\n");
    c.append(t_marshal);
    c.append("        throw new SkeletonException(\"marshalReturnValue() unsupport such method -> \" + p_cspiMsg.m_methodName);\n    }\n}\n");
    return createSourceFile(t_className, c);
  }

  private void appendUnmarshalBranch(StringBuffer c, Method m)
  {
    Class[] t_params = m.getParameterTypes();
    Class t_ret = m.getReturnType();
    String t_wire = wireName(m);
    // The incoming name is the wire name; the branch keeps it in m_methodAlias and puts the plain
    // Java name in m_methodName, while marshalReturnValue later matches on the alias.
    c.append("        if (p_cspiMsg.m_methodName.compareTo(\"").append(t_wire).append("\") == 0)\n        {\n");
    c.append("            p_cspiMsg.m_methodAlias = \"").append(t_wire).append("\";\n");
    c.append("            p_cspiMsg.m_methodName = \"").append(m.getName()).append("\";\n");
    if (t_params.length == 0)
    {
      c.append("            p_cspiMsg.m_paramTypes = null;\n");
      c.append("            p_cspiMsg.m_args = null;\n");
    }
    else
    {
      c.append("            p_cspiMsg.m_paramTypes = new Class[").append(t_params.length).append("];\n");
      c.append("            p_cspiMsg.m_args = new Object[").append(t_params.length).append("];\n");
      for (int j = 0; j < t_params.length; j++)
      {
        Class t = t_params[j];
        c.append("            p_cspiMsg.m_args[").append(j).append("] = ");
        if (t == String.class)
          c.append("t_in.read_wstring();\n");
        else if (t.isPrimitive())
          c.append(wrapper(t)).append(".valueOf(t_in.").append(readCall(t)).append("());\n");
        else
          c.append("deserializingObjectFromCDR(t_in);\n");
        c.append("            p_cspiMsg.m_paramTypes[").append(j).append("] = ")
            .append(typeName(t)).append(".class;\n");
      }
    }
    // A void method stores null as its return type.
    c.append("            p_cspiMsg.m_returnType = ")
        .append(t_ret == void.class ? "null" : typeName(t_ret) + ".class").append(";\n");
    c.append("            return;\n        }\n");
  }

  private void appendReturnBranch(StringBuffer c, Method m, Class p_elementRemote)
  {
    Class t_ret = m.getReturnType();
    String t_wire = wireName(m);
    // Matches on the alias set by the unmarshal branch, then puts the wire name back into
    // m_methodName.
    c.append("        if (p_cspiMsg.m_methodAlias.compareTo(\"").append(t_wire).append("\") == 0)\n        {\n");
    c.append("            p_cspiMsg.m_methodName = \"").append(t_wire).append("\";\n");
    if (t_ret == void.class)
    {
      // no return value for this method
    }
    else if (t_ret.isPrimitive())
    {
      // The result is unboxed and written with its CDR type, e.g. a double with write_double,
      // which the stub reads back with read_double.
      c.append("            p_cdr.").append(writeCall(t_ret)).append("(((").append(wrapper(t_ret))
          .append(") p_cspiMsg.m_returnValue).").append(t_ret.getName()).append("Value());\n");
    }
    else if (isRemoteInterface(t_ret))
    {
      // A result typed as a specific remote interface may be an IOR; it is wrapped in that
      // interface's stub via narrow and the stub is serialized, so the client receives a stub
      // object rather than a bare IOR.
      String t_stub = typeName(t_ret) + STUB_SUFFIX_IIOP_DEFAULT;
      c.append("            Object t_ret = p_cspiMsg.m_returnValue;\n");
      c.append("            if (t_ret instanceof IOR)\n            {\n");
      c.append("                ").append(t_stub).append(" t_stub = new ").append(t_stub).append("();\n");
      c.append("                t_stub.narrow((IOR) t_ret);\n");
      c.append("                t_ret = t_stub;\n            }\n");
      c.append("            serializingObjectToCDR(t_ret, p_cdr);\n");
    }
    else if (t_ret == Enumeration.class || t_ret == Collection.class)
    {
      // the elements go in a Vector; IORs become stubs of the remote interface
      c.append("            java.util.Vector t_ret = null;\n");
      // A null result stays null; otherwise the elements are copied into a fresh Vector, which the
      // stub turns back into an Enumeration or casts to the Collection.
      c.append("            if (p_cspiMsg.m_returnValue != null)\n            {\n");
      c.append("                t_ret = new java.util.Vector();\n");
      if (t_ret == Enumeration.class)
        c.append("                for (java.util.Enumeration t_e = (java.util.Enumeration) p_cspiMsg.m_returnValue; t_e.hasMoreElements();)\n");
      else
        c.append("                for (java.util.Iterator t_e = ((java.util.Collection) p_cspiMsg.m_returnValue).iterator(); t_e.hasNext();)\n");
      c.append("                {\n");
      c.append("                    Object t_obj = ").append(t_ret == Enumeration.class ? "t_e.nextElement()" : "t_e.next()").append(";\n");
      // Only when an element interface is named are IOR elements wrapped in its stub; without one
      // they are serialized as IORs.
      if (p_elementRemote != null)
      {
        String t_stub = typeName(p_elementRemote) + STUB_SUFFIX_IIOP_DEFAULT;
        c.append("                    if (t_obj instanceof IOR)\n                    {\n");
        c.append("                        ").append(t_stub).append(" t_stub = new ").append(t_stub).append("();\n");
        c.append("                        t_stub.narrow((IOR) t_obj);\n");
        c.append("                        t_obj = t_stub;\n                    }\n");
      }
      c.append("                    t_ret.add(t_obj);\n                }\n            }\n");
      c.append("            serializingObjectToCDR(t_ret, p_cdr);\n");
    }
    else
    {
      // Everything else, including String and array results, goes by Java serialization, which the
      // stub's deserializingObjectFromCDR reads back.
      c.append("            serializingObjectToCDR(p_cspiMsg.m_returnValue, p_cdr);\n");
    }
    c.append("            return;\n        }\n");
  }

  // --------------------------------------------------------------- helpers

  private void appendHeader(StringBuffer c, Class p_interface)
  {
    c.append("/***************************************************************/\n");
    c.append("/* Automatically generated by                                  */\n");
    // The header names the generating class by getClass(), so the EJB subclass shows its own name.
    c.append("/*   ").append(getClass().getName()).append(" */\n");
    c.append("/* Please do not modify this file !!!                          */\n");
    c.append("/***************************************************************/\n\n");
    String t_package = parsePackageName(p_interface.getName());
    // When parsePackageName gives null, the package line is left out.
    if (t_package != null)
      c.append("package ").append(t_package).append(";\n\n");
    // Imported for the failure type that appendStubMethod may choose.
    c.append("import java.rmi.RemoteException;\n\n");
  }

  private static void appendThrows(StringBuffer c, Method m)
  {
    Class[] t_exs = m.getExceptionTypes();
    for (int j = 0; j < t_exs.length; j++)
      c.append(j == 0 ? "\n        throws " : ", ").append(typeName(t_exs[j]));
  }

  /**
   * The public methods of the interface, once each, ordered by wire name.
   */
  protected static Method[] methods(Class p_interface)
  {
    // Keyed by wire name because getMethods can list one signature more than once, e.g. when two
    // superinterfaces declare it; only the first seen is kept, and the TreeMap sorts the result by
    // that key.
    TreeMap t_map = new TreeMap();
    Method[] t_methods = p_interface.getMethods();
    for (int i = 0; i < t_methods.length; i++)
      if (!t_map.containsKey(wireName(t_methods[i])))
        t_map.put(wireName(t_methods[i]), t_methods[i]);
    return (Method[]) t_map.values().toArray(new Method[t_map.size()]);
  }

  /**
   * The name a method travels under: its name, then "__" and the IDL name of each
   * parameter type.
   */
  protected static String wireName(Method m)
  {
    // E.g. foo(int, String[]) becomes foo__long__seq_java_lang_String; a method with no parameters
    // keeps its plain name.
    StringBuffer t_name = new StringBuffer(m.getName());
    Class[] t_params = m.getParameterTypes();
    for (int j = 0; j < t_params.length; j++)
      t_name.append("__").append(idlName(t_params[j]));
    return t_name.toString();
  }

  private static String idlName(Class t)
  {
    // Arrays recurse on the component type, so int[][] gives seq_seq_long.
    if (t.isArray())
      return "seq_" + idlName(t.getComponentType());
    if (t == boolean.class) return "boolean";
    // Java int maps to the IDL long and Java long to long_long; char maps to wchar because Java
    // chars are 16 bits.
    if (t == char.class) return "wchar";
    if (t == byte.class) return "octet";
    if (t == short.class) return "short";
    if (t == int.class) return "long";
    if (t == long.class) return "long_long";
    if (t == float.class) return "float";
    if (t == double.class) return "double";
    // Reference types use their full name with dots and dollar signs turned to underscores, e.g.
    // java.util.Map$Entry gives java_util_Map_Entry.
    return t.getName().replace('.', '_').replace('$', '_');
  }

  private static boolean declaresRemoteException(Method m)
  {
    Class[] t_exs = m.getExceptionTypes();
    for (int j = 0; j < t_exs.length; j++)
      if (t_exs[j].isAssignableFrom(RemoteException.class))
        return true;
    return false;
  }

  private static boolean isRemoteInterface(Class t)
  {
    // Remote, EJBObject and EJBHome themselves are excluded, so only a specific remote interface
    // has IOR results turned into its stub.
    return t.isInterface() && Remote.class.isAssignableFrom(t) && t != Remote.class
        && t != EJBObject.class && t != EJBHome.class;
  }

  private static String cdrType(Class t)
  {
    // These names feed the read_ and write_ calls, so long maps to longlong here, matching
    // read_longlong, unlike the long_long used in wire names.
    if (t == boolean.class) return "boolean";
    if (t == char.class) return "wchar";
    if (t == byte.class) return "octet";
    if (t == short.class) return "short";
    if (t == int.class) return "long";
    if (t == long.class) return "longlong";
    if (t == float.class) return "float";
    // Callers pass only primitives other than void, so the remaining case here is double.
    return "double";
  }

  private static String writeCall(Class t)
  {
    return "write_" + cdrType(t);
  }

  private static String readCall(Class t)
  {
    return "read_" + cdrType(t);
  }
}
