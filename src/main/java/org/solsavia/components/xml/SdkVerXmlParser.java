/*
 * Stores an SDK version string in sdk_info.xml. Building from a map produces a sdk_info root
 * holding one sdk_version child, filled from the map entry with that key. Loading copies the text
 * of any sdk_version element into version. setVersion edits the loaded document and rewrites the
 * file.
 */
package org.solsavia.components.xml;

import android.content.Context;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class SdkVerXmlParser extends Dom4jXmlParser {
	
	public static final String FILENAME = "sdk_info.xml";
	
	public static final String TAG_INFO = "sdk_info";
	public static final String TAG_VERSION = "sdk_version";

	private String version;
	
	public SdkVerXmlParser(Context context) {
		super(context, FILENAME);
	}
	
	@Override
	protected void buildXml(Document xmlDoc, Map<String, String> data) {
		Element eleInfo = xmlDoc.addElement(TAG_INFO);
		Element eleVersion  = eleInfo.addElement(TAG_VERSION);
		eleVersion.setText(data.get(TAG_VERSION));
	}
	
	@Override
	protected void visit(Element node) {
		if (TAG_VERSION.equals(node.getName())) {
		    version = node.getText();
		}
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String sdkVer) {
		// This rewrites the file but does not change the version field, so getVersion keeps
		// returning the value read at construction.
		setElement(sdkVer, TAG_VERSION);
	}
}
