/*
 * Turns the café's tutorial, mission and quiz state into short text lines, and finds the VIP
 * guest's bubble on screen. describe adds a HUD line, then one line per open screen, using the
 * mission lookup, the Mission-screen formatter and question. Screen state is read from fields by
 * name through Host.field, and each screen's m_nStatus decides what is shown.
 */
package com.mivevo.cappuccino;

import android.graphics.Point;
import android.graphics.Rect;

import com.mivevo.cappuccino.status.Mission;
import com.mivevo.cappuccino.status.MyShop;
import com.mivevo.cappuccino.vo.MissionInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.network.QuizInfo;
import com.mivevo.network.UserInfo;
import com.mivevo.stubs.GameServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What the player sees of the tutorial, the missions and the quizzes in the own café, for
 * Host.describe: the HUD's tutorial and mission buttons, and the Tutorial, Mission, VIPQuiz and
 * Quiz screens while open. Also the VIP guest's bubble for the driver's "tap vip", and the
 * driver's "account" step.
 */
class Quests {
	static List<String> describe(Cappuccino app) {
		List<String> lines = new ArrayList<String>();
		MyShop shop = app.m_myShop;
		UserInfo u = app.m_userMgr.m_userInfo;
		String[] chapters = app.getResources().getStringArray(R.array.tutorial_15);
		List<String> hud = new ArrayList<String>();
		if (app.m_userMgr.m_floor == 1) {
			if (!app.m_tutorial.isFinished())
				hud.add("tutorial chapter " + (u.m_tutorial + 1) + " " + chapters[u.m_tutorial] + (app.m_tutorial.checkComplete() ? " (goal met)" : ""));
			Mission m = app.m_mission;
			// Category 0 is the recipe mission and 1 the cafe guide. The m != null test sits in
			// the loop condition, so with no Mission neither is listed, and on floors other than 1
			// the HUD stays empty.
			for (int c = 0; m != null && c < 2; c++) {
				// An id missing from that category's list gives null and no entry. The recipe
				// count is the number of set bits in m_missionStatus[0]: 0x110 gives 2/3.
				MissionInfo mi = mission(m, c, u.m_currentMission[c]);
				if (mi != null)
					hud.add((c == 0 ? "recipe mission " + mi.m_name + " " + Integer.bitCount(u.m_missionStatus[0]) + "/3"
							: "cafe guide " + mi.m_name) + (m.checkComplete(c) ? " (goal met)" : ""));
			}
		}
		if (!hud.isEmpty())
			lines.add("hud: " + String.join("; ", hud));

		if ((Boolean) Host.field(shop, "m_bTutorial") && (Integer) Host.field(app.m_tutorial, "m_nStatus") == 1) {
			int page = (Integer) Host.field(app.m_tutorial, "m_nPage"), max = (Integer) Host.field(app.m_tutorial, "m_nMaxPage");
			// A chapter index at or past the end of the chapter array is shown as the epilogue and
			// gets no complete button.
			String s = "tutorial: " + (u.m_tutorial < chapters.length ? "chapter " + (u.m_tutorial + 1) + " " + chapters[u.m_tutorial] : "epilogue")
					+ ", page " + (page + 1) + "/" + max;
			// The button shows only on the last page: with max 4, page index 3, shown as 4/4.
			if (u.m_tutorial < chapters.length && page == max - 1)
				s += app.m_tutorial.checkComplete() ? ", complete button" : ", complete button grey";
			lines.add(s);
		}
		if ((Boolean) Host.field(shop, "m_bMission") && app.m_mission != null)
			lines.add(mission(app));
		if (shop.m_bVIPQuiz && shop.m_vipQuiz != null && (Integer) Host.field(shop.m_vipQuiz, "m_nStatus") == 1)
			lines.add("vip quiz: " + question((QuizInfo) Host.field(shop.m_vipQuiz, "m_quiz"), (Long) Host.field(shop.m_vipQuiz, "m_quizOpenTime")));
		if (shop.m_bQuiz && shop.m_quiz != null) {
			int status = (Integer) Host.field(shop.m_quiz, "m_nStatus");
			if (status == 1 && Host.field(shop.m_quiz, "m_qtListQuiz") != null) {
				List<String> quizzes = new ArrayList<String>();
				// The listed quizzes come from QuizManager's list; the screen's own list only has
				// to be non-null.
				for (QuizInfo q : com.mivevo.network.QuizManager.getInstance(app).m_quizList)
					quizzes.add(q.m_question + " (" + q.m_gold + " gold, " + q.m_remain + " left)");
				lines.add("quizzes: " + quizzes);
			} else if (status == 2)
				lines.add("quiz: " + question((QuizInfo) Host.field(shop.m_quiz, "m_quizInfo"), (Long) Host.field(shop.m_quiz, "m_quizOpenTime")));
		}
		return lines;
	}

