package com.mivevo.cappuccino;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the game in its host against the stand-in server and plays the script
 * named by -Dscript, one step a line, printing after each step what a player would see.
 * <pre>mvn -B -q test -Dtest=Play -Dscript=src/test/resources/play/new-player.txt</pre>
 * Steps: tap X Y, drag X1 Y1 X2 Y2 (screen pixels), type EDIT_ID TEXT, back, dialog yes|no,
 * wait N (frames), pause, resume. Blank lines and lines starting with # are skipped.
 * tap vip: taps the VIP guest's bubble where it shows (waiting for it up to 400 frames).
 * account FIELD VALUE: sets a saved field of the newest account at the stand-in server for its
 * next login (the shop blobs of floor 1, *Info, as plain XML).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		Host host = new Host();
		host.frames(1);
		System.out.println("> start");
		show(host);
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
				String[] w = line.trim().split("\\s+", 3);
				if (w[0].isEmpty() || w[0].startsWith("#"))
					continue;
				System.out.println("> " + line.trim());
				switch (w[0]) {
				case "tap":
					if (w[1].equals("vip")) {
						if (!host.until(() -> Quests.vipBubble(host.m_app.m_myShop) != null, 400))
							throw new IllegalStateException("no VIP guest's bubble shows");
						android.graphics.Point p = Quests.vipBubble(host.m_app.m_myShop);
						host.tap(p.x, p.y);
					} else
						host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
					break;
				case "account":
					Quests.account(host.m_server, w[1], w[2]);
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
					if (host.dialog() == null)
						throw new IllegalStateException("no dialog is shown");
					host.dialog(w[1].equals("yes"));
					break;
				case "wait":
					host.frames(Integer.parseInt(w[1]));
					break;
				case "pause":
					host.pause();
					break;
				case "resume":
					host.resume();
					break;
				default:
					throw new IllegalArgumentException("unknown step: " + line);
				}
				show(host);
			}
		} catch (Host.Exit e) {
			System.out.println("  exit: the game ended the program (System.exit)");
		}
	}

	static void show(Host host) {
		for (String line : host.describe())
			System.out.println("  " + line);
	}
}
