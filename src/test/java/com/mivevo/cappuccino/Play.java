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
 * Steps: tap X Y, drag X1 Y1 X2 Y2 (screen pixels), tap trash (a piece of trash in a friend's café,
 * which lies where chance put it), type EDIT_ID TEXT, back, dialog yes|no, wait N (frames), pause,
 * resume. Blank lines and lines starting with # are skipped.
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
					if (w[1].equals("trash")) {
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
