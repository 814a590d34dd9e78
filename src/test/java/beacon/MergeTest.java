/*
 * Runs the sensor merging on tab-separated lin-, gra- and mag- files written to a temporary input
 * folder, then checks the merged rows. The static Config paths are pointed at that folder before
 * each test, so Main, StableMerge and TabletMerge read and write inside the temporary tree.
 * Expected rows hold the earth-frame x, y and z, the azimuth in radians, the stamp and the millis
 * field.
 */
package beacon;

import static org.junit.jupiter.api.Assertions.*;

import beacon.entity.Quintuple;
import beacon.util.StableMerge;
import beacon.util.TabletMerge;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MergeTest {
	@TempDir
	Path tmp;
	Path in;

	@BeforeEach
	void paths() throws Exception {
		in = Files.createDirectories(tmp.resolve("Download/sensorData"));
		// Config is static, so its paths are reset before every test.
		Config.rawDataPath = in + "/";
		Config.linDataPrefix = in + "/lin-";
		Config.graDataPrefix = in + "/gra-";
		Config.magDataPrefix = in + "/mag-";
		Config.outputDataPath = tmp.resolve("Download/output") + "/";
	}

	// each row: x, y, z, stamp, millis
	void write(String name, double[]... rows) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (double[] r : rows) {
			// Fields are joined by double tabs, the same separator that fields splits on.
			sb.append(r[0]).append("\t\t").append(r[1]).append("\t\t").append(r[2]).append("\t\t")
			.append((long) r[3]).append("\t\t").append((long) r[4]).append("\n");
		}
		Files.writeString(in.resolve(name), sb);
	}

	double[][] fields(String rows) {
		return rows.lines().filter(s -> !s.isEmpty()).map(s -> {
			String[] ss = s.split("\t\t");
			double[] d = new double[ss.length];
			for (int i = 0; i < ss.length; i++) d[i] = Double.parseDouble(ss[i]);
			return d;
		}).toArray(double[][]::new);
	}

	@Test
	void mainMergesOnlyCompleteSuffixesIntoTheEarthFrame() throws Exception {
		write("lin-a", new double[]{1, 2, 3, 100, 7});
		write("gra-a", new double[]{0, 0, 9.8, 100, 7});
		write("mag-a", new double[]{20, 0, -40, 100, 7});
		write("lin-b", new double[]{1, 2, 3, 100, 7});
		write("gra-b", new double[]{0, 0, 9.8, 100, 7});
		Main.main(new String[0]);
		// Suffix b has no mag file, so it must produce no output.
		assertFalse(new File(Config.outputDataPath + "b").exists());
		double[][] rows = fields(Files.readString(Path.of(Config.outputDataPath + "a")));
		assertEquals(1, rows.length);
		// Gravity along +z and a magnetic vector along +x give an azimuth of 3π/2, which turns (1,
		// 2, 3) into (-2, 1, 3).
		assertArrayEquals(new double[]{-2, 1, 3, 3 * Math.PI / 2, 100, 7}, rows[0], 1e-9);
	}

	@Test
	void mainWithoutInputFolderWritesNothing() throws Exception {
		Config.rawDataPath = tmp.resolve("missing") + "/";
		Main.main(new String[0]);
		// The output folder must exist and be empty.
		assertArrayEquals(new String[0], new File(Config.outputDataPath).list());
	}

	@Test
	void stableMergeJoinsLinAndGraWithMagneticAtOrBefore() throws Exception {
		write("lin-s", new double[]{1, 2, 3, 10, 1}, new double[]{1, 2, 3, 20, 2}, new double[]{1, 2, 3, 30, 3}, new double[]{1, 2, 3, 40, 4});
		write("gra-s", new double[]{0, 0, 9.8, 20, 2}, new double[]{0, 0, 9.8, 30, 3}, new double[]{0, 0, 9.8, 40, 4}, new double[]{0, 0, 9.8, 50, 5});
		// Lin and gra share stamps 20, 30 and 40. Stamp 20 has no magnetic reading at or before
		// it, stamp 30 takes the one at 25, and stamp 40 takes the one at 40.
		write("mag-s", new double[]{20, 0, -40, 25, 0}, new double[]{0, 20, -40, 40, 0});
		List<Quintuple> rows = new StableMerge("s").globalLin;
		assertEquals(2, rows.size());
		assertEquals(30, rows.get(0).stamp);
		assertEquals(3 * Math.PI / 2, rows.get(0).azimuth, 1e-9);
		assertEquals(40, rows.get(1).stamp);
		assertEquals(0, rows.get(1).azimuth, 1e-9);
		// The magnetic vector at 40 lies along +y, so the azimuth is 0 and x stays 1.
		assertEquals(1, rows.get(1).x, 1e-9);
	}

	/**
	 * Stamps are in nanoseconds; the first three lin samples should average into one row with x =
	 * (1 + 2 + 3) / 3 = 2.
	 */
	void writeTablet() throws Exception {
		write("lin-tab", new double[]{1, 0, 0, 1000000000, 11}, new double[]{2, 0, 0, 1003000000, 12},
				new double[]{3, 0, 0, 1009000000, 13}, new double[]{1, 2, 3, 1020000000, 14}, new double[]{1, 2, 3, 1040000000, 15});
		write("gra-tab", new double[]{0, 0, 9.8, 1000000000, 11}, new double[]{0, 0, 9.8, 1020000000, 14}, new double[]{0, 0, 9.8, 1040000000, 15});
		write("mag-tab", new double[]{20, 0, -40, 1010000000, 12}, new double[]{0, 20, -40, 1020000000, 14});
	}

	@Test
	void tabletMergeAveragesSlotsAndMatchesMagneticAtOrAfter() throws Exception {
		writeTablet();
		double[][] rows = fields(new TabletMerge("tab").toString());
		assertEquals(2, rows.length);
		// The first slot pairs with the magnetic reading at 1010000000, which comes after it, so
		// (2, 0, 0) turns into (0, 2, 0). Its stamp prints as 1000 ms and its millis is the first
		// sample's 11.
		assertArrayEquals(new double[]{0, 2, 0, 3 * Math.PI / 2, 1000, 11}, rows[0], 1e-9);
		// The sample at 1040000000 has no magnetic reading at or after it, so it yields no row.
		assertArrayEquals(new double[]{1, 2, 3, 0, 1020, 14}, rows[1], 1e-9);
	}

	@Test
	void tabletInitFromFilesAddsRawStamps() throws Exception {
		writeTablet();
		TabletMerge m = new TabletMerge("tab");
		m.initFromFiles("tab");
		assertEquals(2, m.lin.get(1003000000L).x, 0);
		// Both the millisecond slot key 1000 and the raw nanosecond keys are expected in the same
		// maps.
		assertTrue(m.lin.containsKey(1000L));
		assertTrue(m.mag.containsKey(1010000000L));
		assertTrue(m.gra.containsKey(1040000000L));
	}
}
