package org.misatro.wui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A browser for the tests: keeps its cookies, follows redirects, and submits a page's form as a
 * user would, with the enabled fields' values and the button pressed.
 */
public class WebClient {

	private static final Pattern FIELD = Pattern.compile("<(input|select)([^>]*)>(?:(?<=select[^>]*>)(.*?)</select>)?",
			Pattern.DOTALL);

	private final String base;

	private final CookieManager cookies = new CookieManager();

	/** The address and the body of the last page. */
	public String url, page;

	/** Every address the server redirected to. */
	public final List<String> redirects = new ArrayList<String>();

	public WebClient(String base) {
		this.base = base;
		java.net.CookieHandler.setDefault(cookies);
	}

	public String get(String path) throws Exception {
		return request(path, null);
	}

	/** Submits the page's form with the given field values changed, through the named button. */
	public String submit(Map<String, String> changes, String button) throws Exception {
		StringBuilder data = new StringBuilder();
		Matcher field = FIELD.matcher(page);
		while (field.find()) {
			String name = attribute(field.group(2), "name");
			if (null == name || field.group(2).contains("disabled") || field.group(2).contains("type=\"submit\"")) {
				continue;
			}
			String value = null == field.group(3) ? attribute(field.group(2), "value") : attribute(field.group(3)
					.replaceFirst("(?s).*?(<option selected[^>]*>).*", "$1"), "value");
			value = changes.containsKey(name) ? changes.get(name) : value;
			data.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			data.append('&');
		}
		data.append(button).append("=x");
		return request(attribute(page.substring(page.indexOf("<form")), "action"), data.toString());
	}

	public String submit(String button) throws Exception {
		return submit(new HashMap<String, String>(), button);
	}

	public String login(String user, String password) throws Exception {
		get("/login");
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("username", user);
		fields.put("password", password);
		return submit(fields, "login");
	}

	/** Follows the link with this id. */
	public String follow(String id) throws Exception {
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\" id=\"" + id + "\"").matcher(page);
		m.find();
		return get(m.group(1).replace("&amp;", "&"));
	}

	/** The name of the first field or button named with prefix after the label. */
	public String nameAfter(String label, String prefix) {
		Matcher m = Pattern.compile(">" + label + "</label>.*? name=\"(" + prefix + "[^\"]*)\"", Pattern.DOTALL)
				.matcher(page);
		return m.find() ? m.group(1) : null;
	}

	private static String attribute(String tag, String name) {
		Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(tag);
		return m.find() ? m.group(1).replace("&amp;", "&") : null;
	}

	private String request(String path, String post) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(new URL(base), path).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (null != post) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(post.getBytes("UTF-8"));
			out.close();
		}
		if (connection.getResponseCode() / 100 == 3) {
			redirects.add(connection.getHeaderField("Location"));
			return request(connection.getHeaderField("Location"), null);
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection
				.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		url = connection.getURL().toString();
		page = body.toString("UTF-8");
		return page;
	}
}
