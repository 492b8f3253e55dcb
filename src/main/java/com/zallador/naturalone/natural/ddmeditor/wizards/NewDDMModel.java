package com.zallador.naturalone.natural.ddmeditor.wizards;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the wizard pages. Every field starts non-null (new objects, empty lists, empty
 * name), so getters only return null after a setter was given null. Setters store the given
 * reference.
 */
public class NewDDMModel
{
	private DDMRemoteAccess serverAccess = new DDMRemoteAccess();
	/**
	 * Working record for the new DDM. The type selection page writes the entered DBID into it and
	 * reads type labels through it.
	 */
	private NaturalDatabase dbmsInfo = new NaturalDatabase();
	/**
	 * An empty list means the database list has not been loaded. The type selection page then
	 * fetches it and expects an ArrayList sorted ascending by DBID.
	 */
	private List<NaturalDatabase> databases = new ArrayList<NaturalDatabase>();
	private SqlTableSelection sqlTableSelection = new SqlTableSelection();
	private List<SqlTableItem> sqlTables = new ArrayList<SqlTableItem>();
	private SqlTableItem sqlTable = new SqlTableItem();
	private XmlDoctypeSelection xmlDoctypeSelection = new XmlDoctypeSelection();
	private List<XmlDoctypeItem> xmlDoctypes = new ArrayList<XmlDoctypeItem>();
	private XmlDoctypeItem xmlDoctype = new XmlDoctypeItem();
	private String ddmName = ""; //$NON-NLS-1$

	/**
	 * @return the serverAccess
	 */
	public DDMRemoteAccess getServerAccess() {
		return serverAccess;
	}

	/**
	 * @param serverAccess the serverAccess to set
	 */
	public void setServerAccess(DDMRemoteAccess serverAccess) {
		this.serverAccess = serverAccess;
	}

	/**
	 * @return the dbmsInfo
	 */
	public NaturalDatabase getDbmsInfo() {
		return dbmsInfo;
	}

	/**
	 * @param dbmsInfo the dbmsInfo to set
	 */
	public void setDbmsInfo(NaturalDatabase dbmsInfo) {
		this.dbmsInfo = dbmsInfo;
	}

	/**
	 * @return the sqlTableSelection
	 */
	public SqlTableSelection getSqlTableSelection() {
		return sqlTableSelection;
	}

	/**
	 * @param sqlTableSelection the sqlTableSelection to set
	 */
	public void setSqlTableSelection(SqlTableSelection sqlTableSelection) {
		this.sqlTableSelection = sqlTableSelection;
	}

	/**
	 * @return the sqlTables
	 */
	public List<SqlTableItem> getSqlTables() {
		return sqlTables;
	}

	/**
	 * @param sqlTables the sqlTables to set
	 */
	public void setSqlTables(List<SqlTableItem> sqlTables) {
		this.sqlTables = sqlTables;
	}

	/**
	 * @return the sqlTable
	 */
	public SqlTableItem getSqlTable() {
		return sqlTable;
	}

	/**
	 * @param sqlTable the sqlTable to set
	 */
	public void setSqlTable(SqlTableItem sqlTable) {
		this.sqlTable = sqlTable;
	}

	/**
	 * @return the xmlDoctypeSelection
	 */
	public XmlDoctypeSelection getXmlDoctypeSelection() {
		return xmlDoctypeSelection;
	}

	/**
	 * @param xmlDoctypeSelection the xmlDoctypeSelection to set
	 */
	public void setXmlDoctypeSelection(XmlDoctypeSelection xmlDoctypeSelection) {
		this.xmlDoctypeSelection = xmlDoctypeSelection;
	}

	/**
	 * @return the xmlDoctypes
	 */
	public List<XmlDoctypeItem> getXmlDoctypes() {
		return xmlDoctypes;
	}

	/**
	 * @param xmlDoctypes the xmlDoctypes to set
	 */
	public void setXmlDoctypes(List<XmlDoctypeItem> xmlDoctypes) {
		this.xmlDoctypes = xmlDoctypes;
	}

	/**
	 * @return the xmlDoctype
	 */
	public XmlDoctypeItem getXmlDoctype() {
		return xmlDoctype;
	}

	/**
	 * @param xmlDoctype the xmlDoctype to set
	 */
	public void setXmlDoctype(XmlDoctypeItem xmlDoctype) {
		this.xmlDoctype = xmlDoctype;
	}

	/**
	 * @return the databases
	 */
	public List<NaturalDatabase> getDatabases() {
		return databases;
	}

	/**
	 * @param databases the databases to set
	 */
	public void setDatabases(List<NaturalDatabase> databases) {
		this.databases = databases;
	}

	/**
	 * @return the ddmName
	 */
	public String getDdmName() {
		return ddmName;
	}

	/**
	 * @param ddmName the ddmName to set
	 */
	public void setDdmName(String ddmName) {
		this.ddmName = ddmName;
	}
}
