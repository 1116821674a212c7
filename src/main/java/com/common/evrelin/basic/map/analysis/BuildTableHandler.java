/*
 * Collects table definitions from an XML description into one TableData during a SAX parse.
 * startDocument creates a new TableData, so getTableData returns null before any parse begins and
 * the most recent parse's result afterwards. Each recognised element is matched by local name,
 * ignoring case. It fills one group of TableData fields from its sql, explain and tableName
 * attributes. Unknown elements are ignored, and a repeated element overwrites the earlier values.
 */
package com.common.evrelin.basic.map.analysis;

import com.common.evrelin.basic.map.data.TableData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BuildTableHandler extends DefaultHandler {

	
	private TableData tableData;
	
	@Override
	public void startDocument() throws SAXException {
		tableData = new TableData();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Boolean.parseBoolean yields true only for "true" in any case; a missing value or any
		// other text sets the flag to false.
		if(localName.equalsIgnoreCase("ISMAINFIELD")) {
			String strMainField = attributes.getValue("value");
			
			boolean isMainField = false;
			try {
				isMainField = Boolean.parseBoolean(strMainField);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tableData.setMainField(isMainField);
		}
		else if(localName.equalsIgnoreCase("DICT")) {
			// A missing attribute comes through as null and is stored as null.
			String dictCreateSql = attributes.getValue("sql");
			String strExplain = attributes.getValue("explain");
			String tableName = attributes.getValue("tableName");
			
			tableData.setDictCreateSql(dictCreateSql);
			tableData.setDictExplain(strExplain);
			tableData.setDictName(tableName);
		}
		else if(localName.equalsIgnoreCase("SBLB")) {
			String sblbCreateSql = attributes.getValue("sql");
			String strExplain = attributes.getValue("explain");
			String tableName = attributes.getValue("tableName");
			
			tableData.setSblbCreateSql(sblbCreateSql);
			tableData.setSblbExplain(strExplain);
			tableData.setSblbName(tableName);
		}
		else if(localName.equalsIgnoreCase("RELATIONINFO")) {
			String relationCreateSql = attributes.getValue("sql");
			String strExplain = attributes.getValue("explain");
			String tableName = attributes.getValue("tableName");
			
			tableData.setRelationCreateSql(relationCreateSql);
			tableData.setRelationExplain(strExplain);
			tableData.setRelationName(tableName);
		}
		else if(localName.equalsIgnoreCase("ADVICE")) {
			String adviceCreateSql = attributes.getValue("sql");
			String strExplain = attributes.getValue("explain");
			String tableName = attributes.getValue("tableName");
			
			tableData.setAdviceCreateSql(adviceCreateSql);
			tableData.setAdviceExplain(strExplain);
			tableData.setAdviceName(tableName);
		}
		else if(localName.equalsIgnoreCase("ADVICE_CODE")) {
			String adviceCodeCreateSql = attributes.getValue("sql");
			String strExplain = attributes.getValue("explain");
			String tableName = attributes.getValue("tableName");
			
			tableData.setAdviceCodeCreateSql(adviceCodeCreateSql);
			tableData.setAdviceCodeExplain(strExplain);
			tableData.setAdviceCodeName(tableName);
		}
		else if(localName.equalsIgnoreCase("ADVICE_SUM")) {
			String adviceSumCreateSql = attributes.getValue("sql");
			String strExplain = attributes.getValue("explain");
			String tableName = attributes.getValue("tableName");
			
			tableData.setAdviceSumCreateSql(adviceSumCreateSql);
			tableData.setAdviceSumExplain(strExplain);
			tableData.setAdviceSumName(tableName);
		}
		else if(localName.equalsIgnoreCase("TRACK_MEDIA")) {
			String createSql = attributes.getValue("sql");
			String strExplain = attributes.getValue("explain");
			String tableName = attributes.getValue("tableName");
			
			tableData.setMediaCreateSql(createSql);
			tableData.setMediaExpalin(strExplain);
			tableData.setMediaName(tableName);
		}
	}
	
	/**
	 * Returns the same TableData that the handler filled, not a copy.
	 */
	public TableData getTableData() {
		return this.tableData;
	}
}
