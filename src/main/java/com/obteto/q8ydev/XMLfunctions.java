package com.obteto.q8ydev;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fetches the events API's XML answers and reads values out of them.
 */
public class XMLfunctions {

	//GET the url and return the body of the answer, or null when it can't be fetched
	public static String getXML(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			return httpclient.execute(new HttpGet(url), new BasicResponseHandler());
		} catch (IOException e) {
			Log.e("XMLfunctions", "can't fetch " + url, e);
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	//parse the XML text into a document, or null when it isn't XML
	public static Document XMLfromString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			Log.e("XMLfunctions", "no XML parser", e);
		} catch (SAXException e) {
			Log.e("XMLfunctions", "not XML: " + xml, e);
		} catch (IOException e) {
			Log.e("XMLfunctions", "can't read XML", e);
		}
		return null;
	}

	//the text of the item's first element of that name, "" when it has none
	public static String getValue(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return "";
		}
		return nodes.item(0).getTextContent();
	}
}
