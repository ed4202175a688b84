/*
 * Runs a nearby search off the main thread and hands the parsed results to the activity. The query
 * is built from the activity's current longitude, latitude and searchRange. When a keyword is
 * given, it adds method=searchByRange and the GBK-encoded keyword. The HTTPS response is read with
 * a SAX parser feeding MapXmlHandler, and the count and results are stored on the activity.
 * Finally it posts 2 to the activity's handler and 0 to the handler it was given.
 */
package com.icbc.coolpad;

import android.os.Handler;

import com.icbc.coolpad.terminal.TerminalInfo;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.util.MapXmlHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class SearchThread extends Thread {
	final ICBCMapActivity activity;

	private final String keyword;

	private final Handler handler;

	SearchThread(ICBCMapActivity activity, String keyword, Handler handler) {
		this.activity = activity;
		this.keyword = keyword;
		this.handler = handler;
	}

	public void run() {
		InputStream in = null;
		URL url = null;
		try {
			String requestUrl = ICBCMapActivity.mapServletUrl + "longitude="
					+ activity.curLong + "&latitude=" + activity.curLat + "&range="
					+ activity.searchRange;
			// A null or empty keyword keeps the plain query with no method parameter. For keyword
			// "x" the request ends "&range=" plus the range, then "&searchKey=x".
			if (keyword != null && !"".equals(keyword)) {
				String encKey = URLEncoder.encode(keyword, "gbk");
				requestUrl = ICBCMapActivity.mapServletUrl
						+ "method=searchByRange&longitude=" + activity.curLong
						+ "&latitude=" + activity.curLat + "&range=" + activity.searchRange;
				requestUrl += "&searchKey=" + encKey;
			}
			url = new URL(requestUrl);
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setDoInput(true);
			con.connect();
			in = con.getInputStream();
		} catch (Exception e) {
			CoolPadState.log("Exception", e.toString());
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// the handler reads localName, which only a namespace-aware parser (Android's default) fills
		factory.setNamespaceAware(true);
		XMLReader reader = null;

		try {
			SAXParser parser = factory.newSAXParser();
			reader = parser.getXMLReader();
			// Do not resolve external entities from the response
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			CoolPadState.log("Exception", e.toString());
		} catch (SAXException e) {
			CoolPadState.log("Exception", e.toString());
		}
		MapXmlHandler dataHandler = new MapXmlHandler();
		reader.setContentHandler(dataHandler);
		try {
			reader.parse(new InputSource(in));
		} catch (FileNotFoundException e) {
			CoolPadState.log("Exception", e.toString());
		} catch (IOException e) {
			CoolPadState.log("Exception", e.toString());
		} catch (SAXException e) {
			CoolPadState.log("Exception", e.toString());
		} catch (RuntimeException e) {
			// an answer the handler cannot read counts as no answer
			CoolPadState.log("Exception", e.toString());
			dataHandler = new MapXmlHandler();
		}
		// When nothing was parsed, netCount becomes 0 and netList keeps its previous value.
		// Otherwise netList is replaced by the handler's array.
		activity.netCount = dataHandler.getPoiCount();
		if (activity.netCount != 0) {
			activity.netList = new TerminalInfo[activity.netCount];
			activity.netList = dataHandler.getPois();
		}
		// Both messages are posted only after netCount and netList are written, so code run for
		// them sees the new results.
		activity.handler.sendEmptyMessage(2);
		handler.sendEmptyMessage(0);
	}
}
