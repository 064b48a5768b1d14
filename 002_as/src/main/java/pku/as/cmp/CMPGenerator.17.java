package pku.as.cmp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

/**
 * Helpers that write generated source for primary-key handling, compare primary
 * key field names across related beans, and look up CMP and key fields.
 */
public class CMPGenerator {

	CMPBeanMetaData myMetaData;

	/**
	 * Key into CMPBeanMetaData.jarName2Rtmappings.
	 */
	public String ejbJarSimpleName;

	/**
	 * Shared by all instances; holds CMPGenerator objects that checkPKName and the bean-name
	 * lookup scan.
	 */
	static Collection beanMetaDatas = new ArrayList();

	/**
	 * Same binding rules as writeSetPKParameters, applied to targetPK at the single index i.
	 */
	private void genSetMethodForSQL(CMPGenerator targetCMPG,
			CMPBeanMetaData.KeyStru keyField, IndentingWriter p, int i) {
		try {
			if (targetCMPG.myMetaData.isCompoundKey) {
				if (keyField.type.equals("java.util.Date")
						|| keyField.type.equals("java.sql.Date")) {
					// PreparedStatement takes java.sql.Date, so the generated code converts
					// through getTime into pDate, which the surrounding generated method must
					// declare.
					p.pln("pDate = new java.sql.Date(" + "targetPK."
							+ keyField.name + ".getTime());");
					p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
							+ "," + "pDate);");
				} else if (keyField.type.equals("char")) {
					p.pln("ps.setString(" + i + "," + "(new Character("
							+ "targetPK." + keyField.name + ")" + ").toString());");
				} else if (keyField.type.equals("java.lang.Character")) {
					p.pln("ps.setString(" + i + "," + "targetPK."
							+ keyField.name + ".toString());");
				} else {
					String baseType = CMP20Engine.getBaseType(keyField.type);
					if (baseType != null) {
						p.pln("ps.set" + CMP20Engine.typeTransfer(baseType) + "(" + i + ","
								+ "targetPK." + keyField.name + "." + baseType
								+ "Value()" + ");");
					} else
						p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
								+ "," + "targetPK." + keyField.name + ");");
				}
			} else {
				if (keyField.type.equals("java.lang.String")
						|| keyField.type.equals("java.sql.Timestamp")
						|| keyField.type.equals("java.sql.Date"))
					p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
							+ "," + "targetPK" + ");");
				else if (keyField.type.equals("java.util.Date"))
					p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
							+ "," + "new java.sql.Date(targetPK.getTime())"
							+ ");");
				else {
					String baseType = (String) CMP20Engine.objectMapToBaseType
							.get(keyField.type);
					if (baseType != null) {
						p.pln("ps.set" + CMP20Engine.typeTransfer(baseType) + "(" + i
								+ "," + "targetPK." + baseType + "Value()"
								+ ");");
					} else if (keyField.type.equals("java.lang.Character")
							|| keyField.type.equals("char")) {
						p.pln("ps.setString(" + i + "," + "targetPK.toString()"
								+ ");");
					} else {
						p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
								+ "," + "targetPK." + keyField.type + "Value()"
								+ ");");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every CMR target ejb name must belong to a registered generator, or deployment fails.
	 */
	public static void checkPKName() throws Exception {
		Iterator itAll = beanMetaDatas.iterator();
		while (itAll.hasNext()) {
			CMPGenerator cmpg = (CMPGenerator) itAll.next();
			Collection cmrs = cmpg.myMetaData.getCMRFields();
			Iterator itCmrs = cmrs.iterator();
			while (itCmrs.hasNext()) {
				CMPBeanMetaData.CmrStru cmrstru = (CMPBeanMetaData.CmrStru) itCmrs.next();
				CMPGenerator tar_cmpg = getCMPBeanDataByBeanName(cmrstru.targetEJB_name);
				if (tar_cmpg == null)
					throw new DeploymentException(
							"No CMPBeanMetaData for this ejb name: "
									+ cmrstru.targetEJB_name);
				comparePKFieldName(cmpg, tar_cmpg);
			}
		}
	}

	/**
	 * Throws on the first key column db name shared by two beans with different ejb names; a bean
	 * related to itself is skipped, since its key matches itself. A null dbname shows up as a
	 * plain Exception naming both beans.
	 */
	public static void comparePKFieldName(CMPGenerator res, CMPGenerator tar)
			throws Exception {
		Collection t_ks = res.myMetaData.getKeyFields();
		Iterator it = t_ks.iterator();
		boolean finded = false;
		boolean same = res.myMetaData.getEjbName().equals(
				tar.myMetaData.getEjbName());
		while (!finded && it.hasNext()) {
			CMPBeanMetaData.KeyStru ks1 = (CMPBeanMetaData.KeyStru) it.next();
			Collection t_ks2 = tar.myMetaData.getKeyFields();
			Iterator it2 = t_ks2.iterator();
			while (!finded && it2.hasNext()) {
				CMPBeanMetaData.KeyStru ks2 = (CMPBeanMetaData.KeyStru) it2
						.next();
				try {
					if (!finded && ks1.dbname.equals(ks2.dbname) && !same) {
						finded = true;
						throw new DeploymentException(
								"related beans have the same pk db-field-name: "
										+ res.myMetaData.getEjbName() + "---"
										+ ks1.dbname + "  and  "
										+ tar.myMetaData.getEjbName() + "---"
										+ ks2.dbname);
					}
				} catch (NullPointerException e) {
					throw new Exception(e.toString() + " for ejb :"
							+ res.myMetaData.getEjbName() + " and "
							+ tar.myMetaData.getEjbName());

				}

			}
		}
	}

	/**
	 * Returns the first CMP field with this name, or null if none matches.
	 */
	public CMPBeanMetaData.CmpStru getCmpStruByFieldName(String fieldName) {
		Iterator itAllCMPFields = myMetaData.getCMPFields().iterator();
		while (itAllCMPFields.hasNext()) {
			CMPBeanMetaData.CmpStru cs = (CMPBeanMetaData.CmpStru) itAllCMPFields.next();
			if (fieldName.equals(cs.name))
				return cs;
		}
		return null;
	}

	/**
	 * Returns the first key field with this name, or null if none matches.
	 */
	public CMPBeanMetaData.KeyStru getKeyStruByFieldName(String fieldName) {
		Iterator itAllCMPFields = myMetaData.getKeyFields().iterator();
		while (itAllCMPFields.hasNext()) {
			CMPBeanMetaData.KeyStru cs = (CMPBeanMetaData.KeyStru) itAllCMPFields.next();
			if (fieldName.equals(cs.name))
				return cs;
		}
		return null;
	}

	/**
	 * "a.b.Foo" gives "Foo"; a name with no dot is returned as is.
	 */
	private String transferFullBeanClassNameToSingleBeanName(String beanFullName) {
		int index = beanFullName.lastIndexOf('.');
		if (index != -1)
			return beanFullName.substring(index + 1);
		else
			return beanFullName;

	}

	public int writeGetTargetLocal(IndentingWriter p, int idx,
			CMPGenerator targetCMPG) {
		int i = idx;
		CMPBeanMetaData.KeyStru keyField = null;
		try {
			// For a compound key the indexes restart at 1 whatever idx is, so the generated code
			// expects locals p1..pN in key field order. The method returns N+1. A single key
			// always reads p1 and returns idx unchanged.
			if (targetCMPG.myMetaData.isCompoundKey) {
				/* declare target primary key */
				p.pln(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = "
						+ "new " + targetCMPG.myMetaData.getPrimKeyClass()
						+ "();");

				/* set primary key to key fields */
				i = 1;
				Iterator iterAllField = targetCMPG.myMetaData.getKeyFields()
						.iterator();
				while (iterAllField.hasNext()) {
					keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();
					p.pln("targetPK." + keyField.name + " = " + "p" + i + ";");
					i++;
				}
				/* get target local key through target local home */
				p.p("targetLocal = targetLocalHome.findByPrimaryKey(targetPK);");
			} else {
				p.p("targetLocal = targetLocalHome.findByPrimaryKey(");
				p.p("new " + targetCMPG.myMetaData.getPrimKeyClass() + "(");

				if (targetCMPG.myMetaData.getPrimKeyClass().equals(
						"java.util.Date")
						|| targetCMPG.myMetaData.getPrimKeyClass().equals(
								"java.sql.Date")) {
					p.p("p1.getTime()");
					p.p("));");
				} else {
					String baseTypeOfKeyClass = CMP20Engine
							.getBaseType(targetCMPG.myMetaData.getPrimKeyClass());
					if (baseTypeOfKeyClass == null) {
						if (targetCMPG.myMetaData.getPrimKeyClass().equals(
								"java.lang.Character")) {
							p.p("p1.charValue()");
							p.p("));");							
						}else{
							p.p("p1");
							p.p("));");	
						}	
								
					} else {
						p.p("p1." + baseTypeOfKeyClass + "Value()");
						p.p("));");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Declares locals p<idx>.. read from the result set, with columns resolved by getRTBPKCol.
	 * Returns the next index.
	 */
	public int writeGetTargetPKParameters(IndentingWriter p, int idx,
			CMPGenerator targetCMPG, String type, String relationName,
			String roleName, boolean same) {
		int i = idx;
		try {
			Iterator iterAllField = targetCMPG.myMetaData.getKeyFields()
					.iterator();
			while (iterAllField.hasNext()) {
				CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();
				String colName = getRTBPKCol(type, keyField, relationName,
						roleName, same);
				String baseType = CMP20Engine.getBaseType(keyField.type);
				if (targetCMPG.myMetaData.isCompoundKey) {
					// Wrapper key types are built from the getter of their base type. char and
					// Character take the first character of a string column.
					if (baseType != null) {
						p.pln(keyField.type
								+ " p"
								+ i
								+ " = "
								+ "new "
								+ keyField.type
								+ "(rs.get"
								+ CMP20Engine.typeTransfer(baseType)
								+ "("
								+ "\""
								+ colName + "\"));");
					} else {
						if (keyField.type.equals("java.lang.Character")) {
							p.pln(keyField.type + " p" + i + " = "
									+ "new Character((rs.getString(" + "\""
									+ colName + "\")).charAt(0));");
						} else {
							if (keyField.type.equals("char"))
								p.pln(keyField.type + " p" + i + " = "
										+ "(rs.getString(" + "\"" + colName
										+ "\")).charAt(0);");
							else
								p.pln(keyField.type + " p" + i + " = "
										+ "rs.get"
										+ CMP20Engine.typeTransfer(keyField.type) + "("
										+ "\"" + colName + "\");");
						}
					}
				} else {
					if (baseType != null) {
						p.pln(keyField.type
								+ " p"
								+ i
								+ " = "
								+ "new "
								+ keyField.type
								+ "(rs.get"
								+ CMP20Engine.typeTransfer(baseType)
								+ "("
								+ "\""
								+ colName + "\"));");
					} else {
						if (keyField.type.equals("java.lang.Character")) {
							p.pln(keyField.type + " p" + i + " = "
									+ "new Character((rs.getString(" + "\""
									+ colName + "\")).charAt(0));");
						} else {
							if (keyField.type.equals("char"))
								p.pln(keyField.type + " p" + i + " = "
										+ "(rs.getString(" + "\"" + colName
										+ "\")).charAt(0);");
							else
								p.pln(keyField.type + " p" + i + " = "
										+ "rs.get"
										+ CMP20Engine.typeTransfer(keyField.type) + "("
										+ "\"" + colName + "\");");
						}
					}
				}
				i++;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Writes one ps.set call per key field, starting at JDBC index idx, and returns the next free
	 * index. For example, idx 3 with two key fields writes to 3 and 4 and returns 5.
	 */
	public int writeSetPKParameters(IndentingWriter p, int idx) {
		CMPBeanMetaData.KeyStru keyField = null;
		int i = idx;
		try {
			Iterator iterAllField = myMetaData.getKeyFields().iterator();
			while (iterAllField.hasNext()) {
				keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();

				if (myMetaData.isCompoundKey) {
					// PreparedStatement takes java.sql.Date, so date fields are converted through
					// getTime into a pDate variable that the surrounding generated method must
					// declare.
					if (keyField.type.equals("java.util.Date")
							|| keyField.type.equals("java.sql.Date")) {
						p.pln("pDate = new java.sql.Date(" + "pk."
								+ keyField.name + ".getTime());");
						p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
								+ "," + "pDate);");
					} else if (keyField.type.equals("char")) {
						p.pln("ps.setString(" + i + "," + "(new Character("
								+ "pk." + keyField.name + ")" + ").toString());");
					} else {
						if (keyField.type.equals("java.lang.Character"))
							p.pln("ps.setString(" + i + "," + "pk."
									+ keyField.name + ".toString());");
						else {
							String baseType = CMP20Engine
									.getBaseType(keyField.type);
							if (baseType != null) {
								p.pln("ps.set" + CMP20Engine.typeTransfer(baseType) + "("
										+ i + "," + "pk." + keyField.name + "."
										+ baseType + "Value()" + ");");
							} else
								p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type)
										+ "(" + i + "," + "pk." + keyField.name
										+ ");");
						}
					}
				} else {
					// For a single key, pk is the key value itself, not an object holding fields.
					if (keyField.type.equals("java.lang.String")
							|| keyField.type.equals("java.sql.Timestamp")
							|| keyField.type.equals("java.sql.Date"))
						p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
								+ "," + "pk" + ");");
					else if (keyField.type.equals("java.util.Date"))
						p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
								+ "," + "new java.sql.Date(pk.getTime())"
								+ ");");
					else {
						String baseType = CMP20Engine
								.getBaseType(keyField.type);
						if (baseType != null) {
							p.pln("ps.set" + CMP20Engine.typeTransfer(baseType) + "(" + i
									+ "," + "pk." + baseType + "Value()" + ");");
						} else if (keyField.type.equals("java.lang.Character")
								|| keyField.type.equals("char")) {
							p.pln("ps.setString(" + i + "," + "pk.toString()"
									+ ");");
						} else {
							p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "("
									+ i + "," + "pk." + keyField.type
									+ "Value()" + ");");
						}
					}
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Column for one key field of a relation role. "RT" returns the first mapped column. "FK"
	 * keeps scanning, so the last match wins. Any other type gives null.
	 */
	public String getRTBPKCol(String type, CMPBeanMetaData.KeyStru keyField,
			String relationName, String roleName, boolean same)
			throws DeploymentException {
		String col = null;
		ArrayList rtmappings = (ArrayList) CMPBeanMetaData.jarName2Rtmappings
				.get(ejbJarSimpleName);
		// The jar's relation mappings must be registered under ejbJarSimpleName before any column
		// lookup.
		if (rtmappings == null)
			throw new DeploymentException(myMetaData.getEjbName()
					+ "----xx------" + ejbJarSimpleName);
		if (type.equals("RT")) {
			Iterator it = rtmappings.iterator();
			while (it.hasNext()) {
				CMPBeanMetaData.RTMapping rtm = (CMPBeanMetaData.RTMapping) it
						.next();
				if (rtm.relationName.equals(relationName)) {
					Iterator it2 = rtm.roleMappings.iterator();
					while (it2.hasNext()) {
						CMPBeanMetaData.RTRoleMaping rm = (CMPBeanMetaData.RTRoleMaping) it2
								.next();
						if (rm.roleName.equals(roleName)) {
							Iterator it3 = rm.pkMappings.iterator();
							while (it3.hasNext()) {
								CMPBeanMetaData.RTPKMap map = (CMPBeanMetaData.RTPKMap) it3
										.next();
								if (map.pkField.equals(keyField.name)) {
									col = map.pkFieldCol;
									return col;
								}
							}
						}
					}
				}
			}
			// With no mapping, a self-relation (same) adds the processed role name, e.g. "ID"
			// becomes "ID_" plus that name, so the two sides of the relation get different
			// columns.
			if (col == null) {
				if (!same)
					return keyField.dbname;
				else {
					return keyField.dbname + "_"
							+ CMP20Engine.processRoleName(roleName);
				}
			} else {
				return col;
			}
		} else if (type.equals("FK")) {
			Iterator it = rtmappings.iterator();
			while (it.hasNext()) {
				CMPBeanMetaData.RTMapping rtm = (CMPBeanMetaData.RTMapping) it
						.next();
				if (rtm.relationName.equals(relationName)) {
					Iterator it2 = rtm.roleMappings.iterator();
					while (it2.hasNext()) {
						CMPBeanMetaData.RTRoleMaping rm = (CMPBeanMetaData.RTRoleMaping) it2
								.next();
						if (rm.roleName.equals(roleName)) {
							Iterator it3 = rm.pkMappings.iterator();
							while (it3.hasNext()) {
								CMPBeanMetaData.RTPKMap map = (CMPBeanMetaData.RTPKMap) it3
										.next();
								if (map.pkField.equals(keyField.name)) {
									col = map.pkFieldCol;
								}
							}
							// A role with no pk mappings falls back to the key field's own db
							// name. This overrides any column found earlier for that role.
							if (rm.pkMappings.size() == 0)
								col = keyField.dbname;
						}
					}
				}
			}
			if (col == null)
				throw new DeploymentException(keyField.name
						+ "--error foreign key mapping in database.xml for "
						+ relationName + " with " + roleName);
			else
				return col;
		} else
			return null;
	}

}
