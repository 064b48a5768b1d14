/*
 * Builds the runtime deployment metadata for one enterprise bean from two sources: its standard
 * ejbjar descriptor entries and its server-specific pkuas entry, both fetched from an
 * ApplicationInfoImpl by module and bean name. After construction, init runs a fixed sequence. It
 * loads the bean and interface classes through the module's class loader and maps each
 * client-interface method to the bean method that implements it. It then resolves EJB, resource
 * and environment references, and derives per-method transaction attributes, permissions, the
 * interceptor chain and security role links. Results go into mapping fields inherited from
 * BeanDeploymentInfo, which lookups such as getEjbRef read, while subclasses supply the
 * per-bean-type descriptor sets through abstract getters.
 */
package pku.as.metadata.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.DeploymentException;
import pku.as.metadata.EjbTypes;
import pku.as.metadata.InterceptorMetaData;
import pku.as.metadata.InterceptorType;
import pku.as.metadata.MessageDrivenAware;
import pku.as.metadata.ResourceEnvRefMetaData;
import pku.as.metadata.ResourceRefMetaData;
import pku.as.metadata.SessionAware;
import pku.as.metadata.TransactionType;
import pku.as.metadata.marshal.ejbjar.ContainerTransaction;
import pku.as.metadata.marshal.ejbjar.EnterpriseBeansItem;
import pku.as.metadata.marshal.ejbjar.EnvEntry;
import pku.as.metadata.marshal.ejbjar.ExcludeList;
import pku.as.metadata.marshal.ejbjar.Method;
import pku.as.metadata.marshal.ejbjar.MethodPermission;
import pku.as.metadata.marshal.ejbjar.ResourceEnvRef;
import pku.as.metadata.marshal.ejbjar.SecurityIdentity;
import pku.as.metadata.marshal.ejbjar.SecurityRoleRef;
import pku.as.metadata.marshal.pkuas.Ejb;
import pku.as.metadata.marshal.pkuas.EjbLocalRef;
import pku.as.metadata.marshal.pkuas.EjbRef;
import pku.as.metadata.marshal.pkuas.ResourceRef;

/**
 * Subclasses must supply the descriptor sets and security identity for their bean kind. A subclass
 * whose type code makes isSession true must also implement SessionAware, and one for which
 * isMessageDriven is true must implement MessageDrivenAware, because buildInterceptorList casts
 * this to those interfaces.
 */
