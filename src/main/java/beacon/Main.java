/*
 * For each file in the raw data directory whose name starts with "lin-" and that has matching
 * "mag-" and "gra-" files with the same suffix, builds a StableMerge. Its text is written to a
 * file of that suffix in the output directory.
 */
package beacon;

import beacon.util.StableMerge;

import java.io.File;
import java.io.PrintStream;

public class Main {
	public static void main(String args[]) throws Exception  {
		File linF = new File(Config.rawDataPath);
		File outF = new File(Config.outputDataPath);
		if (!outF.exists()) {
			outF.mkdirs();
		}
		File files[] = linF.listFiles();
		PrintStream p = System.out;
		if (files == null) {
			return;
		}
		for (int i=0; i<files.length; i++) {
			String filename = files[i].getName();
			if (filename.startsWith("lin-")) {
				// The suffix is the text between the first and second dash, so "lin-7.txt" gives
				// "7.txt".
				String suffix = filename.split("-")[1];
				File magF = new File(Config.magDataPrefix+suffix);
				File graF = new File(Config.graDataPrefix+suffix);
				if (magF.exists() && graF.exists()) {
					StableMerge m = new StableMerge(suffix);
					PrintStream ps = new PrintStream(Config.outputDataPath+suffix);
					// Printing goes to the file only while System.out points there; the console
					// stream saved in p is restored after the loop.
					System.setOut(ps);
					System.out.println(m.toString());
					System.out.println();
					ps.close();
				}
			}
		}
		System.setOut(p);
	}
}
