/*
 * Stores a single uid string in uid_info.xml. Building from a map creates a uid_info root with one
 * uid child, whose text comes from the map entry keyed "uid". When the base constructor loads the
 * file, the visit hook copies the text of a uid element into the uid field, where getUid reads it.
 * setUid changes the text of uid children directly under the root and writes the whole document
 * back to the same file.
 */
package org.solsavia.components.xml;

import android.content.Context;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/*********************************************************
* @Description :  uid_info.xml File Operation       *
                             XML File Example :              *
							<uid_info> 		                                     *
								<uid></uid>  			        *
							</uid_info>			        *
*********************************************************/
public class UidXmlParser extends Dom4jXmlParser{
	
	static final String FILENAME = "uid_info.xml";
	
	private static final String TAG_INFO = "uid_info";
	public static final String TAG_UID  = "uid";

	private String uid;
	
	public UidXmlParser(Context context) {
		super(context, FILENAME);
	}

	@Override
	protected void buildXml(Document xmlDoc, Map<String, String> data) {
		Element eleInfo = xmlDoc.addElement(TAG_INFO);
		Element eleUid  = eleInfo.addElement(TAG_UID);
		eleUid.setText(data.get(TAG_UID));
	}

	@Override
	protected void visit(Element node) {
		// A uid element at any depth matches, and the last one in document order wins.
		if (TAG_UID.equals(node.getName())) {
		    uid = node.getText();
		}
	}
	
	public String getUid() {
		return uid;
	}
	
	public void setUid(String uuid) {
		// The uid field is not updated here, so getUid returns the newly set value only after a
		// new parser reloads the file.
		setElement(uuid, TAG_UID);
	}
}
