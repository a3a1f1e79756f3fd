package com.mivevo.stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stand-in for a device's SAX parser factory, which is namespace-aware by default (the code's
 * handlers read element names from localName); the JVM's default one is not. Named by
 * -Djavax.xml.parsers.SAXParserFactory in the test run.
 */
public class NamespaceSAXParserFactory extends SAXParserFactory {
	final SAXParserFactory m_factory = SAXParserFactory.newDefaultInstance();

	public NamespaceSAXParserFactory() {
		m_factory.setNamespaceAware(true);
	}

	/**
	 * setNamespaceAware and setValidating here never reach the parsers made.
	 */
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return m_factory.newSAXParser();
	}

	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		m_factory.setFeature(name, value);
	}

	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return m_factory.getFeature(name);
	}
}
