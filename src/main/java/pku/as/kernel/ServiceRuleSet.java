package pku.as.kernel;

import org.apache.commons.digester.CallMethodRule;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
 * this class is a ruleSet used to digest configuration
 * files for the kernel.
 *
 * @see ServiceClassLoader
 * @see ServiceManager
 **/
class ServiceRuleSet extends RuleSetBase
{

	/**
	 * constructor
	 **/
	public ServiceRuleSet() { }

	/**
	 * {@link org.apache.commons.digester.RuleSet#addRuleInstances}
	 **/
	public void addRuleInstances(Digester digester)
	{
		// digest Service definitions
		digester.addObjectCreate("*/Service", null, "Class");
		// Only Name is mapped, to name; Class has no paired property name, so it is not set as a
		// property.
		digester.addSetProperties("*/Service",
			new String[] { "Name", "Class" },
			new String[] { "name" });
		// addChild goes to the enclosing object, while registerService goes to the root, since a
		// negative offset counts from the stack bottom.
		digester.addSetNext("*/Service", "addChild",
			"pku.as.kernel.mbean.ManageableBean");
		// register the service
		digester.addRule("*/Service",
			new CallMethodRule(-1, "registerService", 2));
		// the created object and its Name attribute
		digester.addCallParam("*/Service", 0, true);
		digester.addCallParam("*/Service", 1, "Name");

		// digest Deployer definitions
		digester.addObjectCreate("*/Deployer", null, "Class");
		digester.addSetProperties("*/Deployer",
			new String[] { "Name", "Class" },
			new String[] { "name" });
		digester.addSetNext("*/Deployer", "addChild",
			"pku.as.kernel.mbean.ManageableBean");
		// register the service
		digester.addRule("*/Deployer",
			new CallMethodRule(-1, "registerDeployer", 2));
		// the created object and its Name attribute
		digester.addCallParam("*/Deployer", 0, true);
		digester.addCallParam("*/Deployer", 1, "Name");

		// digest Application definitions
		digester.addObjectCreate("*/Application", null, "Class");
		digester.addSetProperties("*/Application",
			new String[] { "Name", "Class" },
			new String[] { "name" });
		digester.addSetNext("*/Application", "addChild",
			"pku.as.kernel.mbean.ManageableBean");
		// register the service
		digester.addRule("*/Application",
			new CallMethodRule(-1, "registerApplication", 2));
		// the created object and its Name attribute
		digester.addCallParam("*/Application", 0, true);
		digester.addCallParam("*/Application", 1, "Name");

		// digest Service's Properties
		digester.addSetProperty("*/Attribute", "Name", "Value");
		// A Class attribute replaces java.util.Properties as the created type.
		digester.addObjectCreate("*/Properties", "java.util.Properties",
			"Class");
		digester.addCallMethod("*/Properties/Set", "setProperty", 2);
		digester.addCallParam("*/Properties/Set", 0, "Name");
		digester.addCallParam("*/Properties/Set", 1, "Value");
		// Offset 1 targets the object just below the new Properties, so the enclosing element gets
		// addProperties with the Properties and its Name.
		CallMethodRule cmr = new CallMethodRule( 1, "addProperties", 2 );
		digester.addRule("*/Properties", cmr );
		digester.addCallParam("*/Properties", 0, true);
		digester.addCallParam("*/Properties", 1, "Name");
		
		// digest passive Bean
		digester.addObjectCreate("*/Bean", null, "Class");
		// Beans are only passed to their parent and never registered by name.
		digester.addSetNext("*/Bean", "addBean");
	}
}
