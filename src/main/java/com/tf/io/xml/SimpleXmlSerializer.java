/*
 * Wraps an XmlPull XmlSerializer obtained from XmlPullParserFactory and forwards nearly every call
 * to it unchanged. It adds a stack of open start tags. This lets endTag be called without names,
 * and it lets a named endTag be checked against the innermost open tag. The write* methods are
 * StAX-style aliases that go through the same startTag, endTag and attribute methods, so they
 * share that stack.
 */
package com.tf.io.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * 이 클래스는 xml serializer를 좀 더 편하게 쓰기 위한 래퍼 오브젝트.  (내부 구현이 xml serializer로 구현 됨.)
 * 
 */

public class SimpleXmlSerializer implements XmlSerializer {

	/**
	 * One open element, recorded by startTag and removed again by endTag.
	 */
	private class NamespaceTagPair {
		String namespace;
		String tag;
		
		public NamespaceTagPair(String namespace, String tag) {
			this.namespace = namespace;
			this.tag = tag;
		}
		
		public String toString() {
			return "namesapce=" + namespace + ", tag=" + tag;
		}
	}
	
	/**
	 * Delegate that does all the writing; it is assigned once in a constructor, though setOutput
	 * can still redirect its output.
	 */
	private XmlSerializer serializer = null;
	
	/**
	 * Open elements, with the innermost on top. Only startTag and endTag change it, so it matches
	 * the document only while every element is opened and closed through this wrapper.
	 */
	private Stack<NamespaceTagPair> tagStack = new Stack<NamespaceTagPair>();	

	/**
	 * Output encoding is fixed to UTF-8, and a factory failure is rethrown as IOException so
	 * callers handle a single exception type.
	 */
	public SimpleXmlSerializer(OutputStream os) throws IOException {
		try {
			this.serializer = XmlPullParserFactory.newInstance().newSerializer();
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		}
		this.serializer.setOutput(os, "UTF-8");
	}
	
	/**
	 * The Writer takes care of character encoding, so no encoding name is passed.
	 */
	public SimpleXmlSerializer(Writer writer) throws IOException {
		try {
			this.serializer = XmlPullParserFactory.newInstance().newSerializer();
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		}
		this.serializer.setOutput(writer);
	}

	public XmlSerializer attribute(String name, String value)
			throws IOException, IllegalArgumentException, IllegalStateException {
		// A null namespace writes the attribute with no namespace.
		return this.serializer.attribute(null, name, value);
	}

	public XmlSerializer attribute(String namespace, String name, String value)
			throws IOException, IllegalArgumentException, IllegalStateException {
		return this.serializer.attribute(namespace, name, value);
	}

	public void cdsect(String text) throws IOException, IllegalArgumentException, IllegalStateException {
		this.serializer.cdsect(text);
	}

	public void comment(String text) throws IOException, IllegalArgumentException, IllegalStateException {
		this.serializer.comment(text);
	}

	public void docdecl(String text) throws IOException, IllegalArgumentException, IllegalStateException {
		this.serializer.docdecl(text);
	}

	public void endDocument() throws IOException, IllegalArgumentException, IllegalStateException {
		this.serializer.endDocument();
	}

	public XmlSerializer endTag() throws IOException, IllegalArgumentException, IllegalStateException {
		// Passing nulls makes endTag take both the namespace and the name from the stack.
		return this.endTag(null, null);
	}

	public XmlSerializer endTag(String namespace, String name)
			throws IOException, IllegalArgumentException, IllegalStateException {
		// The pop comes before any check, so an unbalanced call throws EmptyStackException, and a
		// mismatching call has already removed the open tag when it throws.
		NamespaceTagPair pair = this.tagStack.pop();

		// If either argument is null, both are replaced by the recorded pair; after startTag("",
		// "row"), endTag(null, "row") closes with namespace "" and name "row".
		if ((namespace == null) || (name == null)) {
			namespace = pair.namespace;
			name = pair.tag;
		} else {
			// A tag opened with startTag("row") was recorded with namespace "", so endTag("",
			// "row") passes while endTag("x", "row") throws IOException.
			boolean namespaceSame = namespace.equals(pair.namespace);
			boolean tagSame = name.equals(pair.tag);

			if (!namespaceSame) {
				// throw exception
				throw new IOException("xml pair error" );
			}
			
			if (!tagSame) {
				// throw exception 
				throw new IOException("xml pair error");
			}			
		}


		return this.serializer.endTag(namespace, name);
	}

	public void entityRef(String text) throws IOException, IllegalArgumentException, IllegalStateException {
		this.serializer.entityRef(text);
	}

	public void flush() throws IOException {
		this.serializer.flush();
	}

	/**
	 * Reports the delegate's depth rather than the size of tagStack.
	 */
	public int getDepth() {
		return this.serializer.getDepth();
	}

	public boolean getFeature(String name) {
		return this.serializer.getFeature(name);
	}

	public String getName() {
		return this.serializer.getName();
	}

