package com.mivevo.cappuccino;

import com.mivevo.stubs.GameServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the game in its host against the stand-in server and plays the script
 * named by -Dscript, one step a line, printing after each step what a player would see.
 * <pre>mvn -B -q test -Dtest=Play -Dscript=src/test/resources/play/new-player.txt</pre>
 * Steps: tap X Y, drag X1 Y1 X2 Y2 (screen pixels), type EDIT_ID TEXT, back, dialog yes|no,
 * wait N (frames), pause, resume, restart (a new start of the app), facebook [USER] (the Facebook
 * user the stand-in signs in), sent OPCODE FIELD... (what the server last got with that opcode),
 * saved BLOB XML (the player's floor-1 shop blob as the server keeps it, as a save writes it),
 * away MINUTES (the game saves and ends, the server's clock moves on, the game starts again), pet N (a tap on pet N where it walks),
 * tag chef|waiter N (a tap on the name tag of chef or waiter N where he stands or walks),
 * until TEXT (frames until what the player sees holds TEXT, 1000 at most), account FIELD VALUE...
 * (saved fields of the server's last account), tap vip (a tap on the VIP guest's bubble where it
 * shows, 400 frames at most), tap trash (a piece of trash in a friend's café, which lies where
 * chance put it), alert VERSION,EXIT,URL,CONTENT and version N (the stand-in server's alert and the
 * app's current version code from now on; alone: none).
 * alarms: frames until the phone's clock reaches the first alarm set, then the alarms due go off.
 * Blank lines and lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		Host host = new Host();
		// One frame so the first screen is drawn before it is printed.
		host.frames(1);
		System.out.println("> start");
		show(host);
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
				// At most three words: the third keeps the rest of the line with its spaces, so
				// type, saved and account-style text arrive whole. Steps taking more words split
				// the line again.
				String[] w = line.trim().split("\\s+", 3);
				// A blank line splits into one empty word.
				if (w[0].isEmpty() || w[0].startsWith("#"))
					continue;
				System.out.println("> " + line.trim());
				switch (w[0]) {
				case "tap":
					if (w[1].equals("vip")) {
						// host is reassigned by restart and away, so a lambda cannot use it; the
						// app is captured in a local for the wait.
						Cappuccino app = host.m_app;
						if (!host.until(() -> Quests.vipBubble(app.m_myShop) != null, 400))
							throw new IllegalStateException("no VIP guest's bubble shows");
						// Read again after the wait: the bubble moves with the guest.
						android.graphics.Point p = Quests.vipBubble(host.m_app.m_myShop);
						host.tap(p.x, p.y);
					} else if (w[1].equals("trash")) {
						if (!host.tapTrash())
							System.out.println("  (no trash left)");
					} else
						host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
					break;
				case "drag":
					String[] p = line.trim().split("\\s+");
					host.drag(Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]), Float.parseFloat(p[4]));
					break;
				case "type":
					host.type(w[1], w.length > 2 ? w[2] : "");
					break;
				case "back":
					host.back();
					break;
				case "dialog":
					// Answering with no dialog shown is a script error, not a silent no-op.
					if (host.dialog() == null)
						throw new IllegalStateException("no dialog is shown");
					host.dialog(w[1].equals("yes"));
					break;
				case "wait":
					host.frames(Integer.parseInt(w[1]));
					break;
				case "until":
					// Same reason as the VIP case: the lambda needs a local that is never
					// reassigned.
					Host shown = host;
					// Cuts the 5 letters of "until" and keeps the text with its inner spaces.
					String text = line.trim().substring(5).trim();
					if (!host.until(() -> shown.describe().toString().contains(text), 1000))
						throw new IllegalStateException("not seen: " + text);
					break;
				case "alarms":
					// The phone's alarms go off when its clock reaches them: the cooking notices.
					if (!host.alarms())
						System.out.println("  (no alarm set)");
					break;
				case "pause":
					host.pause();
					break;
				case "resume":
					host.resume();
					break;
				case "restart":
					// The old host is dropped; the new one starts the app against the same server
					// and its accounts.
					host = new Host(host.m_server);
					host.frames(1);
					break;
				case "facebook":
					// The one Facebook user the stand-in signs in (id,name,gender,friends' id:name); none: the login is cancelled.
					if (w.length > 1)
						System.setProperty("facebook.user", line.trim().substring(8).trim());
					else
						System.clearProperty("facebook.user");
					break;
				case "sent":
					String[] f = line.trim().split("\\s+");
					List<GameServer.Request> sent = host.m_server.received(Integer.parseInt(f[1]));
					StringBuilder b = new StringBuilder("  sent " + f[1] + ":");
					for (int i = 2; i < f.length; i++)
						b.append(" " + f[i] + "=" + (sent.isEmpty() ? null : sent.get(sent.size() - 1).m_fields.get(f[i])));
					System.out.println(b);
					break;
				case "saved":
					// The blob goes to the account of the player logged in now, floor 1, base64 of
					// its UTF-8 bytes.
					host.m_server.m_accounts.get(host.m_app.m_userMgr.m_userInfo.m_userId).m_floors.get(1).put(w[1],
							new String(host.m_app.m_util.base64encoder(w[2].getBytes(StandardCharsets.UTF_8))));
					break;
				case "away":
					// away gives back a new host for the started-again game; the old one is not
					// used again.
					host = host.away(Integer.parseInt(w[1]));
					host.frames(1);
					break;
				case "pet":
					host.tapPet(Integer.parseInt(w[1]));
					break;
				case "tag":
					host.tapStaff(w[1].equals("chef"), Integer.parseInt(w[2]));
					break;
				case "account":
					// The server's last account gets these saved fields (level 15 gold 150000), as its next login gives them.
					String[] kv = line.trim().split("\\s+");
					GameServer.Account last = null;
					for (GameServer.Account a : host.m_server.m_accounts.values())
						last = a;
					// A trailing field with no value is ignored.
					for (int i = 1; i + 1 < kv.length; i += 2)
						last.m_data.put(kv[i], kv[i + 1]);
					break;
				case "alert":
				case "version":
					// The stand-in server's settings, read at each request: its alert page's alert, the app's current version.
					String setting = w[0].equals("alert") ? "alert" : "app.version";
					if (w.length > 1)
						System.setProperty(setting, line.trim().substring(w[0].length()).trim());
					else
						System.clearProperty(setting);
					break;
				default:
					throw new IllegalArgumentException("unknown step: " + line);
				}
				// What the player sees is printed after every step, including ones that change
				// nothing.
				show(host);
			}
		} catch (Host.Exit e) {
			// The game's System.exit ends the script here; the steps left are not run.
			System.out.println("  exit: the game ended the program (System.exit)");
		}
	}

	static void show(Host host) {
		for (String line : host.describe())
			System.out.println("  " + line);
	}
}
