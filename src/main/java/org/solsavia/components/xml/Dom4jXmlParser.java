/*
 * Loads an XML document from a file under the app data directory, or from a stream that may first
 * be decrypted. It then walks the document with a visitor that forwards each element and attribute
 * to overridable visit hooks. Subclasses read values in those hooks and supply structure through
 * the buildXml hook. Writing goes through createXml, which serializes a document to the same file.
 * The shared field doc always holds the last document loaded, parsed or built. Load failures in
 * the constructors are swallowed, which leaves doc null and the subclass fields unset.
 */
package org.solsavia.components.xml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.VisitorSupport;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.util.FileUtil;
import org.solsavia.components.util.PBAESUtils;

/*********************************************************
* @Description :  Create〃Parse〃Read XML File           *
*********************************************************/
public abstract class Dom4jXmlParser {

	private static final String DATA_DIR = "data/";
	
	/**
	 * Chunk size, in chars, used when getXmlBody copies the file into a string.
	 */
	private static final int BUFFER_SIZE = 1024;
	
	private File dir;
	
	private File file;
	
	protected Document doc;
	
	protected Context context;

	private String filename;
	
	/**
	 * Init XML Parser
	 * 
	 * @param context
	 *           Use FileUtil.getDir() to Create File
	 * 
	 * @param filename
	 */
	public Dom4jXmlParser(Context context, String filename ) {
		this.filename = filename;
		this.context  = context;
		this.dir = FileUtil.getDir(context, DATA_DIR);
		file = FileUtil.getFile(dir, filename);
		
		try {
			// -1 means no decryption. Any failure, such as the file not existing yet, is ignored,
			// and the object is left with no document.
			loadXml(file, -1);
		} catch (Exception e) {
		}
	}
	
