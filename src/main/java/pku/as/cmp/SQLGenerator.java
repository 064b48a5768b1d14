/*
 * Generates SQL table definitions for CMP entity beans. Each work call appends a drop statement
 * and a create statement for one bean's table, then drop/create pairs for the relation tables of
 * that bean's RT-type relationships. Statements collect in the static sqlStatements list, which
 * every instance shares, and outSQL later writes them out in insertion order. A second static list
 * records relation table names already seen, so a table reached from both sides of a relationship
 * is emitted once. work relies on the generator and EJB name that the constructor stored.
 */
package pku.as.cmp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

public class SQLGenerator
{
    /**
     * Static and never cleared here, so it collects the statements of every bean processed; each
     * table contributes a drop line followed by its create line.
     */
    public static ArrayList sqlStatements = new ArrayList();

    //判断过的RT表（防止重复）
    public static ArrayList emittedRelationTables = new ArrayList
            ();

    /**
     * Writes each collected statement with pln in insertion order; an exception from the writer is
     * printed and ends the remaining output.
     */
    public static void outSQL(IndentingWriter writer)
    {
        try
        {
            Iterator ittt = sqlStatements.iterator();
            for (; ittt.hasNext();)
            {
                writer.pln( (String) ittt.next());

            }

        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Read from the metadata in the constructor and used to find relationships declared on other
     * beans whose target is this bean.
     */
    private String ejbName;

    public SQLGenerator(CMPGenerator cmpg)
    {
        try
        {
            this.cmpg = cmpg;
            ejbName = cmpg.myMetaData.getEjbName();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private CMPGenerator cmpg;

    /**
     * Builds the bean's own table and appends it to sqlStatements, then builds any relation tables it
     * needs. Any failure, including a missing column type, is printed and stops the rest of this
     * bean's output.
     */
    public void work()
    { //判断是哪一方放置FK还是RT table
        // sb builds this bean's create statement, while t_col records every column name already
        // written so that repeated FK names can be skipped.
        StringBuffer sb = new StringBuffer("");
        ArrayList t_col = new ArrayList(); //存储当前已确定的列名
        try
        {
            sb.append("create table " + cmpg.myMetaData.getTableName() + "(");
            //加入属性表字段
            Iterator itcmps = cmpg.myMetaData.getCMPFields().iterator(); //CMP Fields
            if (cmpg.myMetaData.isAutoPK)
            {
                sb.append("pk" +
                          CMP20Engine.upperFirstLetter(cmpg.myMetaData.
                        getEjbName()) + " " +
                          DBUtil.get("int") + (itcmps.hasNext() ? "," : ""));
                t_col.add("pk" +
                          CMP20Engine.upperFirstLetter(cmpg.myMetaData.
                        getEjbName()));
            }

            while (itcmps.hasNext()) //add fields
            {
                CMPBeanMetaData.CmpStru cs =
                        (CMPBeanMetaData.CmpStru) itcmps.next();
                sb.append(cs.dbName + " ");
                t_col.add(cs.dbName);

                // A null from DBUtil means the Java type has no column type; the exception reaches
                // the catch at the end, so nothing for this bean reaches sqlStatements.
                String t = DBUtil.get(cs.type);
                if (t == null) {
                    throw new DeploymentException("no db type for java type : "+cs.type+" for ejb : "+cmpg.myMetaData.getEjbName()+"."+cs.name);
                }

                sb.append(t);
                // Commas go only between fields: fields a and b give "a T1,b T2" with no trailing
                // comma.
                if (itcmps.hasNext())
                {
                    sb.append( ",");
                }
            }

            //目标端是FK，CMR提供FK
            //把表的主键放入外键中
            Collection cmr = cmpg.myMetaData.getCMRFields();
            Iterator it = cmr.iterator();
            while (it.hasNext())
            {
                CMPBeanMetaData.CmrStru cmrs = (CMPBeanMetaData.CmrStru) it.next();
                // Passed to getRTBPKCol as the flag that the relationship links this EJB to
                // itself.
                boolean same = cmrs.targetEJB_name.equals(cmpg.myMetaData.
                                                          getEjbName());
                CMPGenerator targetCMPG = CMPGenerator.getCMPBeanDataByBeanName(cmrs.
                        targetEJB_name);
                //不是RT表且本方为Srouce
                if (!cmrs.fkType.equals("RT") && !cmrs.FKTable.equals("Target"))
                {
                    // When the FK lives on this side, each key field of the target bean becomes a
                    // column here, named by getRTBPKCol with the target role.
                    Iterator itt =
                            targetCMPG.myMetaData.getKeyFields().iterator();
                    ;
                    while (itt.hasNext())
                    {
                        CMPBeanMetaData.KeyStru keyField =
                                (CMPBeanMetaData.KeyStru) itt.next();
                        String t_s = cmpg.getRTBPKCol("FK", keyField,
                                                      cmrs.ejb_relation_name,
                                                      cmrs.targetRole, same);
                        if(t_col.contains(t_s)){  //若同名列存在则忽略
                        	continue ;
                        }
                        // FK columns write their comma before themselves because they follow the
                        // columns already in sb.
                        sb.append(",");
                        sb.append(t_s + " ");
                        t_col.add(t_s);
                        String t = DBUtil.get(keyField.type);
                        if (t == null) {
                             throw new DeploymentException("no db type for java type : "+keyField.type+" for ejb : "+cmpg.myMetaData.getEjbName()+"."+keyField.name);
                        }
                        sb.append(t);
                    }
                }
            }
            //无CMR但对方为Source，主键加入自己的表
            Collection cmrs_u = CMPGenerator.getCMRsByTargetEJBName(ejbName);
            // This pass covers relationships declared on other beans that target this one. If the
            // FK is not on the Source side, the declaring bean's key fields become columns here,
            // named with the source role.
            Iterator it2 = cmrs_u.iterator();
            while (it2.hasNext())
            {
                CMPBeanMetaData.CmrStru cs =
                        (CMPBeanMetaData.CmrStru) it2.next();
                if (!cs.fkType.equals("RT") && !cs.FKTable.equals("Source"))
                {
                    String t_ejbName = CMPGenerator.getEjbNameByCmrStru(cs);
                    CMPGenerator targetCMPG =
                            CMPGenerator.getCMPBeanDataByBeanName(t_ejbName);
                    boolean same1 = ejbName.equals(t_ejbName);
                    Iterator itt =
                            targetCMPG.myMetaData.getKeyFields().iterator();
                    while (itt.hasNext())
                    {
                        CMPBeanMetaData.KeyStru keyField =
                                (CMPBeanMetaData.KeyStru) itt.next();
                        String t_s = cmpg.getRTBPKCol("FK", keyField, cs.ejb_relation_name, cs.sourceRole, same1);
                        if(t_col.contains(t_s)){  //若同名列存在则忽略
                        	continue ;
                        }
                        sb.append(",");
                        sb.append(t_s + " ");
                        t_col.add(t_s);
                        String t = DBUtil.get(keyField.type);
                        if (t == null) {
                             throw new DeploymentException("no db type for java type : "+keyField.type+" for ejb : "+cmpg.myMetaData.getEjbName()+"."+keyField.name);
                        }
                        sb.append(t);
                    }
                }
            }

            sb.append(");");
            // The drop comes before the create so that running the script again replaces an
            // existing table.
            sqlStatements.add("drop table " + cmpg.myMetaData.getTableName()+";");
            sqlStatements.add(sb.toString());

            // Relation tables are built only after the bean's own table has been queued.
            Collection r = cmpg.myMetaData.getCMRFields();
            Iterator itr = r.iterator();
            while (itr.hasNext())
            {
                StringBuffer sb1 = new StringBuffer("");
                CMPBeanMetaData.CmrStru cmrs = (CMPBeanMetaData.CmrStru) itr.next();

                //若关系表已存在，直接忽略，不进行重复添加
                if(emittedRelationTables.contains(cmrs.relation_Table_name)){
                    // The other bean in the relationship reaches the same table name from its own
                    // work call; the shared static list means only the first caller emits it.
                    continue;
                }

                //将RT表的tableName加入到已访问过的表队列中
                emittedRelationTables.add(cmrs.relation_Table_name);

                // This bean's key columns come first, named with sourceRole, then the target's key
                // columns, named with targetRole. A comma follows every own-key column and sits
                // only between target columns, so the list ends without one.
                if (cmrs.fkType.equals("RT"))
                {
                    //关系表不存在，进行创建
                    Iterator itMyPKs = cmpg.myMetaData.getKeyFields().
                                       iterator();
                    CMPGenerator targetEJB = CMPGenerator.
                            getCMPBeanDataByBeanName(cmrs.targetEJB_name);
                    if (targetEJB == null)
                    {
                        // An unknown target ends work here, but the drop and create for this
                        // bean's own table are already in sqlStatements.
                        throw new DeploymentException(
                                "No CMPBeanMetaData for this ejb name: " +
                                cmrs.targetEJB_name);
                    }
                    String targetEJBName = targetEJB.myMetaData.getEjbName();

                    Iterator itTargetPKs = targetEJB.myMetaData.getKeyFields().
                                           iterator();

                    boolean same = ejbName.equals(targetEJBName);
                    sb1.append("create table " + cmrs.relation_Table_name +
                               "(");
                    while (itMyPKs.hasNext())
                    {
                        CMPBeanMetaData.KeyStru ks = (CMPBeanMetaData.KeyStru)
                                                     itMyPKs.next();
                        String t_dbname = cmpg.getRTBPKCol(cmrs.fkType, ks, cmrs.ejb_relation_name, cmrs.sourceRole, same);
                        sb1.append(t_dbname + " ");
                        sb1.append(DBUtil.get(ks.type));
                        sb1.append(",");
                    }
                    while (itTargetPKs.hasNext())
                    {
                        CMPBeanMetaData.KeyStru ks = (CMPBeanMetaData.KeyStru)
                                                     itTargetPKs.next();
                        String t_dbname = cmpg.getRTBPKCol(cmrs.fkType, ks, cmrs.ejb_relation_name, cmrs.targetRole, same);
                        sb1.append(t_dbname + " ");
                        sb1.append(DBUtil.get(ks.type));
                        if (itTargetPKs.hasNext())
                        {
                            sb1.append(",");
                        }
                    }
                    sb1.append(");");

                    sqlStatements.add("drop table " + cmrs.relation_Table_name+";");
                    sqlStatements.add(sb1.toString());
                }


            } //while

        }
        catch (Exception e)
        {
            // Every failure in work ends here and is only printed, so statements added before the
            // failure stay in the shared list.
            e.printStackTrace();
        }
    }

}
