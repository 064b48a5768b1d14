package pku.as.cmp;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pku.as.metadata.DeploymentException;

/**
 * DOM helpers for reading the deployment descriptors. Unlike Element.getElementsByTagName, they
 * look at the direct children of an element only.
 */
public class MetaData {

    /**
     * Returns the single direct child with this tag name. None or more than one throws.
     */
    public static Element getUniqueChild(Element element, String tagName) throws DeploymentException {
        // Only direct children are counted; a matching grandchild neither satisfies nor breaks
        // uniqueness.
        Iterator it = getChildrenByTagName(element, tagName);
        if (!it.hasNext()) {
            throw new DeploymentException("expected one " + tagName + " tag in " + nameOf(element));
        }
        Element child = (Element) it.next();
        if (it.hasNext()) {
            throw new DeploymentException("expected only one " + tagName + " tag in " + nameOf(element));
        }
        return child;
    }

    /**
     * Returns the direct child with this tag name, or null when there is none or the element
     * itself is null. More than one throws.
     */
    public static Element getOptionalChild(Element element, String tagName) throws DeploymentException {
        // A null parent counts as an absent child, so optional sections can be chained without
        // null checks.
        if (element == null) {
            return null;
        }
        Iterator it = getChildrenByTagName(element, tagName);
        if (!it.hasNext()) {
            return null;
        }
        Element child = (Element) it.next();
        if (it.hasNext()) {
            throw new DeploymentException("expected at most one " + tagName + " tag in " + nameOf(element));
        }
        return child;
    }

    /**
     * The direct child elements with this tag name, in document order. A null element has none.
     */
    public static Iterator getChildrenByTagName(Element element, String tagName) {
        ArrayList result = new ArrayList();
        if (element == null) {
            return result.iterator();
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Text, comments and other nodes are skipped. getTagName is the qualified name, so a
            // prefixed tag does not match the bare name.
            if (child.getNodeType() == Node.ELEMENT_NODE && ((Element) child).getTagName().equals(tagName)) {
                result.add(child);
            }
        }
        return result.iterator();
    }

    /**
     * The text and CDATA directly inside the element, trimmed; null for a null element.
     */
    public static String getElementContent(Element element) {
        if (element == null) {
            return null;
        }
        StringBuffer content = new StringBuffer();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Nested elements and comments are skipped, so text split around a comment is joined
            // into one string.
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                content.append(child.getNodeValue());
            }
        }
        // Trimming also turns whitespace-only content into the empty string rather than null.
        return content.toString().trim();
    }

    private static String nameOf(Element element) {
        // Used only for error messages, so a null element still yields a readable text.
        return element == null ? "null element" : "<" + element.getTagName() + ">";
    }
}