	public String getNamespace() {
		return this.serializer.getNamespace();
	}

	public String getPrefix(String namespace, boolean generatePrefix) throws IllegalArgumentException {
		return this.serializer.getPrefix(namespace, generatePrefix);
	}

	public Object getProperty(String name) {
		return this.serializer.getProperty(name);
	}

	public void ignorableWhitespace(String text) throws IOException, IllegalArgumentException, IllegalStateException {
		this.serializer.ignorableWhitespace(text);
	}

	public void processingInstruction(String text) throws IOException, IllegalArgumentException, IllegalStateException {
		this.serializer.processingInstruction(text);
	}

	public void setFeature(String name, boolean state) throws IllegalArgumentException, IllegalStateException {
		this.serializer.setFeature(name, state);
	}

	public void setOutput(OutputStream os, String encoding) throws IOException, IllegalArgumentException, IllegalStateException {
		this.serializer.setOutput(os, encoding);
	}

	public void setOutput(Writer writer) throws IOException, IllegalArgumentException, IllegalStateException {
		this.serializer.setOutput(writer);
	}

	public void setPrefix(String prefix, String namespace) throws IOException, IllegalArgumentException, IllegalStateException {
		this.serializer.setPrefix(prefix, namespace);
	}

	public void setProperty(String name, Object value) throws IllegalArgumentException, IllegalStateException {
		this.serializer.setProperty(name, value);
	}

	public void startDocument() throws IOException, IllegalArgumentException, IllegalStateException {
		// Writes a UTF-8 declaration with standalone set to true.
		this.serializer.startDocument("UTF-8", true);
	}

	public void startDocument(String encoding, Boolean standalone) throws IOException, IllegalArgumentException, IllegalStateException {
		this.serializer.startDocument(encoding, standalone);
	}

	public XmlSerializer startTag(String name) throws IOException, IllegalArgumentException, IllegalStateException {
		// Uses the empty namespace, which is what the stack records and what endTag() later writes
		// back.
		return this.startTag("", name);
	}

	public XmlSerializer startTag(String namespace, String name) throws IOException, IllegalArgumentException, IllegalStateException {
		// The tag is pushed before the delegate writes, so it stays on the stack even if the
		// delegate throws.
		this.tagStack.push(new NamespaceTagPair(namespace, name));
		return this.serializer.startTag(namespace, name);
	}

	public XmlSerializer text(String text) throws IOException, IllegalArgumentException, IllegalStateException {
		return this.serializer.text(text);
	}

	public XmlSerializer text(char[] buf, int start, int len) throws IOException, IllegalArgumentException, IllegalStateException {
		return this.serializer.text(buf, start, len);
	}


	public XmlSerializer writeAttribute(String name, String value) throws IOException, IllegalArgumentException, IllegalStateException {
		return this.attribute(name, value);
	}

	public XmlSerializer writeAttribute(String namespace, String name, String value) throws IOException, IllegalArgumentException,
			IllegalStateException {
		return this.attribute(namespace, name, value);
	}

	public XmlSerializer writeCharacters(String chs) throws IOException, IllegalArgumentException, IllegalStateException {
		return this.text(chs);
	}

	public void writeEmptyElement(String name) throws IOException, IllegalArgumentException, IllegalStateException {
		// The no-argument close pops the tag pushed just before it, so the two always pair up.
		this.writeStartElement(name);
		this.writeEndElement();
	}

	public void writeEmptyElement(String namespace, String name) throws IOException, IllegalArgumentException, IllegalStateException {
		this.writeStartElement(namespace, name);
		// The named close is checked against the pair pushed just before it, so the names always
		// match.
		this.writeEndElement(namespace, name);
	}

	public void writeEndDocument() throws IOException, IllegalArgumentException, IllegalStateException {
		this.endDocument();
	}

	public XmlSerializer writeEndElement() throws IOException, IllegalArgumentException, IllegalStateException {
		return this.endTag();
	}

	public void writeEndElement(String namespace, String name) throws IllegalArgumentException, IllegalStateException, IOException {
		this.endTag(namespace, name);
	}

	/**
	 * The prefix is bound for the next start tag and is not written as an attribute here.
	 */
	public void writeNamespace(String prefix, String namespace) throws IOException, IllegalArgumentException, IllegalStateException {
		this.setPrefix(prefix, namespace);
	}

	/**
	 * The argument is passed on as the whole processing-instruction text.
	 */
	public void writeProcessingInstruction(String target) throws IOException, IllegalArgumentException, IllegalStateException {
		this.processingInstruction(target);
	}

	public void writeStartDocument() throws IOException, IllegalArgumentException, IllegalStateException {
		this.startDocument();
	}

	public XmlSerializer writeStartElement(String name) throws IOException, IllegalArgumentException, IllegalStateException {
		return this.startTag(name);
	}

	public XmlSerializer writeStartElement(String namespace, String name)
			throws IOException, IllegalArgumentException, IllegalStateException {
		return this.startTag(namespace, name);
	}

}
