package pku.as.cmp;

/**
 * One container-managed entity found by CMPGenerator.parseTransform: the module it lives in
 * ("shop.jar" for the unpacked directory "shop"), the package of its bean class and its ejb-name.
 */
public class TransformModule {
    public String moduleName;
    public String packageName;
    public String ejbName;

    /**
     * All fields stay null until the caller assigns them.
     */
    public TransformModule() {
    }
}
