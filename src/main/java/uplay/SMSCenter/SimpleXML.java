/*
 * Wraps a DOM element. loadXml parses a whole string and returns its root, getChildren goes one
 * level down by tag name, and getText returns the text of the element and all its descendants.
 */
package uplay.SMSCenter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

/** An element of a server answer: its text and its child elements by tag. */
public class SimpleXML {
	private final Element element;

	private SimpleXML(Element element) {
		this.element = element;
	}

	/** Parses the answer; the result is its root element. */
	public static SimpleXML loadXml(String xml) throws Exception {
		// A malformed answer makes the parser throw to the caller.
		return new SimpleXML(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement());
	}

	/** The direct children named tag, in document order. */
	public Vector<SimpleXML> getChildren(String tag) {
		Vector<SimpleXML> children = new Vector<SimpleXML>();
		// Only direct children are included, so grandchildren with the same tag are not; text
		// nodes are skipped.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(tag))
				children.add(new SimpleXML((Element) n));
		return children;
	}

	public String getText() {
		// Joins all descendant text; for example, <a>x<b>y</b></a> gives "xy".
		return element.getTextContent();
	}
}
