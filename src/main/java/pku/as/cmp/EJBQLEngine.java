package pku.as.cmp;

import pku.as.metadata.DeploymentException;

/**
 * Translates the EJB QL of a bean's finder and select queries into SQL, stored in each query's
 * FindStru or SelectStru.
 */
public interface EJBQLEngine {
    /**
     * The parser implementation reads the bean metadata from cmpg.myMetaData and writes the
     * translated SQL into each query's sql field.
     */
    void ejbql2sql(CMPGenerator cmpg) throws DeploymentException;
}
