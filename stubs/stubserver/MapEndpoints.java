/*
 * Stand-in for the map library's query services, which can't be had here: the ArcGIS map service
 * description (fullExtent) and its REST identify, the feature detail service
 * (IdentifyService.asmx/Identify) and the place-name general query (CommonService.asmx/CommonSelect
 * on tz_dmku). It holds a small set of features (valves and a hydrant, pipes, a supply zone) and
 * place names; every answer is computed from the request and these: the extent around all
 * features, the features that meet the identify geometry within its pixel tolerance, the feature
 * with the asked keyword, the names that match the query's LIKE terms.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapEndpoints {
	/** Map services: {@code <SERVICES>/<name>/MapServer?f=json} and {@code …/MapServer/identify}. */
	public static final String SERVICES = "/arcgis/rest/services/";
	public static final String DETAIL_PATH = "/WebService/IdentifyService.asmx/Identify";
	public static final String QUERY_PATH = "/WebService/CommonService.asmx/CommonSelect";

	private static final String[] LAYERS = { null, "SDE.tm_men_pat", "SDE.tm_men_aat", "SDE.tm_area_pol" };
	/** Category names of the codes held (as the SBLB table has them). */
	private static final String[][] CATEGORIES = { { "FM", "阀门" }, { "XHS", "消火栓" }, { "GX", "供水管线" } };
	private static final String[][] FIELD_LABELS = { { "GJZ", "关键字" }, { "SBLB", "设备类别" }, { "SSTC", "所属图层" },
			{ "GJ", "口径" }, { "SHAPE.LEN", "长度" }, { "DZ", "地址" } };
	/** Place names: MC, TYPE, X, Y, PY, QP. */
	private static final String[][] PLACES = { { "人民路", "道路", "500300", "3401050", "RML", "RENMINLU" },
			{ "人民公园", "公园", "500700", "3400700", "RMGY", "RENMINGONGYUAN" },
			{ "解放路", "道路", "500400", "3400900", "JFL", "JIEFANGLU" },
			{ "第一水厂", "水厂", "500050", "3401000", "DYSC", "DIYISHUICHANG" } };

	/** A held feature: layer id, attributes, and vertices (one for a point, a ring for a polygon). */
	private static final class Feature {
		final int layer;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final double[][] xy;

		Feature(int layer, double[][] xy, String... kv) {
			this.layer = layer;
			this.xy = xy;
			for (int i = 0; i < kv.length; i += 2) {
				attrs.put(kv[i], kv[i + 1]);
			}
			if (layer == 2) {
				double len = 0;
				for (int i = 1; i < xy.length; i++) {
					len += Math.hypot(xy[i][0] - xy[i - 1][0], xy[i][1] - xy[i - 1][1]);
				}
				attrs.put("SHAPE.LEN", String.valueOf(len));
			}
		}
	}

	private final List<Feature> features = new ArrayList<Feature>();

	MapEndpoints(StubServer stub) {
		point("F-0001", "FM", 500200, 3401000, "DN300");
		point("F-0002", "FM", 500600, 3401000, "DN300");
		point("F-0003", "FM", 500400, 3400800, "DN200");
		point("XHS-0001", "XHS", 500300, 3401100, "DN100");
		pipe("GX-0001", 500000, 3401000, 500200, 3401000);
		pipe("GX-0002", 500200, 3401000, 500400, 3401000);
		pipe("GX-0003", 500400, 3401000, 500600, 3401000);
		pipe("GX-0005", 500400, 3401000, 500400, 3400800);
		features.add(new Feature(3, new double[][] { { 500500, 3400500 }, { 500900, 3400500 }, { 500900, 3400900 },
				{ 500500, 3400900 } }, "GJZ", "QY-01", "SBLB", "供水分区", "DZ", "南区"));
		stub.http().createContext(SERVICES, this::service);
		stub.http().createContext(DETAIL_PATH, this::detail);
		stub.http().createContext(QUERY_PATH, this::query);
	}

	private void point(String gjz, String sblb, double x, double y, String gj) {
		features.add(new Feature(1, new double[][] { { x, y } }, "GJZ", gjz, "SBLB", sblb, "SSTC", "MEN_PAT", "GJ", gj));
	}

	private void pipe(String gjz, double x1, double y1, double x2, double y2) {
		features.add(new Feature(2, new double[][] { { x1, y1 }, { x2, y2 } }, "GJZ", gjz, "SBLB", "GX", "SSTC",
				"MEN_AAT", "GJ", "DN300"));
	}

	// ---- map service description and identify ----

	private void service(HttpExchange ex) throws IOException {
		Map<String, String> params = StubServer.params(ex, "UTF-8");
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/MapServer/identify")) {
			identify(ex, params);
		} else if (path.endsWith("/MapServer")) {
			double[] extent = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
			for (Feature f : features) {
				for (double[] v : f.xy) {
					extent = new double[] { Math.min(extent[0], v[0]), Math.min(extent[1], v[1]), Math.max(extent[2], v[0]),
							Math.max(extent[3], v[1]) };
				}
			}
			StringBuilder layers = new StringBuilder();
			for (int i = 1; i < LAYERS.length; i++) {
				layers.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":").append(quote(LAYERS[i])).append('}');
			}
			// The full extent is the features' envelope with a 500 m margin.
			StubServer.reply(ex, "{\"layers\":[" + layers + "],\"fullExtent\":{\"xmin\":" + (extent[0] - 500) + ",\"ymin\":"
					+ (extent[1] - 500) + ",\"xmax\":" + (extent[2] + 500) + ",\"ymax\":" + (extent[3] + 500) + "}}", "GB2312");
		} else {
			StubServer.reply(ex, 404, ("no map service at " + path).getBytes("UTF-8"));
		}
	}

	private static final Pattern NUMBER = Pattern.compile("\"(\\w+)\"\\s*:\\s*(-?[0-9.Ee+-]+)");

	private void identify(HttpExchange ex, Map<String, String> params) throws IOException {
		Map<String, Double> coords = new LinkedHashMap<String, Double>();
		Matcher m = NUMBER.matcher(params.containsKey("geometry") ? params.get("geometry") : "");
		while (m.find()) {
			coords.put(m.group(1), Double.valueOf(m.group(2)));
		}
		double[] box = coords.containsKey("x") ? new double[] { coords.get("x"), coords.get("y"), coords.get("x"), coords.get("y") }
				: coords.containsKey("xmin")
						? new double[] { coords.get("xmin"), coords.get("ymin"), coords.get("xmax"), coords.get("ymax") } : null;
		if (box == null) {
			StubServer.reply(ex, "{\"error\":{\"code\":400,\"message\":\"Invalid or missing geometry\"}}", "UTF-8");
			return;
		}
		// Tolerance is in screen pixels: map units per pixel come from mapExtent and imageDisplay.
		double tolerance = 0;
		try {
			String[] extent = params.get("mapExtent").split(",");
			int width = Integer.parseInt(params.get("imageDisplay").split(",")[0]);
			tolerance = Integer.parseInt(params.get("tolerance"))
					* (Double.parseDouble(extent[2]) - Double.parseDouble(extent[0])) / Math.max(width, 1);
		} catch (RuntimeException e) {
			// no extent or display: an exact hit is needed
		}
		String layers = params.containsKey("layers") ? params.get("layers") : "all";
		List<String> wanted = layers.contains(":") ? java.util.Arrays.asList(layers.substring(layers.indexOf(':') + 1).split(",")) : null;
		StringBuilder sb = new StringBuilder("{\"results\":[");
		int n = 0;
		for (Feature f : features) {
			if ((wanted == null || wanted.contains(String.valueOf(f.layer))) && distance(f, box) <= tolerance) {
				sb.append(n++ > 0 ? "," : "").append("{\"layerId\":").append(f.layer).append(",\"layerName\":")
						.append(quote(LAYERS[f.layer])).append(",\"displayFieldName\":\"GJZ\",\"value\":")
						.append(quote(f.attrs.get("GJZ"))).append(",\"attributes\":{");
				boolean first = true;
				for (Map.Entry<String, String> a : f.attrs.entrySet()) {
					sb.append(first ? "" : ",").append(quote(a.getKey())).append(':').append(quote(a.getValue()));
					first = false;
				}
				sb.append("},\"geometryType\":\"").append(f.layer == 1 ? "esriGeometryPoint" : f.layer == 2
						? "esriGeometryPolyline" : "esriGeometryPolygon").append("\",\"geometry\":").append(geometryJson(f)).append('}');
			}
		}
		StubServer.reply(ex, sb.append("]}").toString(), "UTF-8");
	}

	private static String geometryJson(Feature f) {
		if (f.layer == 1) {
			return "{\"x\":" + f.xy[0][0] + ",\"y\":" + f.xy[0][1] + "}";
		}
		StringBuilder sb = new StringBuilder(f.layer == 2 ? "{\"paths\":[[" : "{\"rings\":[[");
		for (int i = 0; i <= f.xy.length; i++) {
			if (i == f.xy.length && f.layer == 2) {
				break;
			}
			double[] v = f.xy[i % f.xy.length];
			sb.append(i > 0 ? "," : "").append('[').append(v[0]).append(',').append(v[1]).append(']');
		}
		return sb.append("]]}").toString();
	}

	/** Distance from a feature to the box {xmin,ymin,xmax,ymax}; 0 when they meet. */
	static double distance(Feature f, double[] box) {
		if (f.layer == 3 && inRing(f.xy, (box[0] + box[2]) / 2, (box[1] + box[3]) / 2)) {
			return 0;
		}
		if (f.xy.length == 1) {
			return toBox(f.xy[0][0], f.xy[0][1], box);
		}
		double d = Double.MAX_VALUE;
		int edges = f.layer == 3 ? f.xy.length : f.xy.length - 1;
		for (int i = 0; i < edges; i++) {
			d = Math.min(d, segmentToBox(f.xy[i], f.xy[(i + 1) % f.xy.length], box));
		}
		return d;
	}

	private static double toBox(double x, double y, double[] b) {
		double dx = Math.max(Math.max(b[0] - x, 0), x - b[2]);
		double dy = Math.max(Math.max(b[1] - y, 0), y - b[3]);
		return Math.hypot(dx, dy);
	}

	private static double segmentToBox(double[] a, double[] c, double[] b) {
		double[][] corners = { { b[0], b[1] }, { b[2], b[1] }, { b[2], b[3] }, { b[0], b[3] } };
		double d = Math.min(toBox(a[0], a[1], b), toBox(c[0], c[1], b));
		for (int i = 0; i < 4; i++) {
			if (cross(a, c, corners[i], corners[(i + 1) % 4])) {
				return 0;
			}
			d = Math.min(d, toSegment(corners[i], a, c));
		}
		return d;
	}

	private static boolean cross(double[] p1, double[] p2, double[] q1, double[] q2) {
		double d1 = side(q1, q2, p1), d2 = side(q1, q2, p2), d3 = side(p1, p2, q1), d4 = side(p1, p2, q2);
		return d1 * d2 < 0 && d3 * d4 < 0;
	}

	private static double side(double[] a, double[] b, double[] c) {
		return (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
	}

	private static double toSegment(double[] p, double[] a, double[] b) {
		double len2 = (b[0] - a[0]) * (b[0] - a[0]) + (b[1] - a[1]) * (b[1] - a[1]);
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p[0] - a[0]) * (b[0] - a[0]) + (p[1] - a[1]) * (b[1] - a[1])) / len2));
		return Math.hypot(p[0] - a[0] - t * (b[0] - a[0]), p[1] - a[1] - t * (b[1] - a[1]));
	}

	private static boolean inRing(double[][] ring, double x, double y) {
		boolean in = false;
		for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
			if ((ring[i][1] > y) != (ring[j][1] > y)
					&& x < (ring[j][0] - ring[i][0]) * (y - ring[i][1]) / (ring[j][1] - ring[i][1]) + ring[i][0]) {
				in = !in;
			}
		}
		return in;
	}

	// ---- feature detail ----

	private void detail(HttpExchange ex) throws IOException {
		Map<String, String> params = StubServer.params(ex, "UTF-8");
		String layer = params.get("LayerNames");
		String sql = params.get("SQL");
		int eq = sql == null ? -1 : sql.indexOf('=');
		Feature found = null;
		int count = 0;
		for (Feature f : features) {
			if (eq > 0 && LAYERS[f.layer].endsWith("." + layer) && sql.substring(eq + 1).equals(f.attrs.get(sql.substring(0, eq)))) {
				found = f;
			}
		}
		if (found == null) {
			StubServer.reply(ex, 404, ("no feature " + layer + " where " + sql).getBytes("UTF-8"));
			return;
		}
		for (Feature f : features) {
			count += f.attrs.get("SBLB").equals(found.attrs.get("SBLB")) ? 1 : 0;
		}
		StringBuilder xml = new StringBuilder("<Result><SBLB Label=\"").append(name(CATEGORIES, found.attrs.get("SBLB")))
				.append('(').append(count).append(")\"/><Record>");
		for (Map.Entry<String, String> a : found.attrs.entrySet()) {
			xml.append("<Field Name=\"").append(a.getKey()).append("\" Label=\"").append(name(FIELD_LABELS, a.getKey()))
					.append(": ").append(a.getValue()).append("\" Value=\"").append(a.getValue())
					.append("\" Group=\"基本\" InitShow=\"true\" Visible=\"").append(!a.getKey().equals("SSTC")).append("\"/>");
		}
		xml.append("</Record><Coordinate Type=\"").append(found.layer == 1 ? "esriGeometryPoint" : found.layer == 2
				? "esriGeometryPolyline" : "esriGeometryPolygon").append("\"/>");
		double cx = 0, cy = 0;
		for (double[] v : found.xy) {
			xml.append("<Point X=\"").append(v[0]).append("\" Y=\"").append(v[1]).append("\"/>");
			cx += v[0] / found.xy.length;
			cy += v[1] / found.xy.length;
		}
		xml.append("<CenterPoint X=\"").append(cx).append("\" Y=\"").append(cy).append("\"/></Result>");
		StubServer.reply(ex, wrap(xml.toString()), "UTF-8");
	}

	private static String name(String[][] names, String code) {
		for (String[] n : names) {
			if (n[0].equals(code)) {
				return n[1];
			}
		}
		return code;
	}

	// ---- general query ----

	private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\s+(\\w+)");
	private static final Pattern ROWNUM = Pattern.compile("(?i)rownum\\s*<\\s*(\\d+)");
	private static final Pattern LIKE = Pattern.compile("(?i)(\\w+)\\s+like\\s+'%((?:[^']|'')*)%'");

	private void query(HttpExchange ex) throws IOException {
		String sql = StubServer.params(ex, "UTF-8").get("SQL");
		Matcher from = FROM.matcher(sql == null ? "" : sql);
		if (!from.find() || !from.group(1).equalsIgnoreCase("tz_dmku")) {
			// The same service downloads the local tables and takes the advice INSERT batch.
			MapUploadEndpoints.commonSelect(ex);
			return;
		}
		Matcher rownum = ROWNUM.matcher(sql);
		int limit = rownum.find() ? Integer.parseInt(rownum.group(1)) - 1 : Integer.MAX_VALUE;
		List<String[]> terms = new ArrayList<String[]>();
		for (Matcher like = LIKE.matcher(sql); like.find();) {
			terms.add(new String[] { like.group(1).toUpperCase(Locale.ROOT), like.group(2).replace("''", "'") });
		}
		String[] columns = { "MC", "TYPE", "X", "Y", "PY", "QP" };
		StringBuilder json = new StringBuilder("[");
		int n = 0;
		for (String[] place : PLACES) {
			boolean match = terms.isEmpty();
			for (String[] t : terms) {
				int col = java.util.Arrays.asList(columns).indexOf(t[0]);
				match |= col >= 0 && place[col].contains(t[1]);
			}
			if (match && n < limit) {
				json.append(n++ > 0 ? ",{" : "{");
				for (int c = 0; c < columns.length; c++) {
					json.append(c > 0 ? "," : "").append(quote(columns[c])).append(':').append(quote(place[c]));
				}
				json.append('}');
			}
		}
		StubServer.reply(ex, wrap(json.append(']').toString()), "UTF-8");
	}

	/** The .asmx string reply around an XML-escaped payload. */
	private static String wrap(String payload) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
				+ payload.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
