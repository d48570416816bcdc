/*
 * Builds XML element text by plain string formatting, with no parser or document object involved.
 * Each method returns one element as a String: a self-closing tag, a text body or a CDATA body,
 * with zero to three single-quoted attributes. The Pre and Suf methods return only an opening or a
 * closing tag. A caller nests elements by appending the opening tag, then the children built by
 * the other methods, then the closing tag with the same name. Every argument is inserted as given,
 * so a null argument becomes the text null.
 */
package com.lanmenix.util;

import java.util.Locale;

public class XmlUtil {

    /**
     * Example: createNode("name", "Tom") yields <name>Tom</name>. The value must already be
     * escaped, because characters such as < or & pass through unchanged.
     */
    public static String createNode(String nodeName, String nodeValue) {
        return String.format(Locale.getDefault(), "<%s>%s</%s>",
                nodeName, nodeValue, nodeName);
    }

    /**
     * The body goes inside a CDATA section, so it needs no escaping. A value that contains ]]>
     * ends the section early.
     */
    public static String createCDATANode(String nodeName, String nodeValue) {
        return String.format(Locale.getDefault(), "<%s><![CDATA[%s]]></%s>",
                nodeName, nodeValue, nodeName);
    }

    /**
     * Builds a self-closing tag with no body: ("img", "src", "a.png") gives <img src='a.png'/>.
     * Attribute values are wrapped in single quotes, so they must not contain one.
     */
    public static String createAttrNode(String nodeName, String attr, String attrValue) {
        return String.format(Locale.getDefault(), "<%s %s='%s'/>",
                nodeName, attr, attrValue);
    }

    /**
     * Argument order differs from output order: the value is the second argument, but it is
     * written after the attribute.
     */
    public static String createComplexNode(String nodeName,
                                           String nodeValue, String attr, String attrValue) {
        return String.format(Locale.getDefault(), "<%s %s='%s'>%s</%s>",
                nodeName, attr, attrValue, nodeValue, nodeName);
    }

    public static String createCDATAComplexNode(String nodeName,
                                                String nodeValue, String attr, String attrValue) {
        return String.format(Locale.getDefault(), "<%s %s='%s'><![CDATA[%s]]></%s>",
                nodeName, attr, attrValue, nodeValue, nodeName);
    }

    /**
     * Same as createComplexNode, with a second attribute written after the first.
     */
    public static String createDComplexNode(String nodeName, String nodeValue,
                                            String attr, String attrValue,
                                            String attr2, String attr2Value) {
        return String.format(Locale.getDefault(), "<%s %s='%s' %s='%s'>%s</%s>",
                nodeName, attr, attrValue, attr2, attr2Value, nodeValue, nodeName);
    }

    public static String createCDATADComplexNode(String nodeName, String nodeValue,
                                                 String attr, String attrValue,
                                                 String attr2, String attr2Value) {
        return String.format(Locale.getDefault(), "<%s %s='%s'  %s='%s'><![CDATA[%s]]></%s>",
                nodeName, attr, attrValue, attr2, attr2Value, nodeValue, nodeName);
    }

    public static String createTComplexNode(String nodeName, String nodeValue,
                                            String attr, String attrValue,
                                            String attr2, String attr2Value,
                                            String attr3, String attr3Value) {
        return String.format(Locale.getDefault(), "<%s %s='%s' %s='%s' %s='%s'>%s</%s>",
                nodeName, attr, attrValue, attr2, attr2Value, attr3, attr3Value, nodeValue, nodeName);
    }

    /**
     * Returns the opening tag only, with the same three attributes as createTComplexNode. The
     * caller appends the body and closes it with createNodeSuf under the same name.
     */
    public static String createTComplexNodePre(String nodeName,
                                               String attr, String attrValue,
                                               String attr2, String attr2Value,
                                               String attr3, String attr3Value) {
        return String.format(Locale.getDefault(), "<%s %s='%s' %s='%s' %s='%s'>",
                nodeName, attr, attrValue, attr2, attr2Value, attr3, attr3Value);
    }

    public static String createCDATATComplexNode(String nodeName, String nodeValue,
                                                 String attr, String attrValue,
                                                 String attr2, String attr2Value,
                                                 String attr3, String attr3Value) {
        return String.format(Locale.getDefault(), "<%s %s='%s' %s='%s' %s='%s'><![CDATA[%s]]></%s>",
                nodeName, attr, attrValue, attr2, attr2Value, attr3, attr3Value, nodeValue, nodeName);
    }

    /**
     * Pairs with createNodeSuf: createNodePre("list") + children + createNodeSuf("list") gives
     * <list>...</list>.
     */
    public static String createNodePre(String nodeName) {
        return String.format(Locale.getDefault(), "<%s>", nodeName);
    }

    public static String createNodeSuf(String nodeName) {
        return String.format(Locale.getDefault(), "</%s>", nodeName);
    }

}