	/**
	 * Linear search of one category's list, where the first id match wins and no match gives null.
	 */
	static MissionInfo mission(Mission m, int category, int id) {
		for (MissionInfo mi : category == 0 ? (List<MissionInfo>) Host.field(m, "m_recipeMissionList") : m.m_cafeGuideMissionList)
			if (mi.m_missionId == id)
				return mi;
		return null;
	}

	/** The Mission screen: the tab's list, or the page of one mission with its button. */
	static String mission(Cappuccino app) {
		Mission m = app.m_mission;
		UserInfo u = app.m_userMgr.m_userInfo;
		int status = (Integer) Host.field(m, "m_nStatus");
		if (status == 1) {
			List<String> cells = new ArrayList<String>();
			for (MissionInfo mi : (List<MissionInfo>) Host.field(m, "m_shownList"))
				cells.add(mi.m_name + " (lv " + mi.m_level + (mi.m_level > u.getLevel() ? ", locked" : "")
						+ (u.m_currentMission[mi.m_missionCategory] == mi.m_missionId ? ", in progress" : "")
						+ (mi.m_missionCategory == 1 && u.m_completeMissionList2.contains("" + mi.m_missionId) ? ", done" : "") + ")");
			return "missions: " + ((Integer) Host.field(m, "m_nCategory") == 0 ? "Recipes" : "Cafe Guide") + " tab: " + cells;
		}
		// Any status other than 1 or 2 reads as opening; past this point m_mission is
		// dereferenced.
		if (status != 2)
			return "missions: opening";
		MissionInfo mi = (MissionInfo) Host.field(m, "m_mission");
		int c = mi.m_missionCategory;
		boolean current = u.m_currentMission[c] == mi.m_missionId;
		String s = "mission: " + mi.m_name + ": " + mi.m_description;
		if (c == 0) {
			List<String> dishes = new ArrayList<String>();
			// Dish i's cooked flag is bit 0x100 >> 4i, that is 0x100, 0x10 and 0x1, and it is read
			// only for the mission in progress.
			for (int i = 0; i < 3; i++)
				dishes.add(mi.m_foodInfo[i].m_name + (current && (u.m_missionStatus[0] & (0x100 >> (4 * i))) != 0 ? " (cooked)" : ""));
			s += " Dishes: " + String.join(", ", dishes) + ".";
		}
		s += " Reward " + mi.m_gold + " gold, " + mi.m_exp + " exp, " + mi.m_gariby1 + " Coco; ";
		// Only the mission in progress gets a complete button; a finished cafe guide mission reads
		// done, and any other gets a start button.
		if (current)
			return s + (m.checkComplete(c) ? "complete button" : "complete button grey");
		if (c == 1 && u.m_completeMissionList2.contains("" + mi.m_missionId))
			return s + "done";
		return s + "start button";
	}

	static String question(QuizInfo q, long openTime) {
		// Elapsed whole seconds are subtracted from 10, so a quiz opened 3.5 s ago gives 7 s left,
		// clamped at 0.
		long left = Math.max(0, 10 - (System.currentTimeMillis() - openTime) / 1000);
		return q.m_question + " [1 " + q.m_example1 + " | 2 " + q.m_example2 + " | 3 " + q.m_example3 + "], " + left + " s left";
	}

	/** The middle of the VIP guest's bubble on the screen, or null while none shows. */
	static Point vipBubble(MyShop shop) {
		if (shop.m_guestList == null)
			return null;
		for (CharInfo g : shop.m_guestList)
			if (g.isQuizVIP && g.tooltipBtn != null && g.m_tooltip == 4 && g.m_responseTimer >= 10) {
				Rect rc = g.tooltipBtn.getRect();
				// The button's centre is shifted back by the shop buffer offset scaled by
				// m_scrRatio.
				return new Point(rc.centerX() - (int) (MyShop.m_shopBufferX * shop.m_scrRatio),
						rc.centerY() - (int) (MyShop.m_shopBufferY * shop.m_scrRatio));
			}
		return null;
	}
}
