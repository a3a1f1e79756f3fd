// Stand-in for the game's server (request.jsp) and its image server (alert.jsp, photo upload and
// download, event and help pages). The real servers are not rebuilt: this is a plain HTTP server on
// 127.0.0.1 that keeps accounts and what the client saves in memory, gives new ids, signs the
// register and login replies with the client's own CRC32/DES/base64 steps (QtUtil), sends its own
// daily events and partner present at login, numbers and keeps purchases, and plays no game rules.
// Its quizzes are data of its own: news quizzes (3005, each answered once a user, 3006 records the
// result) and a VIP guest's quiz in the login blob from level VIP_QUIZ_LEVEL on, one the account
// has not reported (vipQuizID) yet.
// Its driver settings (system properties, read at each request): "alert", the alert its alert page
// answers (VERSION,EXIT,URL,CONTENT: the URL may be empty; none: version 0, no alert), and
// "app.version", the app's current version code (3008 offers the update to an older client).
// It starts with a few neighbour accounts of its own, from neighbours.xml beside this file, and
// keeps the friendships, invitations, notes and what visitors did in each shop.
package com.mivevo.stubs;

import com.mivevo.cappuccino.Constants;
import com.mivevo.common.QtUtil;
import com.mivevo.network.DailyEvent;
import com.mivevo.network.NoticeInfo;
import com.mivevo.network.QuizInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GameServer {

	/** One request as received. m_opCode is 0 for the image server's pages. m_fields holds the
	 * leaf elements of the body (repeated ones joined with ","), with the base64 userInfo or
	 * registerInfo decoded and its leaves added; for pages, the query and form fields. */
	public static class Request {
		public int m_opCode;
		public String m_path;
		public final Map<String, String> m_fields = new LinkedHashMap<String, String>();
	}

	/** An account: its fields as last sent (register, update, 1007, 3009), per owned floor the
	 * shop's blobs and specialPoint as last saved, the tips (3002 type 1) received since the
	 * last login with their gold, the likes received and the friends' ids. */
	public static class Account {
		public int m_userId;
		public boolean m_deleted;
		public int m_loginCnt;
		public int m_socialExp;
		public int m_tips;
		public int m_tipGold;
		public long m_lastSeen;
		public byte[] m_photo;
		/** The VIP quizzes the saves reported as asked (vipQuizID). */
		public final List<Integer> m_vipQuizzes = new ArrayList<Integer>();
		public int m_likeCnt;
		public final java.util.Set<Integer> m_friends = new java.util.TreeSet<Integer>();
		public final Map<String, String> m_data = new HashMap<String, String>();
		public final TreeMap<Integer, Map<String, String>> m_floors = new TreeMap<Integer, Map<String, String>>();
	}

	static final String[] DEFAULTS = { "gariby", "10", "gold", "1000", "level", "1", "exp", "0", "popularity", "30",
			"tutorial", "0", "tutorialStatus", "0", "defaultFloor", "1", "maxLikePress", "5", "currentMission", "-1",
			"currentMission2", "-1" };
	static final int VIP_QUIZ_LEVEL = 5;
	// Fields given back at login (and 1008) as last received.
	static final String[] SAVED = { "gariby", "gold", "level", "exp", "popularity", "tutorial", "tutorialStatus",
			"currentMission", "missionStatus", "currentMission2", "missionStatus2", "missionOpening", "pushNoti",
			"pushNoti2", "pushNoti3", "dessertBook", "recentWallID", "recentNewsID", "pictureId", "photo", "greeting",
			"facebookId", "name", "gender", "cookbookUpgrade", "defaultFloor", "maxLikePress", "saveCount" };
	static final String[] MISSIONS = { "completeMission", "completeMission2" };
	static final String[] PURCHASE = { "userId", "carrier", "itemCode", "purchaseGariby", "price", "discount",
			"transaction_start", "transaction_end", "transaction_id", "json", "signature" };
	/** Notes in a page of the wall or news (Note.NOTE_PAGE). */
	static final int NOTE_PAGE = 10;
	static final String[] FLOOR_BLOBS = { "decoInfo", "cookingInfo", "foodInfo", "cookbookInfo", "storageInfo" };

	public final List<Request> m_requests = Collections.synchronizedList(new ArrayList<Request>());
	public final Map<Integer, Account> m_accounts = Collections.synchronizedMap(new LinkedHashMap<Integer, Account>());
	/** Wall and news entries (3001/3002): the request's fields, message decoded, plus wallId and time. */
	public final List<Map<String, String>> m_notes = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Friend invitations (2003) as {from, to}. */
	public final List<int[]> m_friendRequests = Collections.synchronizedList(new ArrayList<int[]>());
	/** The server's own accounts (neighbours.xml), ids from 9001; find and account look here too. */
	public final Map<Integer, Account> m_neighbours = Collections.synchronizedMap(new LinkedHashMap<Integer, Account>());
	/** Visits' deeds (3002 types 1 tip, 2 cleaning, 3 social dish, 4 like) as "type from to yyyyMMdd". */
	public final java.util.Set<String> m_done = Collections.synchronizedSet(new java.util.HashSet<String>());
	/** Help given to social dishes (3002 type 3) that their owner has not had yet, by "owner cid foodId". */
	public final Map<String, Integer> m_socialCook = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** A social dish's count as its owner last had it (her save's socialFood, her login's or save's reply), by "owner cid foodId". */
	public final Map<String, Integer> m_socialFood = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** Notices answered to 3004, newest first. */
	public final List<NoticeInfo> m_notices = Collections.synchronizedList(new ArrayList<NoticeInfo>());
	/** The daily events sent at login (the EVENT panel shows three at most); start() adds two. */
	public final List<DailyEvent> m_events = Collections.synchronizedList(new ArrayList<DailyEvent>());
	/** The partner (11st) event's present offered at login until an update reports it claimed
	 * (elevenItem, kept as partnerClaimed): 0 none, 1 a lottery deco, 2 a coco, 3 1000 gold, 4 a coupon. */
	public int m_partnerPresent;
	/** Purchases (1005 purchase): the request's fields, at transaction_start with the id given,
	 * then again at transaction_end with the store's receipt (json, signature). */
	public final List<Map<String, String>> m_purchases = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** News quizzes (3005) and the VIP guests' quizzes (login). */
	public final List<QuizInfo> m_quizzes = Collections.synchronizedList(new ArrayList<QuizInfo>());
	public final List<QuizInfo> m_vipQuizzes = Collections.synchronizedList(new ArrayList<QuizInfo>());
	/** News quiz results (3006) as {userId, quizId, result}. */
	public final List<int[]> m_quizResults = Collections.synchronizedList(new ArrayList<int[]>());
	/** For QtGame.SF_SERVER_URL[0..1] and for Constants.setUrl (ends with "/"). */
	public String m_serverUrl, m_imgUrl;
	/** How far the server's clock runs ahead of the device's (ms); login reports it as timeDiff (s), as the real one does. */
	public long m_clockAhead;

	HttpServer m_server;
	QtUtil m_util = new QtUtil(null);
	int m_nextId = 1;
	int m_nextWallId = 1;
	Map<String, Integer> m_shopNumbers = new HashMap<String, Integer>();
	/** The neighbours that invite each new player. */
	List<Integer> m_inviters = new ArrayList<Integer>();
	/** What neighbours leave each new player: {from, note type, message}. */
	List<String[]> m_greetings = new ArrayList<String[]>();
	static final String NEIGHBOURS = "stubs/com/mivevo/stubs/neighbours.xml";
	/** The client's floor-1 food catalogue, for the points of its social dishes. */
	static final String FOOD = "src/main/assets/data/food1.xml";

	public GameServer() {
		NoticeInfo n = new NoticeInfo();
		n.m_noticeId = 1;
		n.m_subject = "Notice";
		n.m_content = "<html><body>Welcome to the test server.</body></html>";
		n.m_credate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		m_notices.add(n);
		m_quizzes.add(quiz(1, "Which country does espresso come from?", "Italy", "France", "Brazil", 1, 50, 5));
		m_quizzes.add(quiz(2, "What is a cafe latte made with?", "Tea", "Steamed milk", "Orange juice", 2, 80, 8));
		m_quizzes.add(quiz(3, "Which bean makes most of the world's coffee?", "Robusta", "Liberica", "Arabica", 3, 100, 10));
		m_vipQuizzes.add(quiz(101, "What tops a cappuccino?", "Milk foam", "Ice", "Cream cheese", 1, 300, 30));
		m_vipQuizzes.add(quiz(102, "Which of these has no coffee in it?", "Mocha", "Chai latte", "Americano", 2, 300, 30));
		try {
			neighbours(new java.io.File(NEIGHBOURS));
		} catch (Exception e) {
			throw new RuntimeException(NEIGHBOURS + ": " + e, e);
		}
	}

	/** Reads the neighbour accounts: attributes to fields, each floor's blobs base64 as a client stores them. */
	void neighbours(java.io.File file) throws Exception {
		long now = System.currentTimeMillis();
		org.w3c.dom.NodeList list = parse(java.nio.file.Files.readAllBytes(file.toPath())).getElementsByTagName("neighbour");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Account a = new Account();
			a.m_userId = 9001 + i;
			for (int j = 0; j < DEFAULTS.length; j += 2)
				a.m_data.put(DEFAULTS[j], DEFAULTS[j + 1]);
			for (int j = 0; j < e.getAttributes().getLength(); j++)
				a.m_data.put(e.getAttributes().item(j).getNodeName(), e.getAttributes().item(j).getNodeValue());
			a.m_socialExp = toInt(a.m_data.remove("socialExp"));
			a.m_loginCnt = toInt(a.m_data.remove("loginCnt"));
			a.m_likeCnt = toInt(a.m_data.remove("likeCnt"));
			if ("1".equals(a.m_data.remove("invites")))
				m_inviters.add(a.m_userId);
			if (a.m_data.containsKey("greets"))
				m_greetings.add(new String[] { String.valueOf(a.m_userId), "0", a.m_data.remove("greets") });
			if ("1".equals(a.m_data.remove("likes")))
				m_greetings.add(new String[] { String.valueOf(a.m_userId), "4", "I recommended your cafe!" });
			org.w3c.dom.NodeList floors = e.getElementsByTagName("floor");
			for (int j = 0; j < floors.getLength(); j++) {
				Element fl = (Element) floors.item(j);
				Map<String, String> shop = new HashMap<String, String>();
				shop.put("specialPoint", fl.getAttribute("specialPoint"));
				for (Node b = fl.getFirstChild(); b != null; b = b.getNextSibling())
					if (b instanceof Element) {
						java.io.StringWriter w = new java.io.StringWriter();
						javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
						t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
						t.transform(new javax.xml.transform.dom.DOMSource(b), new javax.xml.transform.stream.StreamResult(w));
						java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\+(\\d+)").matcher(w.toString());
						StringBuffer xml = new StringBuffer();
						while (m.find())
							m.appendReplacement(xml, String.valueOf(now + Long.parseLong(m.group(1)) * 60000));
						m.appendTail(xml);
						shop.put(b.getNodeName(), new String(m_util.base64encoder(xml.toString().getBytes(StandardCharsets.UTF_8))));
					}
				a.m_floors.put(toInt(fl.getAttribute("n")), shop);
			}
			m_neighbours.put(a.m_userId, a);
		}
		for (Account a : m_neighbours.values())
			if ("1".equals(a.m_data.remove("newcomer")))
				welcome(a, now);
	}

	static QuizInfo quiz(int id, String question, String example1, String example2, String example3, int answer, int gold, int exp) {
		QuizInfo q = new QuizInfo();
		q.m_quizId = id;
		q.m_question = question;
		q.m_example1 = example1;
		q.m_example2 = example2;
		q.m_example3 = example3;
		q.m_answer = answer;
		q.m_gold = gold;
		q.m_exp = exp;
		return q;
	}

	// A quiz's elements, as the login's quiz handler and QuizManager read them.
	static void quiz(StringBuilder x, QuizInfo q) {
		put(x, "quizId", q.m_quizId);
		put(x, "question", q.m_question);
		put(x, "example1", q.m_example1);
		put(x, "example2", q.m_example2);
		put(x, "example3", q.m_example3);
		put(x, "answer", q.m_answer);
		put(x, "quiz_gold", q.m_gold);
		put(x, "quiz_exp", q.m_exp);
	}

	/** Starts on an ephemeral port and returns m_serverUrl. */
	public String start() throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
		m_imgUrl = "http://127.0.0.1:" + m_server.getAddress().getPort() + "/CAServer/";
		m_serverUrl = m_imgUrl + "request.jsp";
		String[] titles = { "Coffee week", "Double tips" };
		for (int i = 0; i < titles.length; i++) {
			DailyEvent e = new DailyEvent();
			e.m_title = titles[i];
			e.m_imgUrl = m_imgUrl + "image/event0" + (i + 1) + ".png";
			e.m_eventUrl = m_imgUrl + "event/event0" + (i + 1) + ".jsp";
			m_events.add(e);
		}
		return m_serverUrl;
	}

	public void stop() {
		m_server.stop(0);
	}

	public List<Request> received(int opCode) {
		List<Request> list = new ArrayList<Request>();
		synchronized (m_requests) {
			for (Request r : m_requests)
				if (r.m_opCode == opCode)
					list.add(r);
		}
		return list;
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		Request r = new Request();
		r.m_path = path;
		int status = 200;
		byte[] out = null;
		String type = "text/xml; charset=utf-8";
		try {
			if (path.endsWith("request.jsp")) {
				Element root = parse(body);
				r.m_opCode = Integer.parseInt(root.getElementsByTagName("opCode").item(0).getTextContent().trim());
				for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element && !n.getNodeName().equals("header"))
						leaves((Element) n, r.m_fields);
				for (String k : new String[] { "userInfo", "registerInfo" })
					if (r.m_fields.containsKey(k))
						leaves(parse(m_util.base64decoder(r.m_fields.get(k).getBytes())), r.m_fields);
				String lang = root.getElementsByTagName("lang").item(0).getTextContent();
				String reply = answer(r.m_opCode, r.m_fields, lang, toInt(root.getElementsByTagName("appVersion").item(0).getTextContent()));
				if (reply == null)
					status = 404;
				else
					out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<seafood>" + reply + "</seafood>").getBytes(StandardCharsets.UTF_8);
			} else {
				String q = ex.getRequestURI().getRawQuery();
				for (String p : q == null ? new String[0] : q.split("&"))
					if (p.indexOf('=') > 0)
						r.m_fields.put(p.substring(0, p.indexOf('=')), URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8"));
				Account a;
				if (path.endsWith("alert.jsp") || path.endsWith("alert_en.jsp")) {
					String[] alert = System.getProperty("alert", "0,,,").split(",", 4);
					StringBuilder x = new StringBuilder("<alert>");
					put(x, "version", alert[0]);
					put(x, "exit", alert[1].isEmpty() ? null : alert[1]);
					put(x, "url", alert[2].isEmpty() ? null : alert[2]);
					put(x, "content", alert[3].isEmpty() ? null : alert[3]);
					out = x.append("</alert>").toString().getBytes(StandardCharsets.UTF_8);
				} else if (path.endsWith("photo_upload.jsp")) {
					multipart(ex.getRequestHeaders().getFirst("Content-Type"), body, r.m_fields);
					a = account(r.m_fields.get("userid"));
					a.m_photo = r.m_fields.get("profile").getBytes(StandardCharsets.ISO_8859_1);
					a.m_data.put("photo", "1");
					out = "<seafood><result>0</result></seafood>".getBytes();
				} else if (path.endsWith("photo_download.jsp")) {
					a = account(r.m_fields.get("userid"));
					if (a == null || a.m_photo == null)
						status = 404;
					else
						out = a.m_photo;
					type = "image/png";
				} else if (path.contains("/image/")) {
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "png", png);
					out = png.toByteArray();
					type = "image/png";
				} else {
					out = ("<html><body>" + path + "</body></html>").getBytes();
					type = "text/html; charset=utf-8";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = null;
		}
		m_requests.add(r);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out == null ? -1 : out.length);
		if (out != null)
			ex.getResponseBody().write(out);
		ex.close();
	}

	// The reply's elements inside <seafood>, or null for an opcode it does not know.
	String answer(int op, Map<String, String> f, String lang, int appVersion) throws Exception {
		StringBuilder x = new StringBuilder();
		int result = 0;
		long now = System.currentTimeMillis() + m_clockAhead;
		Account a = account(f.get("userId")), b;
		int floor;
		switch (op) {
		case 1001: // shop address: the name back with the next number at that address
			put(x, "shopName", f.get("shopName"));
			put(x, "shopNumber", m_shopNumbers.merge(f.get("shopName"), 1, Integer::sum));
			break;
		case 1002: // register (1) or restore by nickname (0)
			a = find("nickName", f.get("nickName"));
			if ("1".equals(f.get("register"))) {
				if (a != null) {
					result = 7006;
					break;
				}
				a = new Account();
				a.m_userId = m_nextId++;
				for (int i = 0; i < DEFAULTS.length; i += 2)
					a.m_data.put(DEFAULTS[i], DEFAULTS[i + 1]);
				a.m_data.putAll(f);
				a.m_floors.put(1, new HashMap<String, String>());
				m_accounts.put(a.m_userId, a);
				welcome(a, now);
			} else if (a == null) {
				result = 7015;
				break;
			}
			StringBuilder info = new StringBuilder("<userData>");
			put(info, "userId", a.m_userId);
			put(info, "shopName", a.m_data.get("shopName"));
			String b64 = new String(m_util.base64encoder(info.append("</userData>").toString().getBytes(StandardCharsets.UTF_8)));
			put(x, "registerInfo", b64);
			put(x, "encCrc", sign(Constants.SECRET_STRING["ko".equals(lang) ? 0 : 1], b64));
			break;
		case 1003: // login: the user blob signed with a new session id
			if (a == null || a.m_deleted) {
				result = 7009;
				break;
			}
			floor = toInt(f.get("floor"));
			if (floor == 0)
				floor = toInt(a.m_data.get("defaultFloor"));
			Map<String, String> shop = a.m_floors.computeIfAbsent(floor, k -> new HashMap<String, String>());
			StringBuilder u = new StringBuilder("<userData>");
			for (String k : SAVED)
				put(u, k, a.m_data.get(k));
			for (String k : MISSIONS)
				if (a.m_data.get(k) != null)
					for (String m : a.m_data.get(k).split(","))
						put(u, k, m);
			put(u, "specialPoint", shop.get("specialPoint"));
			put(u, "socialPoint", a.m_socialExp);
			put(u, "loginCnt", a.m_loginCnt++);
			put(u, "timeDiff", m_clockAhead / 1000);
			put(u, "duration", a.m_lastSeen == 0 ? 0 : (now - a.m_lastSeen) / 1000);
			put(u, "tip", a.m_tips);
			put(u, "likeCnt", a.m_likeCnt);
			put(u, "likePress", count("4 " + a.m_userId + " ", today(now)));
			put(u, "addGold", a.m_tipGold);
			a.m_tips = a.m_tipGold = 0;
			a.m_lastSeen = now;
			put(u, "floor", floor);
			for (String k : FLOOR_BLOBS)
				put(u, k, shop.get(k));
			socialFood(u, a, shop);
			for (Map.Entry<Integer, Map<String, String>> e : a.m_floors.entrySet())
				u.append("<premiumShop floor=\"" + e.getKey() + "\" specialPoint=\"" + toInt(e.getValue().get("specialPoint")) + "\"/>");
			if (toInt(a.m_data.get("level")) >= VIP_QUIZ_LEVEL)
				synchronized (m_vipQuizzes) {
					for (QuizInfo q : m_vipQuizzes)
						if (!a.m_vipQuizzes.contains(q.m_quizId)) {
							u.append("<quiz>");
							quiz(u, q);
							u.append("</quiz>");
							break;
						}
				}
			synchronized (m_events) {
				for (DailyEvent e : m_events) {
					u.append("<event>");
					put(u, "eventTitle", e.m_title);
					put(u, "eventImgUrl", e.m_imgUrl);
					put(u, "eventUrl", e.m_eventUrl);
					u.append("</event>");
				}
			}
			if (m_partnerPresent > 0 && !a.m_data.containsKey("partnerClaimed")) {
				put(u, "elevenStatus", 1);
				put(u, "elevenTo", a.m_data.get("nickName"));
				put(u, "elevenPresent", m_partnerPresent);
			}
			u.append("</userData>");
			String session = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			String blob = new String(m_util.base64encoder(u.toString().getBytes(StandardCharsets.UTF_8)));
			put(x, "userInfo", blob);
			put(x, "encCrc", sign(session, blob));
			put(x, "sessionId", session);
			break;
		case 1005: // update: keeps the fields and the blobs of the floor
			if (a == null || a.m_deleted) {
				result = 7009;
				break;
			}
			Map<String, String> d = new HashMap<String, String>(f);
			for (String k : MISSIONS)
				if (a.m_data.containsKey(k))
					d.merge(k, a.m_data.get(k), (n, o) -> o + "," + n);
			a.m_data.putAll(d);
			a.m_socialExp += toInt(f.get("socialPoint"));
			if (toInt(f.get("elevenItem")) > 0)
				a.m_data.put("partnerClaimed", f.get("elevenItem"));
			if (f.containsKey("vipQuizID"))
				a.m_vipQuizzes.add(toInt(f.get("vipQuizID")));
			if (f.containsKey("floor")) {
				shop = a.m_floors.computeIfAbsent(toInt(f.get("floor")), k -> new HashMap<String, String>());
				for (String k : FLOOR_BLOBS)
					if (f.containsKey(k))
						shop.put(k, f.get(k));
				shop.put("specialPoint", f.get("specialPoint"));
				// her social dishes' counts as she has them ("cid id touchCnt"), then the help she has not had
				for (String s : f.containsKey("socialFood") ? f.get("socialFood").split(",") : new String[0])
					m_socialFood.put(a.m_userId + " " + s.substring(0, s.lastIndexOf(' ')), toInt(s.substring(s.lastIndexOf(' ') + 1)));
				socialFood(x, a, shop);
			}
			a.m_lastSeen = now;
			if (f.containsKey("transaction_start") || f.containsKey("transaction_end")) {
				Map<String, String> p = new LinkedHashMap<String, String>();
				for (String k : PURCHASE)
					if (f.containsKey(k))
						p.put(k, f.get(k));
				if (f.containsKey("transaction_start")) {
					p.put("transaction_id", String.valueOf(m_nextId++));
					put(x, "transaction_id", p.get("transaction_id"));
				}
				m_purchases.add(p);
			}
			break;
		case 1007: // link a Facebook id
			b = find("facebookId", f.get("facebookId"));
			if (b != null && b != a)
				result = 7007;
			else
				a.m_data.putAll(f);
			break;
		case 1008: // log in by Facebook id: 7008 when no account has it, 7009 when only a deleted one has
			a = find("facebookId", f.get("facebookId"));
			if (a == null) {
				result = 7008;
				for (Account g : all())
					if (f.get("facebookId").equals(g.m_data.get("facebookId")))
						result = 7009;
				break;
			}
			put(x, "userId", a.m_userId);
			put(x, "nickName", a.m_data.get("nickName"));
			put(x, "shopName", a.m_data.get("shopName"));
			for (String k : SAVED)
				put(x, k, a.m_data.get(k));
			break;
		case 1009: // delete
			if (a != null)
				a.m_deleted = true;
			break;
		case 1010: // premium floor
			a.m_floors.putIfAbsent(toInt(f.get("floor")), new HashMap<String, String>());
			put(x, "specialPoint", 0);
			break;
		case 1011: // default floor
			a.m_data.put("defaultFloor", f.get("floor"));
			break;
		case 2001: // a page of the friends
			List<Integer> ids = new ArrayList<Integer>(a.m_friends);
			for (int i = toInt(f.get("page")) * toInt(f.get("count")); i < ids.size() && i < (toInt(f.get("page")) + 1) * toInt(f.get("count")); i++)
				friend(x, a, account(String.valueOf(ids.get(i))), 0, now);
			break;
		case 2002: // a friend's shop on a floor
			b = account(f.get("friendId"));
			floor = toInt(f.get("floor"));
			if (b == null || b.m_deleted || !b.m_floors.containsKey(floor)) {
				result = 7011;
				put(x, "errMsg", "This cafe is closed.");
				break;
			}
			put(x, "floor", floor);
			friend(x, a, b, floor, now);
			for (String k : FLOOR_BLOBS)
				put(x, k, b.m_floors.get(floor).get(k));
			break;
		case 2003: // friend invitations, none to a friend or twice
			if (f.containsKey("friendId"))
				for (String id : f.get("friendId").split(","))
					if (!a.m_friends.contains(toInt(id)) && invited(a.m_userId, toInt(id)) == null)
						m_friendRequests.add(new int[] { a.m_userId, toInt(id) });
			break;
		case 2004: // accept (1) or decline (0) invitations; declining also ends a friendship
			for (String id : f.get("friendId").split(",")) {
				b = account(id);
				int[] q = invited(toInt(id), a.m_userId);
				m_friendRequests.remove(q);
				if ("1".equals(f.get("accept")) && q != null) {
					a.m_friends.add(b.m_userId);
					b.m_friends.add(a.m_userId);
				} else if ("0".equals(f.get("accept")) && b != null) {
					a.m_friends.remove(b.m_userId);
					b.m_friends.remove(a.m_userId);
				}
			}
			break;
		case 2005: // the invitations to the user
			synchronized (m_friendRequests) {
				for (int[] q : m_friendRequests)
					if (q[1] == a.m_userId)
						friend(x, a, account(String.valueOf(q[0])), 0, now);
			}
			break;
		case 2006: // search by nickname
			b = find("nickName", f.get("nickName"));
			if (b != null)
				friend(x, a, b, 0, now);
			break;
		case 2007: // the players among Facebook friends
			for (String id : f.getOrDefault("facebookId", "").split(","))
				if ((b = find("facebookId", id)) != null) {
					friend(x, a, b, 0, now);
					x.insert(x.length() - "</friend>".length(), "<facebookFriend>1</facebookFriend>");
				}
			break;
		case 2008: // neighbours: 0 near the user's level, 1 by social exp, 2 by level, 3 by likes; 20 at most
			List<Account> all = new ArrayList<Account>();
			for (Account n : all())
				if (n != a && !n.m_deleted)
					all.add(n);
			int level = toInt(a.m_data.get("level"));
			int order = toInt(f.get("orderBy"));
			all.sort(java.util.Comparator.comparingInt((Account n) -> order == 1 ? -n.m_socialExp : order == 2 ? -toInt(n.m_data.get("level"))
					: order == 3 ? -n.m_likeCnt : Math.abs(toInt(n.m_data.get("level")) - level)));
			for (int i = 0; i < all.size() && i < 20; i++)
				friend(x, a, all.get(i), 0, now);
			break;
		case 2013: // the ids of the friends
			for (int id : a.m_friends)
				put(x, "friendId", id);
			break;
		case 3001: // wall (listType 1) or news (0) of receiverId, newest first, a page of NOTE_PAGE after lastWallId; posts message first
			if (f.containsKey("message"))
				note(f, now);
			boolean wall = "1".equals(f.get("listType"));
			int last = toInt(f.get("lastWallId"));
			synchronized (m_notes) {
				for (int i = m_notes.size() - 1, page = 0; i >= 0 && page < NOTE_PAGE; i--) {
					Map<String, String> n = m_notes.get(i);
					if (!n.get("receiverId").equals(f.get("receiverId")) || wall != "0".equals(n.get("type"))
							|| (last > 0 && toInt(n.get("wallId")) >= last))
						continue;
					Account s = account(n.get("userId"));
					x.append("<note>");
					put(x, "userId", n.get("userId"));
					for (String k : new String[] { "pictureId", "defaultFloor", "photo", "facebookId", "gender", "nickName", "level" })
						put(x, k, s == null ? null : s.m_data.get(k));
					put(x, "minute", (now - Long.parseLong(n.get("time"))) / 60000);
					for (String k : new String[] { "message", "wallId", "type", "tip" })
						put(x, k, n.get(k));
					x.append("</note>");
					page++;
				}
			}
			break;
		case 3002: // note write; a tip (type 1) counts for the receiver's next login, type 2 adds its points to the sender's social exp,
			// type 3 helps the receiver's social dish and gives the sender the dish's points, type 4 is a like; each is a deed of
			// the day. The reply gives the sender's social exp.
			note(f, now);
			Account to = account(f.get("receiverId"));
			if ("1".equals(f.get("type")) && to != null) {
				to.m_tips++;
				to.m_tipGold += toInt(f.get("tip"));
			}
			if ("2".equals(f.get("type")))
				a.m_socialExp += toInt(f.get("socialPoint"));
			if ("3".equals(f.get("type"))) {
				m_socialCook.merge(f.get("receiverId") + " " + f.get("cid") + " " + f.get("id"), 1, Integer::sum);
				a.m_socialExp += dishPoints(toInt(f.get("id")));
			}
			if ("4".equals(f.get("type")) && to != null)
				to.m_likeCnt++;
			m_done.add(f.get("type") + " " + a.m_userId + " " + f.get("receiverId") + " " + today(now));
			put(x, "socialPoint", a.m_socialExp);
			break;
		case 3003: // delete by the receiver or the writer
			m_notes.removeIf(n -> n.get("wallId").equals(f.get("wallId"))
					&& (n.get("receiverId").equals(f.get("userId")) || n.get("userId").equals(f.get("userId"))));
			break;
		case 3004:
			synchronized (m_notices) {
				for (NoticeInfo n : m_notices) {
					x.append("<notice>");
					put(x, "noticeId", n.m_noticeId);
					put(x, "subject", n.m_subject);
					put(x, "content", n.m_content);
					put(x, "credate", n.m_credate);
					put(x, "url", n.m_url);
					put(x, "continuous", n.m_continuous);
					x.append("</notice>");
				}
			}
			break;
		case 3005: // the news quizzes the user has not answered; remain: how many come after it
			List<QuizInfo> open = new ArrayList<QuizInfo>();
			synchronized (m_quizzes) {
				for (QuizInfo q : m_quizzes)
					if (answered(toInt(f.get("userId")), q.m_quizId) == null)
						open.add(q);
			}
			for (int i = 0; i < open.size(); i++) {
				x.append("<quiz>");
				quiz(x, open.get(i));
				put(x, "remain", open.size() - 1 - i);
				x.append("</quiz>");
			}
			break;
		case 3006: // a news quiz's result: 1 right, 2 wrong, 3 time over
			m_quizResults.add(new int[] { toInt(f.get("userId")), toInt(f.get("quizId")), toInt(f.get("result")) });
			break;
		case 3008: // version: an update for a client older than the app's current version (the setting app.version)
			if (appVersion < Integer.getInteger("app.version", 0)) {
				result = 7017;
				put(x, "download_url", m_imgUrl + ("ko".equals(lang) ? "download.jsp" : "download_en.jsp"));
			}
			break;
		case 3009: // push settings
			a.m_data.putAll(f);
			break;
		case 3010: // badge counts: unread wall and news entries, invitations to the user
			int[] c = new int[3];
			synchronized (m_notes) {
				for (Map<String, String> n : m_notes) {
					wall = "0".equals(n.get("type"));
					if (n.get("receiverId").equals(f.get("userId"))
							&& toInt(n.get("wallId")) > toInt(f.get(wall ? "recentWallID" : "recentNewsID")))
						c[wall ? 0 : 1]++;
				}
			}
			for (int[] q : m_friendRequests)
				if (q[1] == toInt(f.get("userId")))
					c[2]++;
			put(x, "noteCnt", c[0]);
			put(x, "newsCnt", c[1]);
			put(x, "reqCnt", c[2]);
			break;
		default:
			return null;
		}
		return "<result>" + result + "</result>" + x;
	}

	/** The user's result of a news quiz, or null. */
	public int[] answered(int userId, int quizId) {
		synchronized (m_quizResults) {
			for (int[] r : m_quizResults)
				if (r[0] == userId && r[1] == quizId)
					return r;
		}
		return null;
	}

	/** What the neighbours do for a newcomer: their invitations, notes and likes. */
	void welcome(Account a, long now) {
		for (int id : m_inviters)
			m_friendRequests.add(new int[] { id, a.m_userId });
		for (String[] g : m_greetings) {
			Map<String, String> n = new HashMap<String, String>();
			n.put("userId", g[0]);
			n.put("receiverId", String.valueOf(a.m_userId));
			n.put("type", g[1]);
			n.put("message", new String(m_util.base64encoder(g[2].getBytes(StandardCharsets.UTF_8))));
			note(n, now);
			if (g[1].equals("4"))
				a.m_likeCnt++;
		}
	}

	void note(Map<String, String> f, long now) {
		Map<String, String> n = new HashMap<String, String>(f);
		n.put("message", new String(m_util.base64decoder(f.get("message").getBytes()), StandardCharsets.UTF_8));
		n.put("wallId", String.valueOf(m_nextWallId++));
		n.put("time", String.valueOf(now));
		m_notes.add(n);
	}

	// The client's check: crcHex of the base64 text, DES with the key, base64.
	String sign(String key, String b64) throws Exception {
		return new String(m_util.base64encoder(m_util.encrypt(key, m_util.getCRC32Value(b64.getBytes()).getBytes())));
	}

	Account account(String userId) {
		return userId == null ? null : m_accounts.containsKey(toInt(userId)) ? m_accounts.get(toInt(userId)) : m_neighbours.get(toInt(userId));
	}

	Account find(String key, String value) {
		for (Account a : all())
			if (!a.m_deleted && value != null && value.equals(a.m_data.get(key)))
				return a;
		return null;
	}

	/** The players' accounts, then the neighbours. */
	List<Account> all() {
		List<Account> all = new ArrayList<Account>();
		synchronized (m_accounts) {
			all.addAll(m_accounts.values());
		}
		all.addAll(m_neighbours.values());
		return all;
	}

	/** The pending invitation from one to another, or null. */
	int[] invited(int from, int to) {
		synchronized (m_friendRequests) {
			for (int[] q : m_friendRequests)
				if (q[0] == from && q[1] == to)
					return q;
		}
		return null;
	}

	/** The friendship points of a social dish: book 9 of the floor-1 food catalogue (the client's asset), by the dish's id. */
	static int dishPoints(int id) throws Exception {
		org.w3c.dom.NodeList books = parse(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(FOOD))).getElementsByTagName("book");
		for (int i = 0; i < books.getLength(); i++)
			if (((Element) books.item(i)).getAttribute("id").equals("9"))
				return toInt(((Element) ((Element) books.item(i)).getElementsByTagName("food").item(id)).getAttribute("social"));
		return 0;
	}

	static String today(long now) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(now));
	}

	/** Today's deeds starting with the prefix. */
	int count(String prefix, String day) {
		int n = 0;
		synchronized (m_done) {
			for (String d : m_done)
				if (d.startsWith(prefix) && d.endsWith(" " + day))
					n++;
		}
		return n;
	}

	/**
	 * A friend element: b as the user a sees it, on a floor (0: its default floor). With a floor,
	 * its floors and the social dishes cooking there with the help they had.
	 */
	void friend(StringBuilder x, Account a, Account b, int floor, long now) throws Exception {
		String day = today(now);
		String deed = " " + a.m_userId + " " + b.m_userId + " " + day;
		int shown = floor == 0 ? Math.max(1, toInt(b.m_data.get("defaultFloor"))) : floor;
		Map<String, String> shop = b.m_floors.getOrDefault(shown, new HashMap<String, String>());
		List<String[]> dishes = socialDishes(shop);
		x.append("<friend>");
		put(x, "userId", b.m_userId);
		for (String k : new String[] { "nickName", "shopName", "name", "facebookId", "gender", "level", "exp", "pictureId", "photo", "greeting" })
			put(x, k, b.m_data.get(k));
		put(x, "socialExp", b.m_socialExp);
		put(x, "defaultFloor", Math.max(1, toInt(b.m_data.get("defaultFloor"))));
		put(x, "specialPoint", toInt(shop.get("specialPoint")));
		put(x, "likeCnt", b.m_likeCnt);
		put(x, "confirm", a.m_friends.contains(b.m_userId) ? 1 : invited(a.m_userId, b.m_userId) != null || invited(b.m_userId, a.m_userId) != null ? 0 : 2);
		put(x, "tip", m_done.contains("1" + deed) ? 0 : 1);
		put(x, "clean", m_done.contains("2" + deed) ? 0 : 1);
		put(x, "socialCook", dishes.isEmpty() || m_done.contains("3" + deed) ? 0 : 1);
		put(x, "like", m_done.contains("4" + deed) ? 0 : 1);
		if (floor > 0) {
			for (Map.Entry<Integer, Map<String, String>> e : b.m_floors.entrySet())
				x.append("<premiumShop floor=\"" + e.getKey() + "\" specialPoint=\"" + toInt(e.getValue().get("specialPoint")) + "\"/>");
			for (String[] d : dishes)
				x.append("<socialFood cid=\"" + d[0] + "\" cnt=\"" + socialCount(b, d) + "\"/>");
		}
		x.append("</friend>");
	}

	/** The social dishes (book 9) the shop's chefs cook, each as its cookingInfo item: cid, category, id, ..., touch. */
	List<String[]> socialDishes(Map<String, String> shop) {
		List<String[]> dishes = new ArrayList<String[]>();
		if (shop.get("cookingInfo") != null)
			for (String item : new String(m_util.base64decoder(shop.get("cookingInfo").getBytes()), StandardCharsets.UTF_8).split("<item>"))
				if (item.contains("</item>") && item.split(",")[1].equals("9"))
					dishes.add(item.substring(0, item.indexOf("</item>")).split(","));
		return dishes;
	}

	/** A social dish's count: as its owner last had it (else as her shop holds it), with the help she has not had yet. */
	int socialCount(Account owner, String[] d) {
		String key = owner.m_userId + " " + d[0] + " " + d[2];
		return m_socialFood.getOrDefault(key, toInt(d[6])) + m_socialCook.getOrDefault(key, 0);
	}

	/** The owner's social dishes with their help, for her login or save reply: she has that help from then on. */
	void socialFood(StringBuilder x, Account owner, Map<String, String> shop) {
		for (String[] d : socialDishes(shop)) {
			String key = owner.m_userId + " " + d[0] + " " + d[2];
			m_socialFood.put(key, socialCount(owner, d));
			m_socialCook.remove(key);
			x.append("<socialFood cid=\"" + d[0] + "\" cnt=\"" + m_socialFood.get(key) + "\"/>");
		}
	}

	static int toInt(String s) {
		return s == null || s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
	}

	static void put(StringBuilder x, String name, Object value) {
		if (value != null)
			x.append("<" + name + "><![CDATA[" + value + "]]></" + name + ">");
	}

	static Element parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	// Leaf elements by name; cookbookUpgrade keeps its level attribute, socialFood its cid, id and touchCnt.
	static void leaves(Element e, Map<String, String> f) {
		boolean leaf = true;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				leaf = false;
				leaves((Element) n, f);
			}
		if (e.hasAttribute("level"))
			f.merge(e.getTagName(), e.getAttribute("level"), (o, n) -> o + "," + n);
		else if (e.hasAttribute("touchCnt"))
			f.merge(e.getTagName(), e.getAttribute("cid") + " " + e.getAttribute("id") + " " + e.getAttribute("touchCnt"), (o, n) -> o + "," + n);
		else if (leaf)
			f.merge(e.getTagName(), e.getTextContent(), (o, n) -> o + "," + n);
	}

	// multipart/form-data parts by name, bodies as ISO-8859-1 text (one char per byte).
	static void multipart(String contentType, byte[] body, Map<String, String> f) {
		String boundary = "--" + contentType.replaceAll(".*boundary=([^;]*).*", "$1");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
			int i = part.indexOf("\r\n\r\n");
			if (i > 0)
				f.put(part.substring(0, i).replaceAll("(?s).*name=\"([^\"]*)\".*", "$1"), part.substring(i + 4, part.length() - 2));
		}
	}
}
