/*
 * Builds a UTF-8 SimpleXmlSerializer over a stream; if setup throws IOException, it prints the
 * trace and returns null.
 */
package com.tf.io.xml;

import java.io.IOException;
import java.io.OutputStream;

public class XMLStreamWriterFactory {

	public static SimpleXmlSerializer createXMLStreamWriter(OutputStream os) {

		SimpleXmlSerializer serializer = null;
		try {
			serializer = new SimpleXmlSerializer(os);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return serializer;
	}

}