	public Dom4jXmlParser(Context context, InputStream inputStream, int keyType) {
		this.context = context;
		this.dir = FileUtil.getDir(context, DATA_DIR);
		file = FileUtil.getFile(dir, filename);
			
		try {
			// A keyType other than -1 sends the whole stream through PBAESUtils.decrypt before
			// parsing.
			loadXml(inputStream, keyType);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Create XML Content By a Map<String, String> Data
	 * 
	 * @param data
	 */
	public final void createXml(Map<String, String> data) {
		createXml(buildXml(data));
	}
	
	/**
	 * Create XML Content By a SOAP Response Data
	 * 
	 * @param rawXML
	 */
	public final void createXml(String rawXML) {
		createXml(buildXml(rawXML));
	}
	
	private void createXml(Document xmlDoc) {
		// Nothing is written when there is no filename or no document. This includes raw text that
		// failed to parse, because buildXml then returns null.
		if (TextUtils.isEmpty(filename) || xmlDoc == null) return;

		XMLWriter writer = null;
		try {
			// Pretty printing is used with indentation off and text trimmed, so each element lands
			// on its own line without leading spaces. Errors are logged, not thrown.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			format.setIndent(false);  
	         format.setNewlines(true);  
	         format.setTrimText(true);  
			
			writer = new XMLWriter(new FileWriter(FileUtil.getFile(dir, filename, true)), format);
			writer.write(xmlDoc);
		} catch (Exception e) {
			LogUtil.v("createXml error: " + e);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
				LogUtil.v("createXml error: " + e);
			}
		}
	}
	
	private Document buildXml(Map<String, String> data) {		
		// The fresh document replaces doc before the subclass hook fills it. With the empty base
		// hook, the result has no root element.
		doc = DocumentHelper.createDocument();
		if(doc != null) {
			doc.setXMLEncoding("UTF-8");
		}
		
		/**
		 * Inherit: Add Root Node Element
		 */
		buildXml(doc, data);
		
		return doc;
	}
	
	private Document buildXml(String rawXML) {		
        try {
			doc = createReader().read(new StringReader(rawXML));
			doc.setXMLEncoding("UTF-8");
		} catch (DocumentException e) {
			// Text that doesn't parse writes nothing, and doc keeps the previous document.
			return null;
		}
		
		return doc;
	}
	
	/**
	 * Inherit: Build Other Node Element
	 * 
	 * @param xmlDoc
	 * @param data
	 */
	protected void buildXml(Document xmlDoc, Map<String, String> data) {}
	
	private void loadXml(InputStream inputStream,int keyType) throws Exception  {
		// The document is stored before it is walked, so the visit hooks run while the subclass
		// constructor is still inside super().
		doc = getDocument(inputStream,keyType);
		if (doc != null) {
			doc.accept(new XmlVisitor());
		}
	}
	
	private void loadXml(File filePath,int keyType) throws Exception {
		InputStream inputStream = new BufferedInputStream(new FileInputStream(filePath));
		loadXml(inputStream,keyType);
	}
	
	private Document getDocument(InputStream inputStream , int keyType) throws Exception{
		try {
			if(keyType != -1){
				// If decryption yields null or empty text, the reader is given the original
				// stream. Otherwise the decrypted text is re-encoded with the platform default
				// charset.
				String content = decryptionMapperFile(inputStream,keyType);
				if(!TextUtils.isEmpty(content)){
					inputStream = new ByteArrayInputStream(content.getBytes());
				}
			    
			}
			SAXReader reader = createReader();
			doc = reader.read(inputStream);

		} catch (Exception e) {
			// Every failure is rethrown unchecked, and the stream is closed either way.
			throw new RuntimeException(e);
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}
		return doc;
	}
	
	private static SAXReader createReader() {
		SAXReader reader = new SAXReader();
		// External entities resolve to empty content so a document cannot pull in outside resources
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}
	
	private String decryptionMapperFile(InputStream inputStream,int keyType) throws Exception {
		String result = null;
		result = PBAESUtils.decrypt(keyType, getBytes(inputStream));
		return result;
	}
	
	/**
	 * Reads the stream in 1024-byte chunks until end of stream, closes it, and decodes the
	 * collected bytes with the platform default charset.
	 */
	private String getBytes(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len;
		byte data[] = new byte[1024];
		while ((len = is.read(data, 0, 1024)) != -1) {
			bos.write(data, 0, len);
			bos.flush();
		}

		if (null != is) {
			is.close();
		}

		return bos.toString();
	}

	/**
	 * Parse XML Data
	 * 
	 * @param node
	 *           Current XML Node
	 */
	protected void visit(Element node) {}
	
	/**
	 * Parse XML Data
	 * 
	 * @param node
	 *             Current XML Node
	 */
	protected void visit(Attribute node) {}
	
	/**
	 * dom4j's accept calls these methods for every element and attribute at every depth, in
	 * document order. They forward each call to the outer object's hooks.
	 */
	private class XmlVisitor extends VisitorSupport {		
		@Override
		public void visit(Element node) {
			Dom4jXmlParser.this.visit(node);
		}

		@Override
		public void visit(Attribute node) {
			Dom4jXmlParser.this.visit(node);
		}
	}
	
	public final File getXmlFile() {
		return file;
	}
	
	public final String getXmlBody() {
		return getXmlBody(null);
	}
	
	public final String getXmlBody(String ecoding) {
		// A null doc means nothing was loaded or built. The body is then read from the file on
		// disk as UTF-8, not serialized from doc, so edits not yet written do not appear.
		if (doc == null) {
			return null;
		}
		
		InputStream is = null;
		String xmlBody;
		try {
			is = new FileInputStream(file);
			Reader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			int count;
		    char[] buffer = new char[BUFFER_SIZE];
		    Writer out = new StringWriter();
		    while ((count = reader.read(buffer)) != -1) { 
		    	out.write(buffer, 0, count);    
		    }  
		    xmlBody =  out.toString();
		} catch (Exception e) {
			xmlBody = null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		
		return xmlBody;
	}
	
	protected final void setElement(String text, String element){
		if(doc != null){
			// Only direct children of the root are checked, and every child with a matching name
			// gets the new text. For example, for <uid_info><uid/></uid_info> with element "uid",
			// the single child is updated. A nested element of that name is not.
			Element eleRoot = doc.getRootElement();
			Iterator<Element> iter = eleRoot.elementIterator();  
			while(iter.hasNext()) {  
			       Element ele = iter.next();  
			       if(element.equals(ele.getName())) {  
			    	   ele.setText(text);
			       }  
			}  
		}       		  
		
		// The file is rewritten even when no child matched. When doc is null, createXml returns
		// without writing.
		createXml(doc);
	}
	
	protected final Element addElement(Element parent, String name) {
		return addElement(parent, name, null);
	}
	
	protected final Element addElement(Element parent, String name, String value) {
		// Returns null without touching the tree when the parent is missing or the name is empty.
		// A null or empty value leaves the new element without text.
		if (parent == null || TextUtils.isEmpty(name)) { 
			return null;
		}
		
		Element element = parent.addElement(name);
		if (!TextUtils.isEmpty(value)) {
			element.setText(value);
		} 
		
		return element;
	}
}
