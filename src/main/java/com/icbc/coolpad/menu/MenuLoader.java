/*
 * Fetches a menu description as GBK-encoded JSON over HTTP and turns it into MenuItem objects
 * inside a MenuData. Callers set the URL and login type with setRequest, then call loadMenu.
 * loadMenu reads the top-level object's menuList array through parseMenu and parseItem, and
 * buildUrl resolves each item's url against the server address. The same item list and MenuData
 * are reused, so each load replaces the previous menu that getMenuData and getMenuNames return.
 */
package com.icbc.coolpad.menu;

import android.util.JsonReader;

import com.icbc.coolpad.util.CoolPadState;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MenuLoader {
	private MenuData menuData = null;
	private String url = "";
	private String loginType = "";
	/**
	 * Passed to every MenuItem as its owner. It is a separate object from menuData, which is the
	 * one that receives the items.
	 */
	MenuData menu = new MenuData();
	private ArrayList<Map<String, Object>> menuNames = null;
	/**
	 * Reused between loads. It is cleared at the start of loadMenu and of parseMenu, and setData
	 * copies it into menuData.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
	private boolean inited = false;
	private boolean loaded = false;
	private HttpResponse response = null;
	private HttpEntity entity = null;
	InputStream inputStream = null;
	HttpURLConnection connection = null;

	public MenuLoader() {
		menuData = new MenuData();
		url = "";
		loginType = "";
		menuNames = new ArrayList<Map<String, Object>>();
	}

	/**
	 * Turns a menu url into a full request address ending in an empty session parameter, using the
	 * first rule that matches. Servlet requests and ".jsp" paths without "http" get the server
	 * address prefixed, while ".jsp" urls containing "http" are only suffixed. Other urls
	 * containing OUTLOGIN map to the login page. The separator is "?" when the url has no ".jsp?"
	 * query and "&" otherwise, so "/a/b.jsp" becomes the server address plus
	 * "/a/b.jsp?dse_sessionId=". A url matching no rule comes back unchanged.
	 */
	private String buildUrl(String menuUrl) {
		String readUrl = menuUrl;
		if (readUrl.indexOf("ICBCINBSReqServlet?") != -1) {
			readUrl = CoolPadState.getServerUrl() + readUrl
					+ "&dse_sessionId=";
		} else if ((readUrl.indexOf(".jsp?") == -1)
				&& (readUrl.indexOf(".jsp") != -1)
				&& (readUrl.indexOf("http") == -1)) {
			readUrl = CoolPadState.getServerUrl() + readUrl
					+ "?dse_sessionId=";
		} else if ((readUrl.indexOf(".jsp?") == -1)
				&& (readUrl.indexOf(".jsp") != -1)
				&& (readUrl.indexOf("http") != -1)) {
			readUrl += "?dse_sessionId=";
		} else if (readUrl.indexOf("OUTLOGIN") != -1) {
			readUrl = CoolPadState.getServerUrl()
					+ "/icbc/coolpad/main/login_cpad.jsp";
		} else if ((readUrl.indexOf(".jsp?") != -1)
				&& (readUrl.indexOf("http") == -1)) {
			readUrl = CoolPadState.getServerUrl() + readUrl
					+ "&dse_sessionId=";
		} else if ((readUrl.indexOf(".jsp?") != -1)
				&& (readUrl.indexOf("http") != -1)) {
			readUrl += "&dse_sessionId=";
		}
		return readUrl;
	}

	
	public MenuData getMenuData() {
		return menuData;
	}

	
	/**
	 * Reads one JSON object from the array, recognising different fields depending on loginType.
	 * Unknown keys are skipped so the reader stays aligned on the next object, and missing fields
	 * stay empty strings.
	 */
	public MenuItem parseItem(JsonReader reader, String loginType, int index)
			throws IOException {
		String leafId = "";
		String id = "";
		String name = "";
		String url = "";
		String isClose = "";
		String seq = "";
		String linkType = "1";
		String key = "";

		// For the not-logged-in format, a url starting with "/" gets link type 1 and any other url
		// gets 2. This is decided before buildUrl rewrites the url.
		if (loginType.equals("NOLOGINROOT")) {
			reader.beginObject();
			while (reader.hasNext()) {
				key = reader.nextName();
				if (key.equals("id")) {
					id = reader.nextString();
				} else if (key.equals("name")) {
					name = reader.nextString();
				} else if (key.equals("url")) {
					url = reader.nextString();
					if (url.startsWith("/"))
						linkType = "1";
					else
						linkType = "2";
					url = buildUrl(url);
				} else if (key.equals("seq")) {
					seq = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} else {
			reader.beginObject();
			while (reader.hasNext()) {
				key = reader.nextName();
				if (key.equals("leafId")) {
					leafId = reader.nextString();
				} else if (key.equals("id")) {
					id = reader.nextString();
				} else if (key.equals("name")) {
					name = reader.nextString();
				} else if (key.equals("url")) {
					url = reader.nextString();
					url = buildUrl(url);
				} else if (key.equals("isClose")) {
					isClose = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		}
		return new MenuItem(menu, leafId, id, name, url, isClose, seq, linkType, index);
	}

	
	public void parseMenu(JsonReader reader, String loginType) throws IOException {
		menuItems.clear();
		// Starts at -1 so the first item gets index 0 and each later item gets its array position.
		int index = -1;
		// Lenient mode lets the reader accept JSON that strict parsing would reject.
		reader.setLenient(true);
		reader.beginArray();
		while (reader.hasNext()) {
			index++;
			menuItems.add(parseItem(reader, loginType, index));
		}
		reader.endArray();
	}

	
	public void setRequest(String url, String loginType) {
		this.url = url;
		this.loginType = loginType;
	}

	
	public void loadMenu() {
		HttpGet request = new HttpGet(this.url);
		HttpClient client = CoolPadState.createHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);

		// Nothing of an earlier call is kept: a failed request or a status other than 200 leaves no
		// stream, and the menu is then empty.
		response = null;
		inputStream = null;
		menuItems.clear();
		try {
			response = client.execute(request);
		} catch (ClientProtocolException e1) {
			CoolPadState.log("Exception", e1.toString());
		} catch (IOException e1) {
			CoolPadState.log("Exception", e1.toString());
		}
		if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				entity = response.getEntity();
				inputStream = entity.getContent();
			} catch (IllegalStateException e) {
				CoolPadState.log("Exception", e.toString());
			} catch (IOException e) {
				CoolPadState.log("Exception", e.toString());
			}
		}
		if (inputStream == null) {
			menuData.setData(menuItems, "", "");
			return;
		}
		JsonReader reader = null;
		try {
			reader = new JsonReader(new InputStreamReader(inputStream, "GBK"));
		} catch (UnsupportedEncodingException e) {
			CoolPadState.log("Exception", e.toString());
		}

		String key = "";
		String defaultId = "";
		String customId = "";
		// An empty session id forces the not-logged-in format whatever was passed to setRequest.
		// It also overwrites the stored login type, so later loads keep that format.
		if ("".equals(CoolPadState.getSessionId())) {
			loginType = "NOLOGINROOT";
		}
		if (loginType.equalsIgnoreCase("NOLOGINROOT")) {
			try {
				reader.beginObject();
				while (reader.hasNext()) {
					key = reader.nextName();
					if (key.equals("menuList")) {
						parseMenu(reader, loginType);
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} catch (IOException e) {
				CoolPadState.log("Exception", e.toString());
			}
		} else {
			// Logged-in responses may carry defaultId and customId beside menuList, and both stay
			// empty when absent.
			try {
				reader.beginObject();
				while (reader.hasNext()) {
					key = reader.nextName();

					if (key.equals("menuList")) {
						parseMenu(reader, loginType);
					} else if (key.equals("defaultId")) {
						defaultId = reader.nextString();
					} else if (key.equals("customId")) {
						customId = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} catch (IOException e) {
				CoolPadState.log("Exception", e.toString());
			}
		}
		menuData.setData(menuItems, defaultId, customId);
		menuData.dump();
		loaded = true;
	}

	
	/**
	 * Rebuilds the same shared list on each call, with one map per item holding only its "name",
	 * in menu order.
	 */
	public ArrayList<Map<String, Object>> getMenuNames() {
		if (menuNames != null) {
			menuNames.clear();
		}
		for (int i = 0; i < menuData.getItems().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", menuData.getItems().get(i).getName());
			menuNames.add(map);
		}
		return menuNames;
	}
}