abstract class BaseBeanMetaData
    extends BeanDeploymentInfo
    implements EjbTypes, TransactionType, InterceptorType {

    /**
     * Application-wide source of descriptors, module class loaders and other beans' metadata, used
     * both during construction and for cross-module ejb-link resolution.
     */
    protected ApplicationInfoImpl appInfo = null;
    /**
     * Module class loader; loadClasses resolves the bean class and every interface through it, so
     * reflected Method objects belong to this loader's classes.
     */
    protected ClassLoader ecl = null;
    protected EnterpriseBeansItem ejb = null;
    /**
     * Server-specific descriptor entry; getJndiName, getLocalJndiName and buildReferenceMapping
     * dereference it without a null check, so it must be present for this bean.
     */
    protected Ejb pkuasEjb = null;

    /**
     * Only gathers descriptors and the class loader; nothing is loaded or mapped until the caller
     * invokes init. appInfo must be set before getEjbCL is called, which the assignment order
     * ensures.
     */
    BaseBeanMetaData(ApplicationInfoImpl info, String moduleName,
                     String ejbName) {
	super();
	appInfo = info;
	ecl = appInfo.getEjbCL(moduleName);
	setModuleName(moduleName);
	setEjbName(ejbName);
	setEjb(appInfo.getEnterpriseBean(moduleName, ejbName));
	setPkuasEjb(appInfo.getPkuasEjb(moduleName, ejbName));
    }

    public void setEjb(EnterpriseBeansItem ejb) {
	this.ejb = ejb;
    }

    public void setPkuasEjb(Ejb pkuasEjb) {
	this.pkuasEjb = pkuasEjb;
    }

    /**
     * Returns null when the server descriptor has no JNDI name element, rather than an empty
     * string.
     */
    public String getJndiName() {
	if(pkuasEjb.getJndiName() != null) {
	    return pkuasEjb.getJndiName().getContent();
	}
	return null;
    }

    public ClassLoader getEJBClassLoader() {
	return ecl;
    }

    public String getLocalJndiName() {
	if(pkuasEjb.getLocalJndiName() != null) {
	    return pkuasEjb.getLocalJndiName().getContent();
	}
	return null;
    }

    /**
     * Type codes 2 and 3 count as entity, 0 and 1 as session (isSession), and 4 as message-driven;
     * the same codes select the remove mappings in buildHomeMapping.
     */
    public boolean isEntity() {
	return (getEjbType() == 3 || getEjbType() == 2);
    }

    public boolean isMessageDriven() {
	return (getEjbType() == 4 ); 
    }

    public boolean isSession() {
	return (getEjbType() == 1 || getEjbType() == 0);
    }

    /**
     * Both names are required; a bean declaring only a remote interface without a home, or the
     * reverse, is not reported as remote.
     */
    public boolean isRemote()  {
	if(getHomeName() != null && getRemoteName() != null) {
	    return true;
	}
	return false;
    }
    
    public boolean isLocal() {
	if(getLocalHomeName() != null && getLocalName() != null) {
	    return true;
	}
	return false;
    }
    
    /**
     * Reads the maps filled by buildReferenceMapping, so it returns null for every key before
     * init. The remote map is checked first, so a name present in both maps resolves to the remote
     * JNDI name.
     */
    public Object getEjbRef(String key) {
	Object result = ejbRefMapping.get(key);
	if(result != null) {
	    return result;
	}
	result = ejbLocalRefMapping.get(key);
	if(result != null) {
	    return result;
	}
	return null;
    }

    /**
     * Scans container-transaction entries in descriptor order. A match on a named method returns
     * at once, while a "*" match only records its value and keeps scanning. For example, with
     * "*"→Required then "foo"→Mandatory, foo first gets 1 and then returns 4. If "foo" came first,
     * it would return 4 immediately. A later "*" overwrites an earlier "*" value. The assembly
     * descriptor must be non-null; buildTransactionAttributes checks this before calling.
     */
    public byte getMethodTransactionType(String methodName, Class[] params, boolean isRemote) {
	// 6 lies outside the 0–5 range getTransactionType produces, so it marks a method that no entry
	// matched.
	byte result = 6;
	for (int i = 0; i < appInfo.getEjbJar(getModuleName()).
		 getAssemblyDescriptor().getContainerTransactionCount(); i++) {
	    ContainerTransaction ct = 
		appInfo.getEjbJar(getModuleName()).
		getAssemblyDescriptor().getContainerTransaction(i);
	    
	    for (int j = 0; j < ct.getMethodCount(); j++) {
		Method method = ct.getMethod(j);
		if (method.getEjbName().getContent().equals(getEjbName()) &&
		    patternMatches(method, methodName, getClassNames(params), isRemote)) {
		    result = getTransactionType(ct.getTransAttribute().getContent());
		    // a "*" entry may still be overridden by an entry naming the method
		    if(!"*".equals(method.getMethodName().getContent())) {
			return result;
		    }
		}
	    }

	}
	return result;
    }

    /**
     * Unions the roles of every matching method-permission, so roles {a} and {b,c} both matching
     * give {a,b,c}. An unchecked permission contributes the marker string "unchecked" instead of
     * roles, and that marker can coexist with role names from other entries.
     */
    public Set getMethodPermissions(String methodName, Class[] params, boolean isRemote) {
	Set result = new HashSet();
	for (int i = 0; i < appInfo.getEjbJar(getModuleName()).
		 getAssemblyDescriptor().getMethodPermissionCount(); i++) {

	    MethodPermission mp =
		appInfo.getEjbJar(getModuleName()).
		getAssemblyDescriptor().getMethodPermission(i);

	    for (int j = 0; j < mp.getMethodCount(); j++) {
		Method method = mp.getMethod(j);
		if (method.getEjbName().getContent().equals(getEjbName()) &&
		    patternMatches(method, methodName, getClassNames(params), isRemote)) {

		    if(mp.getMethodPermissionChoice().getUnchecked() != null) {
			result.add("unchecked");
		    }
		    else  {
			for (int k = 0; k < mp.getMethodPermissionChoice().
				 getRoleNameCount(); k++) {
			    result.add(mp.getMethodPermissionChoice().
				       getRoleName(k).getContent());
			}
		    }
		}
	    }
	}
	// Null rather than an empty set lets buildMethodPermissionMapping skip methods that no
	// permission names.
	if(result.isEmpty()) return null;
	return result;
    }

    /**
     * Order matters. loadClasses must run first because every later step reads the interface and
     * bean class fields. The method mappings are built before references and attributes, and
     * buildInterceptorList relies on the type checks and the bean-managed flags of subclasses.
     */
    public void init() throws DeploymentException {
	loadClasses();
	buildHomeMapping();
	buildLocalHomeMapping();
	buildRemoteMapping();
	buildLocalMapping();
	buildReferenceMapping();
	buildTransactionAttributes();
	buildMethodPermissionMapping();
	buildInterceptorList();
	buildSecurityRoleMapping();
    }

    /**
     * Converts an env-entry string to the boxed type named by the descriptor. For example,
     * ("java.lang.Integer", "42") gives Integer 42. The numeric constructors throw
     * NumberFormatException on bad text, and Boolean yields true only for "true" in any letter
     * case. Any other type name, including java.lang.String and java.lang.Character, returns the
     * raw string.
     */
    private Object getEnvironmentValue(String type, String value) {
	if(type.equals("java.lang.Integer")) {
	    return new Integer(value);
	}
	if(type.equals("java.lang.Long")) {
	    return new Long(value);
	}
	if(type.equals("java.lang.Double")) {
	    return new Double(value);
	}
	if(type.equals("java.lang.Float")) {
	    return new Float(value);
	}
	if(type.equals("java.lang.Byte")) {
	    return new Byte(value);
	}
	if(type.equals("java.lang.Short")) {
	    return new Short(value);
	}
	if(type.equals("java.lang.Boolean")) {
	    return new Boolean(value);
	}
	return value;
    }	
    
    /**
     * A method element matches when its method-intf, if present, agrees with the remote flag and
     * its name and parameters fit. Only the exact value "Home" puts an element on the non-remote
     * side; any other method-intf value is treated as remote. For example, intf "Home" with
     * remote=true fails at once.
     */
    private boolean patternMatches(Method method, String name, String[] arg, boolean remote) {
	boolean _remote = true;
	boolean _need = false;
	if (method.getMethodIntf() != null){
	    _need = true;
	}
	if (method.getMethodIntf() != null && method.getMethodIntf().getContent().equals("Home")) {
	    _remote = false;
	}
	// A "*" name matches every method of the bean and never checks parameters.
	if (method.getMethodName().getContent().equals("*")) {
	    if (_need && _remote != remote) return false;
            return true;
        }
        else if (!method.getMethodName().getContent().equals(name)) {
            return false;
        }
        
	if (_need && _remote != remote) return false;
        // Without method-params, every overload with this name matches.
        if (method.getMethodParams() == null) {
            return true;
        }

        return sameParams(method, arg);
    }

    /**
     * Names match ignoring case, and both "RequiresNew" and "Requires_New" give 3. The mapping is
     * NotSupported 0, Required 1, Supports 2, RequiresNew 3, Mandatory 4, Never 5.
     */
    private byte getTransactionType(String type) {
	byte transactionType = 0;
	if (type.equalsIgnoreCase("NotSupported") ||
	    type.equalsIgnoreCase("Not_Supported")) {
	    transactionType = 0;
	}
	else if (type.equalsIgnoreCase("Supports")) {
	    transactionType = 2;
	}
	else if (type.equalsIgnoreCase("Required")) {
	    transactionType = 1;
	}
	else if (type.equalsIgnoreCase("RequiresNew") ||
		 type.equalsIgnoreCase("Requires_New")) {
	    transactionType = 3;
	}
	else if (type.equalsIgnoreCase("Mandatory")) {
	    transactionType = 4;
	}
	else if (type.equalsIgnoreCase("Never")) {
	    transactionType = 5;
	}
	else {
	    // An unknown attribute raises an unchecked RuntimeException rather than
	    // DeploymentException, so it escapes init's declared throws clause.
	    throw new RuntimeException("invalid transaction-attribute : " + type);
	}
	return transactionType;
    }

    /**
     * Produces descriptor-style type names instead of Class.getName's array encoding, one "[]" per
     * dimension. For example, String[][] becomes "java.lang.String[][]" and int stays "int".
     */
    private String[] getClassNames(Class[] source) {
	String[] out = new String[source.length];
	for(int i = 0; i < out.length; i++) {
	    Class cls = source[i];
	    String buf = "";
	    while(cls.isArray()) {
		buf += "[]";
		cls = cls.getComponentType();
	    }
	    out[i] = cls.getName() + buf;
	}
	return out;
    }

    /**
     * Parameters must agree in count and order. Each descriptor entry matches either exactly or
     * with "java.lang." prefixed, so "String" matches "java.lang.String". A method-params element
     * with no entries matches only no-argument methods.
     */
    private boolean sameParams(Method method, String[] arg) {
	ArrayList paramList = new ArrayList();
	for (int i = 0; i < method.getMethodParams().getMethodParamCount(); i++) {
            paramList.add(method.getMethodParams().getMethodParam(i).getContent());
        }
        String PRE_LANG =  "java.lang.";
	
	if(arg.length != paramList.size()) return false;
        for (int i = 0; i < arg.length; i++) {
            if ( arg[i].equals(paramList.get(i)) ||
                 arg[i].equals(PRE_LANG + paramList.get(i)) ) {
		continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * A missing exclude list excludes nothing. Unlike the transaction and permission lookups, the
     * bean name is compared ignoring case here.
     */
    private boolean isExcluded(String methodName, Class[] params, boolean remote) {
	if (appInfo.getEjbJar(moduleName).
	    getAssemblyDescriptor().getExcludeList() == null) return false;
	ExcludeList list = appInfo.getEjbJar(moduleName).
	    getAssemblyDescriptor().getExcludeList();
	for (int i = 0; i < list.getMethodCount(); i++) {
	    Method method = list.getMethod(i);
	    if (method.getEjbName().getContent().equalsIgnoreCase(getEjbName()) &&
		patternMatches(method, methodName, getClassNames(params), remote)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Message-driven beans load only the bean class. Each home interface is loaded only when its
     * paired component interface name is set, so a home name must accompany each remote or local
     * name.
     */
    protected void loadClasses() throws DeploymentException {
	try {
	    beanClass = ecl.loadClass(getEjbClassName());
	    if(isMessageDriven()) return;
	    if(getRemoteName() != null) {
		homeInterface = ecl.loadClass(getHomeName());
		remoteInterface = ecl.loadClass(getRemoteName());
	    }
	    if(getLocalName() != null) {
		localHomeInterface = ecl.loadClass(getLocalHomeName());
		localInterface = ecl.loadClass(getLocalName());
	    }
	}
	catch(ClassNotFoundException e) {
	    // Wrapping keeps the checked deployment failure as the only error type for a missing
	    // class.
	    throw new DeploymentException(e);
	}
    }

    /**
     * Maps every public home method, inherited ones included, to the bean method that serves it.
     * The bean method needs the same parameter types, and a missing one aborts deployment. It then
     * maps the standard remove methods to ejbRemove.
     */
    protected void buildHomeMapping() throws DeploymentException {
	if(homeInterface == null) return;
	
	try {
	    homeMethods = homeInterface.getMethods();
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	
	for(int i=0;i<homeMethods.length;i++) {
	    java.lang.reflect.Method method = homeMethods[i];
	
	    // Methods declared by javax.ejb.EJBHome itself map to themselves.
	    if(method.getDeclaringClass() == javax.ejb.EJBHome.class) {
		methodMapping.put(homeMethods[i],homeMethods[i]);
	    }
	    else {
		try {
		    java.lang.reflect.Method beanMethod = null;
		    if(method.getName().startsWith("create")) {
			// Replacing only the first letter keeps the rest of the name, so createLarge becomes
			// ejbCreateLarge.
			String beanMethodName = "ejbC" + method.getName().substring(1);  
			beanMethod = 
			    beanClass.getMethod(beanMethodName,method.getParameterTypes());
		    }
		    else if(method.getName().startsWith("find")) {
			// Likewise findByKey becomes ejbFindByKey.
			String beanMethodName = "ejbF" + method.getName().substring(1);  
			beanMethod = 
			    beanClass.getMethod(beanMethodName,method.getParameterTypes());
		    }
		    else {
			// Any other home method is a home business method, so count becomes ejbHomeCount.
			String beanMethodName = "ejbHome" + 
			    method.getName().substring(0,1).toUpperCase() + 
			    method.getName().substring(1);  
			beanMethod =
			    beanClass.getMethod(beanMethodName,method.getParameterTypes());
		    }
		    
		    methodMapping.put(homeMethods[i],beanMethod);
		}
		catch(NoSuchMethodException e) {
		    throw new DeploymentException("Invalid method:"+method.getName()+
						  " Not declared by "+beanClass.getName()+" class");
		}
	    }
	}
	
	try {
	    // Remove calls from clients map to ejbRemove as declared on the javax.ejb bean interface,
	    // not the bean class, for both remote-home remove overloads and EJBObject.remove.
	    if(getEjbType() == 1 ||
	       getEjbType() == 0) {
		java.lang.reflect.Method beanMethod = javax.ejb.SessionBean.class.getDeclaredMethod( "ejbRemove");
		
		java.lang.reflect.Method  clientMethod = 
		    javax.ejb.EJBHome.class.getDeclaredMethod("remove",
							      javax.ejb.Handle.class);
		methodMapping.put(clientMethod, beanMethod);
		
		clientMethod = 
		    javax.ejb.EJBHome.class.getDeclaredMethod("remove",
							      Object.class);
		methodMapping.put(clientMethod, beanMethod);
		
		clientMethod = 
		    javax.ejb.EJBObject.class.getDeclaredMethod("remove", new Class[0]);
		methodMapping.put(clientMethod, beanMethod);
	    }
	    else if(getEjbType() == 2 ||
		    getEjbType() == 3)
		{
		    java.lang.reflect.Method beanMethod = javax.ejb.EntityBean.class.getDeclaredMethod( "ejbRemove");
		    
		    java.lang.reflect.Method  clientMethod = 
			javax.ejb.EJBHome.class.getDeclaredMethod("remove",
								  javax.ejb.Handle.class);
		    methodMapping.put(clientMethod, beanMethod);
		    
		    clientMethod = 
			javax.ejb.EJBHome.class.getDeclaredMethod("remove",
								  Object.class);
		    methodMapping.put(clientMethod, beanMethod);
		    
		    clientMethod = 
			javax.ejb.EJBObject.class.getDeclaredMethod("remove", new Class[0]);
		    methodMapping.put(clientMethod, beanMethod);
		}
	}
	catch(NoSuchMethodException nsme) {
	    throw new DeploymentException(nsme);
	}
	
    }

    /**
     * Mirrors buildHomeMapping for the local home, except that a missing bean method raises
     * RuntimeException instead of DeploymentException. The local home has only remove(Object) to
     * map.
     */
    protected void buildLocalHomeMapping() throws DeploymentException {
	if(localHomeInterface == null) return;

	localHomeMethods = localHomeInterface.getMethods();
	for(int i=0;i<localHomeMethods.length;i++) {
	    java.lang.reflect.Method method = localHomeMethods[i];
	    
	    if(method.getDeclaringClass() ==  javax.ejb.EJBLocalHome.class) {
		methodMapping.put(localHomeMethods[i],localHomeMethods[i]);
	    }
	    else {
		try {
		    java.lang.reflect.Method beanMethod = null;
		    if(method.getName().startsWith("create")) {
			String beanMethodName = "ejbC" + method.getName().substring(1);  
			beanMethod = 
			    beanClass.getMethod(beanMethodName,method.getParameterTypes());
		    }
		    else if(method.getName().startsWith("find")) {
			String beanMethodName = "ejbF" + method.getName().substring(1);  
			beanMethod = 
			    beanClass.getMethod(beanMethodName,method.getParameterTypes());
		    }
		    else {
			String beanMethodName = "ejbHome" + 
			    method.getName().substring(0,1).toUpperCase() + 
			    method.getName().substring(1);  
			beanMethod = 
			    beanClass.getMethod(beanMethodName,method.getParameterTypes());
		    }
		    methodMapping.put(localHomeMethods[i],beanMethod);
		}
		catch(NoSuchMethodException ee) {
		    throw new RuntimeException("Invalid method:"+method.getName()+
					       " Not declared by "+beanClass.getName()+" class");
		}
	    }
	}
	
	try {
	    if(getEjbType() == 1 ||
	       getEjbType() == 0) {
		java.lang.reflect.Method beanMethod = javax.ejb.SessionBean.class.getDeclaredMethod( "ejbRemove");
		
		java.lang.reflect.Method  clientMethod = 
		    javax.ejb.EJBLocalHome.class.getDeclaredMethod("remove",
								   Object.class);
		methodMapping.put(clientMethod, beanMethod);
		
		clientMethod = 
		    javax.ejb.EJBLocalObject.class.getDeclaredMethod("remove", new Class[0]);
		methodMapping.put(clientMethod, beanMethod);
	    }
	    else if(getEjbType() == 2 ||
		    getEjbType() == 3)
		{
		    java.lang.reflect.Method beanMethod = javax.ejb.EntityBean.class.getDeclaredMethod( "ejbRemove");
		    
		    java.lang.reflect.Method  clientMethod = 
			javax.ejb.EJBLocalHome.class.getDeclaredMethod("remove",
								       Object.class);
		    methodMapping.put(clientMethod, beanMethod);
		    
		    clientMethod = 
			javax.ejb.EJBLocalObject.class.getDeclaredMethod("remove", new Class[0]);
		    methodMapping.put(clientMethod, beanMethod);
		}
	}
	catch(NoSuchMethodException nsme) {
	    throw new DeploymentException(nsme);
	}
	
    }

    /**
     * Each business method maps to the bean method with the same name and parameter types, while
     * methods declared by javax.ejb.EJBObject map to themselves. A missing bean method raises
     * RuntimeException.
     */
    protected void buildRemoteMapping() {
	if(remoteInterface == null) return;
	
	remoteMethods = remoteInterface.getMethods();
	for(int i=0;i<remoteMethods.length;i++) {
	    if(remoteMethods[i].getDeclaringClass() == 
	       javax.ejb.EJBObject.class) {
		methodMapping.put(remoteMethods[i],remoteMethods[i]);
	    }
	    else {
		try {
		   
		    java.lang.reflect.Method beanMethod = beanClass.getMethod(remoteMethods[i].getName(),remoteMethods[i].getParameterTypes());
		    
		    methodMapping.put(remoteMethods[i],beanMethod);
		}
		catch(NoSuchMethodException nsme) {
		    throw new RuntimeException("Invalid method [" +
					       remoteMethods[i] + "]. Not declared by "+
					       beanClass.getName()+" class");
		}
	    }
	}
    }

    /**
     * Same rule as buildRemoteMapping, applied to the local interface and
     * javax.ejb.EJBLocalObject.
     */
    protected void buildLocalMapping() {
	if(localInterface == null) return;
	localMethods = localInterface.getMethods();
	for(int i=0;i<localMethods.length;i++) {
	    if(localMethods[i].getDeclaringClass() == 
	       javax.ejb.EJBLocalObject.class) {
		methodMapping.put(localMethods[i],localMethods[i]);
	    }
	    else {
		try {
		    
		    java.lang.reflect.Method beanMethod = 
			beanClass.getMethod(localMethods[i].getName(),
					    localMethods[i].getParameterTypes());
		    
		    methodMapping.put(localMethods[i],beanMethod);
		}
		catch(NoSuchMethodException nsme) {
		    throw new RuntimeException("Invalid method [" +
					       localMethods[i] + "]. Not declared by "+
					       beanClass.getName()+" class");
		}
	    }
	}

    }

    /**
     * For each kind of reference, server-descriptor entries are added first and standard entries
     * fill only names not yet present, so the server descriptor wins on duplicates. The maps are
     * cleared first, so a rerun rebuilds them instead of merging.
     */
    protected void buildReferenceMapping() {
	createEjbRefMapping();
	createEjbLocalRefMapping();
	createEnvEntryMapping();

	Iterator it = null;
	resRefMapping.clear();
	
	// Only the reference name is mandatory here; optional elements that are absent leave the
	// corresponding field unset.
	for(int i = 0; i < pkuasEjb.getResourceRefCount(); i++) {
	    ResourceRefMetaData resRefMetaData = new ResourceRefMetaData();
	    ResourceRef resRef = pkuasEjb.getResourceRef(i);
	    resRefMetaData.setRefName(resRef.getResRefName().getContent());
	    if(resRef.getJndiName() != null )
		resRefMetaData.setName(resRef.getJndiName().getContent());
	    if( resRef.getResType() != null)
		resRefMetaData.setType(resRef.getResType().getContent());
	    if( resRef.getPrincipalName() != null)
		resRefMetaData.setPrincipal_name(resRef.getPrincipalName().getContent());
	    if( resRef.getPrincipalPassword() != null)
		resRefMetaData.setPrincipal_password(resRef.getPrincipalPassword().getContent());
	    resRefMapping.put(resRef.getResRefName().getContent(), resRefMetaData);
	}

	it = getResourceRefs().iterator();
	while(it.hasNext()) {
	    pku.as.metadata.marshal.ejbjar.ResourceRef resRef = (pku.as.metadata.marshal.ejbjar.ResourceRef)it.next();
	    // Already described by the server descriptor, which takes precedence.
	    if(resRefMapping.get(resRef.getResRefName().getContent()) != null) continue;
	    ResourceRefMetaData resRefMetaData = new ResourceRefMetaData();
	    resRefMetaData.setRefName(resRef.getResRefName().getContent());
	    // A standard-only reference gets no JNDI name, and its res-type element must be present
	    // because it is read without a check.
	    resRefMetaData.setType(resRef.getResType().getContent());
	    resRefMapping.put(resRef.getResRefName().getContent(), resRefMetaData);
	}

	resEnvRefMapping.clear();

	for(int i = 0; i < pkuasEjb.getResourceEnvRefCount(); i++) {
	    ResourceEnvRefMetaData resRefEnvMetaData = new ResourceEnvRefMetaData();
	    pku.as.metadata.marshal.pkuas.ResourceEnvRef resEnvRef = pkuasEjb.getResourceEnvRef(i);
	    resRefEnvMetaData.setRefName(resEnvRef.getResourceEnvRefName().getContent());
	    // Server resource-env-refs must carry a JNDI name and type, since both are read
	    // unconditionally.
	    resRefEnvMetaData.setName(resEnvRef.getJndiName().getContent());
	    resRefEnvMetaData.setType(resEnvRef.getResourceEnvRefType().getContent());
	    resEnvRefMapping.put(resEnvRef.getResourceEnvRefName().getContent(), resRefEnvMetaData);
	}

	it = getResourceEnvRefs().iterator();
	while(it.hasNext()) {
	    ResourceEnvRef resEnvRef = (ResourceEnvRef)it.next();
	    if(resEnvRefMapping.get(resEnvRef.getResourceEnvRefName().getContent()) != null) continue;
	    ResourceEnvRefMetaData resRefEnvMetaData = new ResourceEnvRefMetaData();
	    resRefEnvMetaData.setRefName(resEnvRef.getResourceEnvRefName().getContent());
	    resRefEnvMetaData.setType(resEnvRef.getResourceEnvRefType().getContent());
	    resEnvRefMapping.put(resEnvRef.getResourceEnvRefName().getContent(), resRefEnvMetaData);
	}

    }

    /**
     * Converts each env entry through getEnvironmentValue, so a bad numeric value fails here. With
     * duplicate names, the entry iterated last wins.
     */
    private void createEnvEntryMapping() {
	String name, value, type;
	EnvEntry env = null;
	environmentMapping.clear();
	
	Iterator it = getEnvEntrys().iterator();
	while(it.hasNext()) {
	    env = (EnvEntry)it.next();
	    name = env.getEnvEntryName().getContent();
	    value = env.getEnvEntryValue().getContent();
	    type = env.getEnvEntryType().getContent();
	    Object obj = getEnvironmentValue(type,value);
	    environmentMapping.put(name,obj);
	}
    }

    /**
     * Server entries count only when both the ref name and JNDI name are present. Remaining
     * standard refs are resolved through their ejb-link to the target bean's remote JNDI name, and
     * a link that resolves to null leaves the ref unmapped.
     */
    private void createEjbRefMapping() {
	EjbRef ejbRef = null;
	ejbRefMapping.clear();

	for(int i = 0; i < pkuasEjb.getEjbRefCount(); i++) {
	    ejbRef = pkuasEjb.getEjbRef(i);
	    if(ejbRef.getEjbRefName() != null && ejbRef.getJndiName() != null) {
		ejbRefMapping.put(ejbRef.getEjbRefName().getContent(), ejbRef.getJndiName().getContent());
	    }
	}

	Iterator it = getEjbRefs().iterator();
	while(it.hasNext()) {
	    pku.as.metadata.marshal.ejbjar.EjbRef ref =
		(pku.as.metadata.marshal.ejbjar.EjbRef)it.next();
	    if(ejbRefMapping.get(ref.getEjbRefName().getContent()) != null) continue;
	    // Standard refs not overridden by the server descriptor must carry an ejb-link, since it
	    // is read without a check.
	    String ejbLink = ref.getEjbLink().getContent();
	    String jndi = getJndi4ejbLink(ejbLink, true);
	    if (jndi != null ) {
		ejbRefMapping.put(ref.getEjbRefName().getContent(), jndi);
	    }
	}
    }

    /**
     * Same precedence as createEjbRefMapping, but links resolve to the target's local JNDI name.
     */
    private void createEjbLocalRefMapping() {
	EjbLocalRef ejbLocalRef = null;
	ejbLocalRefMapping.clear();

	for(int i = 0; i < pkuasEjb.getEjbLocalRefCount(); i++) {
	    ejbLocalRef = pkuasEjb.getEjbLocalRef(i);
	    if(ejbLocalRef.getEjbRefName() != null && ejbLocalRef.getJndiName() != null) {
		ejbLocalRefMapping.put(ejbLocalRef.getEjbRefName().getContent(), ejbLocalRef.getJndiName().getContent());
	    }
	}
	
	Iterator it = getEjbLocalRefs().iterator();
	while(it.hasNext()) {
	    pku.as.metadata.marshal.ejbjar.EjbLocalRef localref =
		(pku.as.metadata.marshal.ejbjar.EjbLocalRef)it.next();
	    if(ejbLocalRefMapping.get(localref.getEjbRefName().getContent()) != null) continue;
	    String ejbLink = localref.getEjbLink().getContent();
	    String jndi = getJndi4ejbLink(ejbLink, false);
	    if (jndi != null ) {
		ejbLocalRefMapping.put(localref.getEjbRefName().getContent(), jndi);
	    }
	}
    }
    
    // ejb-link is either "ejbName" or "module#ejbName"
    private String getJndi4ejbLink(String ejbLink, boolean remote) {
	// The link is split at the first "#". For example, "orders#Order" gives module "orders" and
	// bean "Order", and a plain "Order" leaves module null so the bean is looked up in this bean's
	// own module.
	int index = ejbLink.indexOf("#");
	String module = null;
	String ejbName = null;
	if(index == -1) {
	    ejbName = ejbLink;
	    module = null;
	}
	else {
	    module = ejbLink.substring(0, index);
	    ejbName = ejbLink.substring(index+1);
	}
	if(remote) 
	    return getJndiName(module, ejbName);
	
	return getLocalJndiName(module, ejbName);
    }

    /**
     * A null module falls back to this bean's module; otherwise the target's metadata is fetched
     * from appInfo, and an unknown bean yields null.
     */
    private String getJndiName(String module, String ejbName) {
	if(module == null) 
	    return getJndiName(ejbName);
	else {
	    BeanDeploymentInfo bdi = appInfo.getComponent(module, ejbName);
	    if(bdi != null)
		return bdi.getJndiName();
	}
	return null;
    }

    private String getLocalJndiName(String module, String ejbName) {
	if(module == null) 
	    return getLocalJndiName(ejbName);
	else {
	    BeanDeploymentInfo bdi = appInfo.getComponent(module, ejbName);
	    if(bdi != null)
		return bdi.getLocalJndiName();
	}
	return null;
    }

    /**
     * Resolves within the current module by passing the inherited moduleName.
     */
    private String getJndiName(String ejbName) {
	return getJndiName(moduleName, ejbName);
    }

    private String getLocalJndiName(String ejbName) {
	return getLocalJndiName(moduleName, ejbName);
    }

    /**
     * Subclasses supply their descriptor data through these getters. The sets hold ejbjar marshal
     * objects that callers cast to EjbRef, EjbLocalRef, SecurityRoleRef, EnvEntry, ResourceRef and
     * ResourceEnvRef. The sets are iterated without null checks, while a null security identity is
     * allowed.
     */
    protected abstract SecurityIdentity getSecurityIdentity();

	protected abstract Set getEjbRefs();

	protected abstract Set getEjbLocalRefs();

	protected abstract Set getSecurityRoleRefs();

	protected abstract Set getEnvEntrys();

	protected abstract Set getResourceRefs();

	protected abstract Set getResourceEnvRefs();

        /**
         * Without an assembly descriptor, no attributes are recorded. Otherwise every method of
         * each present interface pair gets an entry, including 6 when nothing matched. Home and
         * local-home methods query with remote=false and remote and local methods with true, so a
         * method-intf other than "Home" applies to both remote and local methods. The home
         * interface is read whenever the remote one is set, which loadClasses guarantees by
         * loading them together.
         */
        protected void buildTransactionAttributes() {
	    
	    if (appInfo.getEjbJar(getModuleName()).
		getAssemblyDescriptor() == null) return;
	    
	    if(remoteInterface != null) {
		java.lang.reflect.Method[] homeMethods = homeInterface.getMethods();
		int i;
		for(i=0;i<homeMethods.length;i++) {
		    Byte transactionType =
			new Byte(getMethodTransactionType(
			    homeMethods[i].getName(),
			    homeMethods[i].getParameterTypes(),
			    false));
		    transactionAttributes.put(homeMethods[i],transactionType);
		}
		
		java.lang.reflect.Method[] remoteMethods = remoteInterface.getMethods();
		for(i=0;i<remoteMethods.length;i++) {
		    Byte transactionType = new Byte(getMethodTransactionType(
			remoteMethods[i].getName(),
			remoteMethods[i].getParameterTypes(),
			true));
		    transactionAttributes.put(remoteMethods[i],transactionType);
		}
	    }
	    
	    if(localInterface != null) {
		java.lang.reflect.Method[] homeMethods = localHomeInterface.getMethods();
		int i;
		for(i=0;i<homeMethods.length;i++) {
		    Byte transactionType =
			new Byte(getMethodTransactionType(
			homeMethods[i].getName(),
			homeMethods[i].getParameterTypes(),
			false));
		    transactionAttributes.put(homeMethods[i],transactionType);
		}
		java.lang.reflect.Method[] remoteMethods = localInterface.getMethods();
		for(i=0;i<remoteMethods.length;i++) {
		    Byte transactionType = new Byte(getMethodTransactionType(
			remoteMethods[i].getName(),
			remoteMethods[i].getParameterTypes(),
			true));
		    transactionAttributes.put(remoteMethods[i],transactionType);
		}
	    }
	    
	}

	/**
	 * Same traversal as buildTransactionAttributes. An excluded method goes to excludeList and
	 * gets no permission entry. Other methods are stored only when some permission names them, so
	 * a method with neither is absent from both collections.
	 */
	protected void buildMethodPermissionMapping() {

	    if (appInfo.getEjbJar(getModuleName()).
		getAssemblyDescriptor() == null) return;
	    
	    if(remoteInterface != null) {
		java.lang.reflect.Method[] homeMethods = homeInterface.getMethods();
		int i;
		for(i=0;i<homeMethods.length;i++) {
		    if(isExcluded(homeMethods[i].getName(),
				  homeMethods[i].getParameterTypes(),
				  false)) {
			excludeList.add(homeMethods[i]);
		    }
		    else {
			Set roles = getMethodPermissions(homeMethods[i].getName(),
							 homeMethods[i].getParameterTypes(),
							 false);
			if(roles != null) {
			    methodPermissions.put(homeMethods[i],roles);
			}
		    }
		}
		java.lang.reflect.Method[] remoteMethods = remoteInterface.getMethods();
		for(i=0;i<remoteMethods.length;i++) {
		    if(isExcluded(remoteMethods[i].getName(),
				  remoteMethods[i].getParameterTypes(),
				  true)) {
			excludeList.add(remoteMethods[i]);
		    }
		    else {
			Set roles = getMethodPermissions(remoteMethods[i].getName(),
							 remoteMethods[i].getParameterTypes(),
							 true);
			if(roles != null) {
			    methodPermissions.put(remoteMethods[i],roles);
			}
		    }
		}
	    }
	    
	    if(localInterface != null) {
		java.lang.reflect.Method[] homeMethods = localHomeInterface.getMethods();
		int i;
		for(i=0;i<homeMethods.length;i++) {
		    if(isExcluded(homeMethods[i].getName(),
				  homeMethods[i].getParameterTypes(),
				  false)) {
			excludeList.add(homeMethods[i]);
		    }
		    else {
			Set roles = getMethodPermissions(homeMethods[i].getName(),
							 homeMethods[i].getParameterTypes(),
							 false);
			if(roles != null) {
			    methodPermissions.put(homeMethods[i],roles);
			}
		    }
		}
		java.lang.reflect.Method[] remoteMethods = localInterface.getMethods();
		for(i=0;i<remoteMethods.length;i++) {
		    if(isExcluded(remoteMethods[i].getName(),
				  remoteMethods[i].getParameterTypes(),
				  true)) {
			excludeList.add(remoteMethods[i]);
		    }
		    else {
			Set roles =
			    getMethodPermissions(remoteMethods[i].getName(),
						 remoteMethods[i].getParameterTypes(),
						 true);
			if(roles != null) {
			    methodPermissions.put(remoteMethods[i],roles);
			}
		    }
		    
		}
	    }
	}

	/**
	 * Appends two entries: the security interceptor always comes first, then one transaction
	 * interceptor. The list is not cleared, so each call adds two more.
	 */
	protected void buildInterceptorList() throws DeploymentException {
	    InterceptorMetaData interceptorMetaData = null ;
	    //set security interceptor
	    interceptorMetaData = new InterceptorMetaData();
	    interceptorMetaData.setClassPath("pku.as.application.interceptor.SecurityInterceptor");
	    interceptorMetaData.setDescription("security interceptor");
	    interceptors.add(interceptorMetaData);
	    boolean isBMT = false;
	    //set transaction interceptor  according bean type
	    interceptorMetaData = new InterceptorMetaData();
	    // Entity beans always use container-managed transactions. A type code outside 0–4 matches
	    // no branch and also ends up with the container-managed interceptor.
	    if(this.isEntity()){
		isBMT = false;
	    }
	    else if(this.isSession()){
		if(((SessionAware)this).isBeanManagedTx()){
		    isBMT = true;
		}
	    }
	    else if(this.isMessageDriven()){
		if(((MessageDrivenAware)this).isBeanManagedTx()){
		    isBMT = true;
		}
	    }
	    if(isBMT){
		interceptorMetaData.setClassPath("pku.as.application.interceptor.BMTInterceptor");
		interceptorMetaData.setDescription("Bean Managed Trasaction Interceptor");
	    }
	    else{
		interceptorMetaData.setClassPath("pku.as.application.interceptor.CMTInterceptor");
		interceptorMetaData.setDescription("Container Managed Trasaction Interceptor");
	    }
	    interceptors.add(interceptorMetaData);
	}

	/**
	 * Records the run-as role, if any, and the role-name to role-link pairs, trimmed so that
	 * whitespace around descriptor text does not affect lookups.
	 */
	protected void buildSecurityRoleMapping() {
	    SecurityIdentity si = getSecurityIdentity();
	    if(si != null) {
		try {
		    // When the identity is not a run-as choice, a null along this chain throws, and the
		    // catch turns that into a null role name.
		    runasRoleName = si.getSecurityIdentityChoice().getRunAs().getRoleName().getContent();
		}
		catch(Exception e) {
		    runasRoleName = null;
		}
	    }

	    
	    Set roleRefs = getSecurityRoleRefs();
	    Iterator refs = roleRefs.iterator();
               while(refs.hasNext()) {
		SecurityRoleRef ref = (SecurityRoleRef)refs.next();
		// A repeated role name keeps the link of the ref iterated last.
		securityRoleMapping.put(ref.getRoleName().getContent().trim(),ref.getRoleLink().getContent().trim());
            }
	}
}
