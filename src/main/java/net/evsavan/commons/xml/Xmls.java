/*
 * Static helpers that parse XmlElement trees from strings, files, streams and readers, resolve
 * elements by slash-separated paths, and save trees to files. Charset overloads pass the charset's
 * name to the String-encoding versions, and file and stream parsing ends in the Reader overload;
 * nodeContent and nodeAttr go through node and return null when the path does not resolve.
 */
package net.evsavan.commons.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

public final class Xmls {

    /**
     * Private constructor keeps the class from being instantiated, since every member is static.
     */
    private Xmls() {}
    

    /**
     * Resolves a slash-separated path such as "/root/child/leaf" starting at the given element,
     * whose name must be the first path segment. Returns null if any segment is missing.
     */
    public static XmlElement node(XmlElement xml, String nodeName) {
        // A leading slash is added, so "root/a" and "/root/a" resolve the same way.
        if (!nodeName.startsWith("/")) {
            nodeName = "/" + nodeName;
        }
        String prefix = "/" + xml.getName() + "/";
        // Example: for an element named root, "/root/child/leaf" gives the prefix "/root/" and
        // leaves "child/leaf" for two getChild steps; "/root" alone lacks the trailing slash and
        // returns null.
        if (!nodeName.startsWith(prefix)) {
            return null;
        }
        nodeName = nodeName.replaceFirst(prefix, "");
        for (String name : nodeName.split("/")) {
            xml = xml.getChild(name);
            // Stops at the first missing segment so that null is never used for the next getChild
            // call.
            if (xml == null) {
                return null;
            }
        }
        return xml;
    }
    
    public static String nodeContent(XmlElement xml, String nodeName) {
        XmlElement node = node(xml, nodeName);
        if (node == null)
            return null;
        return node.getContent();
    }
    
    public static String nodeAttr(XmlElement xml, String nodeName, String attrName) {
        XmlElement node = node(xml, nodeName);
        if (node == null)
            return null;
        return node.getStringAttribute(attrName);
    }
    
    public static String nodeAttr(XmlElement xml, String nodeName, String attrName, String val) {
        XmlElement node = node(xml, nodeName);
        if (node == null)
            return null;
        // Returns null only when the path does not resolve; otherwise the result comes from
        // getStringAttribute, with val passed through.
        return node.getStringAttribute(attrName, val);
    }
    
    
    public static XmlElement xml(String content) {
        XmlElement xml = new XmlElement();
        xml.parseString(content);
        return xml;
    }

    public static XmlElement xml(File xmlFile, Charset charset) throws IOException {
        return xml(xmlFile, charset.name());
    }
    
    public static XmlElement xml(File xmlFile, String encoding) throws IOException {
        InputStream in = null;
        // The stream is closed in finally, so it is released even when parsing throws.
        try {
            in = new FileInputStream(xmlFile);
            return xml(in, encoding);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
    
    public static XmlElement xml(InputStream in, Charset charset) throws IOException {
        return xml(in, charset.name());
    }
    
    public static XmlElement xml(InputStream in, String encoding) throws IOException {
        // The reader is not closed here, so the caller still owns the stream and must close it.
        Reader reader = new InputStreamReader(in, encoding);
        return xml(reader);
    }

    public static XmlElement xml(Reader reader) throws IOException {
        XmlElement xml = new XmlElement(true);
        xml.parseFromReader(reader);
        return xml;
    }

    public static void save(XmlElement xml, File xmlFile, Charset charset) throws IOException {
        save(xml, xmlFile, charset.name());
    }

    public static void save(XmlElement xml, File xmlFile, String encoding) throws IOException {
        Writer out = null;
        try {
            // Flush pushes buffered characters out before close, and the close in finally also
            // releases the file stream when write throws.
            out = new OutputStreamWriter(new FileOutputStream(xmlFile), encoding);
            xml.write(out, true, 4);
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
    
}
