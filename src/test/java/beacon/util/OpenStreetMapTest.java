/*
 * Exercises OpenStreetMap against a small XML map written to a temporary file and reached through
 * the static url field. Printing methods run with standard output captured, and their
 * tab-separated lines are parsed back into numbers. Ways that cite unknown node ids check two
 * things: such nodes stay null inside a road, and segments touching them are left out.
 */
package beacon.util;

import static org.junit.jupiter.api.Assertions.*;

import beacon.entity.Adj;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OpenStreetMapTest {
	@TempDir
	Path tmp;
	/**
	 * Metres spanned by 0.001 degree on a sphere of radius 6378137, which is the gap between nodes
	 * 1 and 2 and between nodes 2 and 3.
	 */
	static final double STEP = 6378137.0 * Math.toRadians(0.001);
	// way 11 runs unknown 99, 3, 1, unknown 98
	static final String GAPS = "<way id='11'><nd ref='99'/><nd ref='3'/><nd ref='1'/><nd ref='98'/></way>";

	// nodes 1 (0,0), 2 east of 1, 3 south of 2; way 10 runs 1, 2, 3
	OpenStreetMap map(String extra) throws Exception {
		Path f = tmp.resolve("map.osm");
		Files.writeString(f, "<?xml version='1.0'?><osm>"
				+ "<node id='1' lat='0' lon='0'/>"
				+ "<node id='2' lat='0' lon='0.001'><tag k='highway' v='crossing'/></node>"
				+ "<node id='3' lat='-0.001' lon='0.001'><tag k='highway' v='traffic_signals'/></node>"
				+ "<node id='1439718467' lat='1' lon='1'><tag k='highway' v='crossing'/></node>"
				+ "<way id='10'><nd ref='1'/><nd ref='2'/><nd ref='3'/></way>" + extra + "</osm>");
		// The url is static, so it must be set before the constructor runs.
		OpenStreetMap.url = f.toString();
		return new OpenStreetMap();
	}

	double[][] printed(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			// A method that never returns fails after five seconds instead of hanging the run.
			assertTimeoutPreemptively(Duration.ofSeconds(5), r::run);
		} finally {
			System.setOut(old);
		}
		String s = b.toString();
		// Output must end with exactly one blank line after the rows.
		assertTrue(s.endsWith("\n\n") && !s.endsWith("\n\n\n"), s);
		return s.lines().filter(l -> !l.isEmpty())
				.map(l -> List.of(l.split("\t")).stream().mapToDouble(Double::parseDouble).toArray())
				.toArray(double[][]::new);
	}

	@Test
	void readsPointsRoadsAndHumps() throws Exception {
		OpenStreetMap m = map("<way id='11'><nd ref='3'/><nd ref='99'/></way>");
		assertEquals(4, m.pointList.size());
		assertEquals(0.001, m.id2point.get(2L).getLon(), 0);
		assertEquals(2, m.roadList.size());
		assertEquals(List.of(2L, 3L), List.of(m.id2road.get(10L).seq.get(1).getId(), m.id2road.get(10L).seq.get(2).getId()));
		assertEquals(2, m.id2road.get(11L).seq.size());
		// Way 11 keeps a null slot for the unknown node 99 rather than dropping it.
		assertNull(m.id2road.get(11L).seq.get(1));
		// Node 1439718467 is a point and is tagged crossing, yet it is not in humps; the
		// traffic_signals node 3 is not in humps either.
		assertEquals(java.util.Set.of(2L), m.humps);
	}

	@Test
	void roadAnglePrintsOneLinePerPairAndReturns() throws Exception {
		OpenStreetMap m = map("");
		double[][] rows = printed(() -> m.generateRoadAngle(10));
		assertEquals(2, rows.length);
		// Each row is the running distance, the segment length and the bearing. The segment from 1
		// to 2 heads east (90); the segment from 2 to 3 heads south (180), bringing the total to
		// two steps.
		assertArrayEquals(new double[]{STEP, STEP, 90}, rows[0], 1e-6);
		assertArrayEquals(new double[]{2 * STEP, STEP, 180}, rows[1], 1e-6);
		// segments with an unknown end are skipped
		OpenStreetMap gaps = map(GAPS);
		rows = printed(() -> gaps.generateRoadAngle(11));
		assertEquals(1, rows.length);
		// In GAPS only the segment from 3 to 1 has both ends known; going from (-0.001, 0.001) to
		// (0, 0) heads north-west, at 315 degrees.
		assertEquals(315, rows[0][2], 1e-3);
	}

	@Test
	void angleByNodeSeqPrintsRunningDistanceStepAndAngle() throws Exception {
		OpenStreetMap m = map("");
		double[][] rows = printed(() -> m.generateAngleByNodeSeq(List.of(2L, 1L, 3L)));
		assertEquals(2, rows.length);
		assertArrayEquals(new double[]{STEP, STEP, 270}, rows[0], 1e-6);
		// The segment from 2 to 1 runs west (270). The segment from 1 to 3 is a diagonal of STEP
		// times √2 heading south-east (135), added to the running total.
		assertEquals(STEP + STEP * Math.sqrt(2), rows[1][0], 1e-3);
		assertEquals(135, rows[1][2], 1e-3);
	}

	@Test
	void adjLinksEachSegmentBothWays() throws Exception {
		Map<Long, List<Adj>> adj = new HashMap<Long, List<Adj>>();
		map("").generateAdj(adj);
		assertEquals(3, adj.size());
		assertEquals(1, adj.get(1L).size());
		assertEquals(2, adj.get(1L).get(0).id);
		assertEquals(90, adj.get(1L).get(0).angle, 1e-9);
		assertEquals(STEP, adj.get(1L).get(0).dis, 1e-6);
		// Node 2 lists 1 before 3, the order in which segments 1-2 and 2-3 are visited.
		assertEquals(List.of(1L, 3L), List.of(adj.get(2L).get(0).id, adj.get(2L).get(1).id));
		assertEquals(270, adj.get(2L).get(0).angle, 1e-9);
		assertEquals(2, adj.get(3L).get(0).id);
		adj.clear();
		map(GAPS).generateAdj(adj);
		assertEquals(3, adj.size());
		// The known segment 3-1 of way 11 appends 3 to node 1's list after 2, while the unknown
		// nodes 98 and 99 get no entries.
		assertEquals(List.of(2L, 3L), List.of(adj.get(1L).get(0).id, adj.get(1L).get(1).id));
	}
}
