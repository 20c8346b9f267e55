/*
 * Reads a small settings document from the app data directory, or from a supplied stream, and
 * keeps the text of six known tags. Loading happens inside the base constructor. The base
 * constructor walks every element and calls visit, which matches the element name and stores its
 * text in the matching field. The accessors only read those fields afterwards, so what they return
 * is fixed at construction. The five flag accessors return true only when the stored text equals
 * "true" ignoring case.
 */
package org.solsavia.components.xml;

import android.content.Context;

import java.io.InputStream;

import org.dom4j.Element;

/*********************************************************
* @Description :  test_config.xml File Operation       *
                             XML File Example :              *
				<config>                                 *
					<test_server></test_server>              *
					<print_tm_method_names>true</print_tm_method_names> *
					<log_to_file></log_to_file>              *
				</config>                                *
*********************************************************/
public class ConfigXmlParser extends Dom4jXmlParser {

	public static final String FILENAME = "test_config.xml";
	
	public static final String TAG_TEST_SERVER = "test_server";
	public static final String TAG_PRINT_TM_METHOD_NAMES = "print_tm_method_names";
	public static final String TAG_LOG_TO_FILE = "log_to_file";
	public static final String TAG_LOG_DEBUG = "log_debug";
	public static final String TAG_LOG_SHELL_PROP = "log_shell_prop";
	public static final String TAG_LOG_EXPORT = "log_export";
	
	/**
	 * These fields have no initializers on purpose. Java runs field initializers after the super
	 * constructor returns, and the super constructor is what fills these fields, so an initializer
	 * here would reset them. A tag absent from the document leaves its field null.
	 */
	private String nodeTestServer, nodePrintTmMethodNames, nodeLogToFile, nodeLogDebug, 
	               nodeLogShellProp, nodeLogExport;
		
	public ConfigXmlParser(Context context) {
		super(context, FILENAME);
	}
	
	public ConfigXmlParser(Context context, InputStream inputStream) {
		// Passing -1 makes the base class parse the stream as plain XML without decrypting it.
		super(context, inputStream, -1);
	}

	@Override
	protected void visit(Element node) {
		// Elements are matched at any depth. If a tag repeats, the last one visited in document
		// order overwrites the earlier value.
		if (TAG_TEST_SERVER.equals(node.getName())) {
			nodeTestServer = node.getText();		
		} else if (TAG_PRINT_TM_METHOD_NAMES.equals(node.getName())) {
			nodePrintTmMethodNames = node.getText();	
		} else if (TAG_LOG_TO_FILE.equals(node.getName())) {
			nodeLogToFile = node.getText();	
		} else if (TAG_LOG_DEBUG.equals(node.getName())) {
			nodeLogDebug = node.getText();
		} else if (TAG_LOG_SHELL_PROP.equals(node.getName())) {
			nodeLogShellProp = node.getText();
		} else if (TAG_LOG_EXPORT.equals(node.getName())) {
			nodeLogExport = node.getText();
		}
	}
	
	public String getTestServer() {
		return nodeTestServer;
	}

	public boolean isPrintTmMethodNames() {
		boolean result = false;

		try {
			// Boolean.parseBoolean returns false for null, so a missing tag yields false. For
			// example, "TRUE" gives true, while "1" or "yes" give false.
			result = Boolean.parseBoolean(nodePrintTmMethodNames);
		} catch (Exception e) {	
		}

		return result;
	}

	public boolean isLogToFile() {
		boolean result = false;

		try {
			result = Boolean.parseBoolean(nodeLogToFile);
		} catch (Exception e) {	
		}

		return result;
	}
	
	public boolean isLogDebug() {
		boolean result = false;

		try {
			result = Boolean.parseBoolean(nodeLogDebug);
		} catch (Exception e) {	
		}

		return result;
	}
	
	public boolean isLogShellProp(){
		boolean result = false;
		
		try{
			result = Boolean.parseBoolean(nodeLogShellProp);
		}catch(Exception e){		
		}
		
		return result;
	}
	
	public boolean isLogExport(){
		boolean result = false;
		
		try{
			result = Boolean.parseBoolean(nodeLogExport);
		}catch(Exception e){		
		}
		
		return result;
	}
}
